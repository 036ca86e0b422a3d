/*
 * Declares an empty public subclass of ImportMapper10 that inherits all its behavior unchanged.
 */
package sb.exim;

public class ImportMapper9 extends ImportMapper10 {
}
