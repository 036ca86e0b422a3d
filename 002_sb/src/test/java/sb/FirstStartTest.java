/*
 * Runs a first start from end to end. A publisher installation writes a key file into a temporary
 * exchange folder. The user home, temp and database paths are then pointed at fresh empty folders,
 * and Selnovik.main runs on its own thread with the key file as its only argument. Meanwhile the
 * test thread presses the buttons of the dialogs that start shows, in order, and waits for the
 * start thread to end. It then checks that the active user is a Reader and that a key with the
 * file's signature is stored.
 */
package sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.exim.PublisherInstallation;
import sb.util.bundle.LocaleBundle;

/**
 * The program's first start on a machine, with a key file named on the command line as the file
 * manager passes it: the key is imported and the program opens as Reader.
 */
public class FirstStartTest {

    /**
     * A class rule makes one temporary folder for the whole class and deletes it after the class
     * has run.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 300000)
    public void aFirstStartWithAKeyFileImportsItAndOpensAsReader() throws Exception {
        // With no display the test is skipped, not failed.
        assumeFalse("the start needs a display", GraphicsEnvironment.isHeadless());
        File dir = folder.newFolder("exchange");
        final File keyFile = new File(dir, "water-preview.sbk");
        // Any result other than 0 from the publisher's installation stops the test before the
        // program is started.
        assertEquals("publisher's installation failed", 0, PublisherInstallation.run(new File(dir, "water.sef"),
                keyFile, new File(dir, "codes.properties"), new File(dir, "publisher.log")));

        // a machine where the program has never run
        File home = folder.newFolder("home");
        // These properties are set before main runs so that the start finds no earlier data. They
        // stay set for the rest of the JVM.
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.io.tmpdir", folder.newFolder("tmp").getPath());
        System.setProperty("selnovik.db.path", new File(home, ".selnovik/14/data").getPath());
        // main runs on a separate thread so that this thread stays free to press the dialog
        // buttons.
        Thread start = new Thread("start") {
            @Override
            public void run() {
                Selnovik.main(new String[] {keyFile.getPath()});
            }
        };
        start.start();
        // The buttons must be pressed in this order: first the confirmation that the keys were
        // imported, then the Reader choice in the login window.
        click("OK"); // The keys were imported.
        click(LocaleBundle.loadText("sb.ui.login.LimitFrame.btnReader"));
        // join has no limit of its own. Only the test's timeout of 300000 ms (five minutes) bounds
        // the wait.
        start.join();

        assertTrue("not opened as Reader", Selnovik.isReader(UserManager.getActiveUser()));
        // The \A delimiter makes the whole file one token. It is trimmed before being used as the
        // signature to look up.
        String signature = new Scanner(keyFile, "UTF-8").useDelimiter("\\A").next().trim();
        // The key lookup runs inside a transaction, which is committed after the check.
        DaoManager.startTransaction();
        assertNotNull("the key was not imported", DaoManager.getKeyDao().findBySignature(signature));
        DaoManager.commitTransaction();
    }

    /** Presses the button with this text as soon as a window shows it. */
    private static void click(final String text) throws Exception {
        // A one-element array lets the anonymous Runnable report back, because it cannot assign a
        // local variable. invokeAndWait returns only after the pass has run, so the value is seen
        // here.
        final boolean[] clicked = new boolean[1];
        // Up to 1200 tries, 100 ms apart, so a button may take about two minutes to appear.
        for (int i = 0; i < 1200 && !clicked[0]; i++) {
            Thread.sleep(100);
            // Windows are searched and the button is clicked on the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window window : Window.getWindows()) {
                        // Windows that are not showing are skipped.
                        JButton button = window.isShowing() ? find(window, text) : null;
                        if (button != null) {
                            button.doClick();
                            clicked[0] = true;
                            return;
                        }
                    }
                }
            });
        }
        if (!clicked[0]) {
            fail("no window shows the button " + text);
        }
    }

    /**
     * Depth-first search for the first showing JButton whose text equals the given text exactly.
     * Returns null if there is none.
     */
    private static JButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton && component.isShowing() && text.equals(((JButton) component).getText())) {
                return (JButton) component;
            }
            // Every nested container is searched too, so buttons inside panels are found.
            JButton found = component instanceof Container ? find((Container) component, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
