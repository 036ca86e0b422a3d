package sb.util;

/**
 * Receives notifications about the progress of a running process and supports
 * interrupt listeners.
 */

public interface ProgressListener {

    public void addInterruptListener(InterruptListener listener);

    public void removeInterruptListener(InterruptListener listener);

    public void started();

    public void progress(String message);

    public void error(String message);

    public void finished(boolean canceled);
}
