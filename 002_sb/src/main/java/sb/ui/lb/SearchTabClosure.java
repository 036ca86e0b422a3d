/*
 * Declares an empty package-private class with no members or behavior.
 */
package sb.ui.lb;

class SearchTabClosure {}
