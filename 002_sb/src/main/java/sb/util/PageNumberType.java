/*
 * Enumerates the numbering styles a page number can take.
 */
package sb.util;

public enum PageNumberType {
    arabic, roman, alphanumeric
}
