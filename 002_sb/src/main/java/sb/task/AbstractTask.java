package sb.task;

import org.apache.log4j.Logger;

import sb.util.ExceptionHandler;
import sb.util.ProgressIndicator;

/**
 * A unit of work that shows a progress indicator while it runs.
 * <p>
 * {@link #start()} runs the task in a background thread, {@link #run()} runs
 * it in the calling thread. Either way {@link #doTask()} does the work while
 * the indicator is shown; the indicator is hidden again and then
 * {@link #finished()} is called in the same thread. Subclasses that change
 * Swing components in {@code finished()} hand that work to the event thread.
 * An exception thrown by {@code doTask()} hides the indicator and is passed
 * on; {@code finished()} is then not called.
 */
public abstract class AbstractTask implements Runnable {

    /** Name of the task, also the name of its background thread */
    protected final String title;

    /** Progress indicator shown while the task runs (may be null) */
    protected ProgressIndicator indicator;

    private Object result;

    /**
     * @param title     name of the task
     * @param indicator progress indicator to show while the task runs, or null
     */
    public AbstractTask(String title, ProgressIndicator indicator) {
        this.title = title;
        this.indicator = indicator;
    }

    /**
     * Does the work of the task.
     *
     * @return the result of the task, available from {@link #getResult()}
     */
    protected abstract Object doTask();

    /**
     * Called in the task's thread after {@link #doTask()} completed and the
     * indicator was hidden.
     */
    protected void finished() {
    }

    /**
     * Runs the task in a new background thread. A failure is handed to the
     * error reporter ({@link ExceptionHandler}).
     */
    public void start() {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    AbstractTask.this.run();
                } catch (Throwable t) {
                    ExceptionHandler.handle(title, t);
                }
            }
        }, title);
        worker.start();
    }

    /**
     * Runs the task in the calling thread.
     */
    public void run() {
        Logger.getLogger(AbstractTask.class).debug("Running task " + title);
        if (indicator != null) {
            indicator.show();
        }
        try {
            result = doTask();
        } finally {
            if (indicator != null) {
                indicator.hide();
            }
        }
        finished();
    }

    /**
     * @return what {@link #doTask()} returned the last time the task ran
     */
    public Object getResult() {
        return result;
    }
}
