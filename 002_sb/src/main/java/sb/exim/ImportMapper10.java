/*
 * Adds nothing to ImportMapper11, so it inherits all of its behaviour.
 */
package sb.exim;

public class ImportMapper10 extends ImportMapper11 {
}
