/*
 * The tests start an ErrorReportReceiver on port 0, read back its real port, and point an
 * HttpAppender at it; its report dialog is filled on the event thread as a user would fill it.
 * sendHTTPPost is then checked by reading the single stored report as a properties file, or, with
 * the receiver stopped, the file it writes to a Desktop folder under a temporary user.home. A
 * third test checks that an exception thrown on the event thread is logged by the ErrorReporter
 * log4j logger once ErrorHelper is the default uncaught exception handler.
 */
package sb.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.selnovik.standin.ErrorReportReceiver;

import sb.util.ErrorHelper;
import sb.util.ExceptionHandler;
import sb.util.RevisionHandler;

/**
 * Error reports sent by the appender: to the receiver stand-in, or to a file
 * when it cannot be reached.
 */
public class HttpAppenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ErrorReportReceiver receiver;
    private HttpAppender appender;

    @Before
    public void setUp() throws Exception {
        // The dialog cannot be created without a display, so the tests are skipped there instead
        // of failing.
        assumeFalse("the report dialog needs a display", GraphicsEnvironment.isHeadless());
        receiver = new ErrorReportReceiver(0, tmp.newFolder("reports"));
        receiver.start();
        appender = new HttpAppender(new URL("http://localhost:" + receiver.getPort() + "/errors"));
        // invokeAndWait builds and fills the dialog on the event thread and returns only when it
        // is done, so the fields are set before any test runs.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                appender.reportDlg = new ErrorReportDialog((Frame) null);
                appender.reportDlg.setEvent(new LoggingEvent(HttpAppenderTest.class.getName(),
                        Logger.getLogger("ErrorReporter"), Level.ERROR, "failed on purpose",
                        new IllegalStateException("failed on purpose")));
                appender.reportDlg.txtUserName.setText("Test User");
                appender.reportDlg.txtEmail.setText("user@example.org");
                // as the user typing into the comment field
                appender.reportDlg.initialState = false;
                appender.reportDlg.txtUserText.setText("I pressed the button.");
            }
        });
    }

    @After
    public void tearDown() {
        // Both fields stay null when the assumption skipped the test.
        if (receiver != null) {
            receiver.stop();
        }
        if (appender != null && appender.reportDlg != null) {
            appender.reportDlg.dispose();
        }
    }

    @Test
    public void reportReachesTheReceiver() throws Exception {
        // Sent from the test thread; with the receiver up, the report should be stored as exactly
        // one file.
        appender.sendHTTPPost();

        File[] reports = new File(tmp.getRoot(), "reports").listFiles();
        assertEquals(1, reports.length);
        Properties report = new Properties();
        // The report is read as UTF-8 properties, one per field of the dialog and of the
        // environment.
        Reader in = new InputStreamReader(new FileInputStream(reports[0]), "UTF-8");
        try {
            report.load(in);
        } finally {
            in.close();
        }
        assertEquals("user@example.org", report.getProperty("email"));
        assertEquals("Test User", report.getProperty("name"));
        assertEquals("I pressed the button.", report.getProperty("message"));
        assertTrue(report.getProperty("trace").contains("IllegalStateException: failed on purpose"));
        // The count must equal the dialog's error counter at the time of the check.
        assertEquals(String.valueOf(ErrorReportDialog.getErrorCounter()), report.getProperty("count"));
        assertEquals("2.1", report.getProperty("version"));
        assertEquals(RevisionHandler.getRevision(), report.getProperty("revision"));
        assertEquals(System.getProperty("os.name"), report.getProperty("os"));
    }

    @Test
    public void reportGoesToAFileWhenTheReceiverIsDown() throws Exception {
        // With the receiver stopped the post fails, and the appender falls back to writing a file.
        receiver.stop();
        String userHome = System.getProperty("user.home");
        // user.home is pointed at a temporary folder so the report file lands under home/Desktop
        // there; the old value is restored in the finally block.
        System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
        // The message box about where the report went would block sendHTTPPost, so a thread keeps
        // hiding it.
        Thread closer = closeMessageBoxes();
        try {
            appender.sendHTTPPost();
        } finally {
            closer.interrupt();
            System.setProperty("user.home", userHome);
        }

        File[] files = new File(tmp.getRoot(), "home/Desktop").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("ErrorReport_"));
        InputStream in = new FileInputStream(files[0]);
        // The \A delimiter makes the scanner return the whole file as one token.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(text.startsWith("I pressed the button.\n"));
        assertTrue(text.contains("IllegalStateException: failed on purpose"));
    }

    @Test
    public void anErrorOnTheEventThreadGoesToTheErrorReporter() throws Exception {
        ExceptionHandler.getInstance(); // its log4j configuration is read first
        StringWriter report = new StringWriter();
        // The logger's appenders are replaced by one writing to a string, so the logged report can
        // be checked.
        Logger.getLogger("ErrorReporter").removeAllAppenders();
        Logger.getLogger("ErrorReporter").addAppender(new WriterAppender(new SimpleLayout(), report));
        Thread.setDefaultUncaughtExceptionHandler(new ErrorHelper());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                throw new IllegalStateException("thrown in a listener");
            }
        });
        // Runnables on the event queue run in order, so once this empty one has run, the throwing
        // one has run before it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(report.toString(), report.toString().contains("IllegalStateException: thrown in a listener"));
    }

    /** closes the message box that tells the user where the report went */
    private static Thread closeMessageBoxes() {
        Thread closer = new Thread() {
            @Override
            public void run() {
                // Runs until interrupted, hiding every showing JDialog that holds a JOptionPane,
                // every 100 ms.
                while (!isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()
                                && ((JDialog) window).getContentPane().getComponentCount() > 0
                                && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                            // Hiding the dialog lets a modal show call return, so sendHTTPPost can
                            // go on.
                            window.setVisible(false);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        closer.start();
        return closer;
    }
}
