/*
 * Declares an empty package-private class with no fields or methods.
 */
package sb.exim;

class SEFReaderClosure {
}
