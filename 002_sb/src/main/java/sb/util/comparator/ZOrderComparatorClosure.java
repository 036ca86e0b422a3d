/*
 * Declares an empty package-private class, visible only within this package, with no fields or
 * methods.
 */
package sb.util.comparator;

class ZOrderComparatorClosure {
}
