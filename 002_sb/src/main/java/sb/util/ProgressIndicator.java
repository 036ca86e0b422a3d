/*
 * Shows a modal dialog with an information icon, a message label, a progress bar and an optional
 * stop button, and is driven by code that may run off the Swing event thread. Each setter stores
 * its argument in one reusable Runnable field and queues that Runnable with
 * SwingUtilities.invokeLater, so widget changes happen on the event thread. Several calls made
 * before the event thread runs apply only the last stored value. show() arms a one-shot timer that
 * makes the dialog visible after its delay, and hide() cancels it. Pressing stop sets the stopped
 * flag, which workers can poll through isStopped, and notifies the registered interrupt listeners.
 */
package sb.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * Simple dialog which shows a progress indicator and a button to stop the process which is
 * currently running.
 */

public class ProgressIndicator implements ProgressListener {

    /**
     * Kept in insertion order, which is the order fireInterruptEvent calls them;
     * addInterruptListener skips a listener already present by equals.
     */
    private final Collection<InterruptListener> interruptListeners = new LinkedList<InterruptListener>();
    private final JDialog progressDialog;
    private final JLabel lblProgress;
    private JLabel informIcon;
    private JButton btnStop;
    private final JProgressBar pbrProgress;
    /**
     * Set to true by the stop button or setStopped; show() resets it to false.
     */
    private boolean stopped;
    private Timer timer;

    private final SetVisibleRunnable setVisibleRunnable = new SetVisibleRunnable();
    private final SetValueRunnable setValueRunnable = new SetValueRunnable();
    private final SetTitleRunnable setTitleRunnable = new SetTitleRunnable();
    private final SetTextRunnable setTextRunnable = new SetTextRunnable();
    private final ButtonVisibleRunnable buttonVisibleRunnable = new ButtonVisibleRunnable();
    private final MinimumRunnable minimumRunnable = new MinimumRunnable();
    private final MaximumRunnable maximumRunnable = new MaximumRunnable();
    private final IndeterminateRunnable indeterminateRunnable = new IndeterminateRunnable();
    /**
     * Captions longer than this many characters are shortened by setText.
     */
    protected int stringLength = 60;

    public ProgressIndicator(final Window parent) {
        // A zero delay makes show() display the dialog on the timer's first firing, and the stop
        // button is laid out.
        this(parent, 0, true);
    }

    public ProgressIndicator(final Window parent, final int timeInterval,
                             final boolean stopButton) {

        lblProgress = WidgetManager.getTextLabel("msg.Title");
        pbrProgress = WidgetManager.getProgressBar();
        informIcon = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
        btnStop = new JButton(LocaleBundle.loadText("sb.util.ProgressIndicator.Stop"));
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                stopProcess();
            }
        });

        // createDialog places the widgets built above, so they must exist before it runs.
        timer = createTimer(timeInterval);
        progressDialog = createDialog(parent, stopButton);
    }

    private JDialog createDialog(final Window parent, final boolean stopButton) {
        JDialog result;
        // The dialog is modal and owned by the parent. A parent that is neither a Frame nor a
        // Dialog fails the cast.
        if (parent instanceof Frame) {
            result = new JDialog((Frame) parent, true);
        } else {
            result = new JDialog((Dialog) parent, true);
        }
        // The window's close control does nothing, so the dialog goes away only through hide() or
        // setVisible(false).
        result.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        result.setResizable(false);
        // Mac gets a taller fixed size: 140 instead of 110 pixels.
        if (Platform.isMac()) {
            result.setSize(300, 140);
        } else {
            result.setSize(300, 110);
        }

        // Passing null centers the dialog on the screen.
        result.setLocationRelativeTo(null);

        final JPanel contentPane = new JPanel(new GridBagLayout());
        // The icon spans rows 0 to 2 of column 0. The label and bar sit in rows 1 and 2 of column
        // 1, and only the bar takes extra width. The stop button spans both columns in row 3.
        contentPane.add(informIcon, new GridBagConstraints(0, 0, 1, 3, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
                8, 8, 0, 8), 0, 0));
        contentPane.add(lblProgress, new GridBagConstraints(1, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0));
        contentPane.add(pbrProgress, new GridBagConstraints(1, 2, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                5, 5, 5, 5), 0, 0));

        // When stopButton is false the button is never added, so setButtonVisible and
        // setButtonText have no visible effect.
        if (stopButton) {
            contentPane.add(btnStop, new GridBagConstraints(0, 3, 2, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5,
                    0, 5, 0), 0, 0));
        }

        result.setContentPane(contentPane);

        return result;
    }

    private Timer createTimer(final int timeInterval) {
        final Timer newTimer = new Timer(timeInterval, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                setVisible(true);
            }
        });
        // Fires once per start. Because show() calls restart, a repeated show resets the countdown
        // instead of queuing a second display.
        newTimer.setRepeats(false);

        return newTimer;
    }

    /**
     * Hide the progress dialog.
     */
    public void hide() {
        // Stopping the timer first keeps a show whose delay has not yet elapsed from opening the
        // dialog.
        timer.stop();
        progressDialog.dispose();
        // The dialog is disposed at once, and a hide is also queued so the contained widgets are
        // marked invisible on the event thread.
        setVisibleRunnable.visible = false;
        SwingUtilities.invokeLater(setVisibleRunnable);
    }

    /**
     * Show the progress dialog.
     */
    public void show() {
        setStopped(false);
        timer.restart();
    }

    /**
     * This method is invoked when the user presses the "Stop"-button.
     */
    private void stopProcess() {
        // Runs on the event thread from the button's listener, so interrupt listeners are called
        // synchronously there.
        stopped = true;
        fireInterruptEvent();
    }

    /**
     * Shows/hides the "Stop" button depending on booleans value.
     */
    public void setButtonVisible(final boolean visible) {
        buttonVisibleRunnable.visible = visible;
        SwingUtilities.invokeLater(buttonVisibleRunnable);
    }

    /**
     * Sets the progress bar into determinate or indeterminate mode.
     */
    public void setIndeterminate(final boolean determinate) {
        // A true argument switches the bar to indeterminate mode.
        indeterminateRunnable.indeterminate = determinate;
        SwingUtilities.invokeLater(indeterminateRunnable);
    }

    /**
     * Sets the maximum value for the progress bar.
     */
    public void setMaximum(final int maxValue) {
        maximumRunnable.value = maxValue;
        SwingUtilities.invokeLater(maximumRunnable);
    }

    /**
     * Returns the maximum value for the progress bar.
     */
    public int getMaximum() {
        return pbrProgress.getMaximum();
    }

    /**
     * Sets the minimum value for the progress bar.
     */
    public void setMinimum(final int minValue) {
        minimumRunnable.value = minValue;
        SwingUtilities.invokeLater(minimumRunnable);
    }

    /**
     * Sets the stopped flag.
     */
    public void setStopped(final boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Sets the progress message; long texts are cut at the first space after stringLength.
     */
    public void setText(final String caption) {
        // Null or empty captions leave the label's current text untouched.
        if (caption == null || caption.length() == 0) {
            return;
        }
        String text = caption;
        // Example: with stringLength 60 and an 80-character caption whose first space at or after
        // index 60 is at 63, the label shows the first 63 characters plus ' ... '. If there is no
        // such space, indexOf returns -1 and the caption is kept whole.
        if (caption.length() > stringLength) {
            int index = caption.indexOf(" ", stringLength);
            if (index > 0) {
                text = caption.substring(0, index) + " ... ";
            }
        }
        setTextRunnable.text = text;
        SwingUtilities.invokeLater(setTextRunnable);
    }

    /**
     * Increment the value of ProgressIndicator,
     */
    public void increment() {
        // The base is the bar's value as already applied on the event thread, not a value still
        // waiting in the queue.
        setValue(pbrProgress.getValue() + 1);
    }

    /**
     * Set the value of ProgressIndicator,
     */
    public void setValue(final int value) {
        setValueRunnable.value = value;
        SwingUtilities.invokeLater(setValueRunnable);
    }

    public int getValue() {
        return pbrProgress.getValue();
    }

    /**
     * Returns true when the "Stop" button was pressed.
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Toggles the dialog's visibility.
     */
    public void setVisible(final boolean visible) {
        setVisibleRunnable.visible = visible;
        SwingUtilities.invokeLater(setVisibleRunnable);
    }

    /**
     * Returns true if the dialog is visible.
     */
    public boolean isVisible() {
        return progressDialog.isVisible();
    }

    /**
     * Sets the progress dialog's title.
     */
    public void setTitle(final String title) {
        setTitleRunnable.title = title;
        SwingUtilities.invokeLater(setTitleRunnable);
    }

    protected void fireInterruptEvent() {
        final Iterator iterator = interruptListeners.iterator();
        while (iterator.hasNext()) {
            final InterruptListener interruptListener = (InterruptListener) iterator
                    .next();
            interruptListener.interrupt();
        }
    }

    public void addInterruptListener(final InterruptListener listener) {
        if (!interruptListeners.contains(listener)) {
            interruptListeners.add(listener);
        }
    }

    public void removeInterruptListener(final InterruptListener listener) {
        interruptListeners.remove(listener);
    }

    /**
     * Each message moves the bar one step and is logged at info level. error() below shows its
     * message without advancing the bar.
     */
    public void progress(final String message) {
        setText(message);
        increment();
        Logger.getRootLogger().info(message);
    }

    public void error(final String message) {
        setText(message);
        Logger.getRootLogger().error(message);
    }

    /**
     * Empty ProgressListener hooks; showing and hiding are left to show() and hide().
     */
    public void started() {

    }

    public void finished(final boolean canceled) {

    }

    /**
     * After this call the timer, stop button and icon are gone. show, hide, setDelay,
     * setButtonText and any queued visibility change depend on them and must not follow.
     */
    public void clear() {
        interruptListeners.clear();
        informIcon = null;

        btnStop = null;

        timer.stop();
        timer = null;
    }

    public void setButtonText(final String text) {
        // Unlike the other setters this changes the button directly, not through the event queue.
        btnStop.setText(text);
    }

    private class SetVisibleRunnable implements Runnable {
        private boolean visible;

        public void run() {
            // The dialog is shown last because making a modal dialog visible blocks this call
            // until the dialog is hidden, so the widgets' visibility has to be set first.
            pbrProgress.setVisible(visible);
            lblProgress.setVisible(visible);
            informIcon.setVisible(visible);
            progressDialog.setVisible(visible);
        }
    }

    private class ButtonVisibleRunnable implements Runnable {
        private boolean visible;

        public void run() {
            btnStop.setVisible(visible);
        }
    }

    private class IndeterminateRunnable implements Runnable {
        private boolean indeterminate;

        public void run() {
            pbrProgress.setIndeterminate(indeterminate);
        }
    }

    private class SetTextRunnable implements Runnable {
        private String text;

        public void run() {
            lblProgress.setText(text);
        }
    }

    private class SetTitleRunnable implements Runnable {
        private String title;

        public void run() {
            progressDialog.setTitle(title);
        }
    }

    private class MinimumRunnable implements Runnable {
        private int value;

        public void run() {
            pbrProgress.setMinimum(value);
        }
    }

    private class MaximumRunnable implements Runnable {
        private int value;

        public void run() {
            pbrProgress.setMaximum(value);
        }
    }

    private class SetValueRunnable implements Runnable {
        private int value;

        public void run() {
            pbrProgress.setValue(value);
        }
    }

    public JDialog getProgressDialog() {
        return progressDialog;
    }

    public void setDelay(int delay) {
        // Affects only the next show(), since restart waits for the initial delay.
        timer.setInitialDelay(delay);
    }

    public void setStringLength(int length) {
        this.stringLength = length;
    }
}
