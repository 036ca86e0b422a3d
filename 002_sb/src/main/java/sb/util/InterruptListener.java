/*
 * Declares a single no-argument callback, interrupt, for implementers.
 */
package sb.util;

public interface InterruptListener {

    public void interrupt();
}
