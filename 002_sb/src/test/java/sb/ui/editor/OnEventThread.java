/*
 * Wraps each test statement in SwingUtilities.invokeAndWait and carries any throwable back to the
 * JUnit thread, which rethrows it there so that failures and skips are reported as usual.
 */
package sb.ui.editor;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Runs each test of a class, with its set-up and tear-down, on the event
 * dispatch thread, where the editor's components must be used.
 */
public class OnEventThread implements TestRule {

    public Statement apply(final Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // An array, because the anonymous Runnable cannot assign a local variable.
                final Throwable[] failure = new Throwable[1];
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                base.evaluate();
                            } catch (Throwable t) {
                                failure[0] = t;
                            }
                        }
                    });
                } catch (InvocationTargetException e) {
                    // Anything thrown out of run comes wrapped; the cause is rethrown.
                    throw e.getCause();
                }
                // Assertion failures and assumption violations caught on the event thread are
                // rethrown here.
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
        };
    }
}
