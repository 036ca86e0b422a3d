/*
 * Declares an empty package-private class with no members.
 */
package sb.model;

class PaperClosure
{

}
