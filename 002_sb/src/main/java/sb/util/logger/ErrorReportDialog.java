/*
 * A modal Swing dialog that shows either a log4j LoggingEvent or the contents of a JVM crash log
 * file, and collects a name, an email and free-text comments from the user. A caller fills it
 * through setEvent or setJVMError before showing it. Each of these resets the comment placeholder,
 * writes the read-only detail fields, and then packs and centers the dialog. The buttons hide the
 * dialog and record the choice in modalResult: 0 for Send, 1 for Delete Error, and 2 for Cancel or
 * closing the window. Afterwards the caller reads the entered values and the trace text through
 * the getters.
 */
package sb.util.logger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import sb.biz.UserManager;
import sb.model.SelnovikUser;
import sb.ui.action.SBAction;
import sb.util.RevisionHandler;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

public class ErrorReportDialog extends SDialog {
    /**
     * Holds the event last passed to setEvent. setJVMError sets it to null, so getEvent returns
     * null in crash mode.
     */
    protected LoggingEvent event;

    protected JTabbedPane tabPane;

    protected JLabel lblUserName;
    protected JTextField txtUserName;

    protected JLabel lblEmail;
    protected JTextField txtEmail;
    protected JLabel lblUserText;
    protected JTextArea txtUserText;

    protected JLabel lblLevel;
    protected JTextField txtLevelValue;

    protected JLabel lblLoggerName;
    protected JTextField txtLoggerNameValue;

    protected JLabel lblMessage;
    protected JTextField txtMessageValue;

    protected JLabel lblRevision;
    protected JTextField txtRevision;

    protected JLabel lblSoftwareVersion;
    protected JTextField txtSoftwareVersionValue;

    protected JLabel lblThreadName;
    protected JTextField txtThreadNameValue;

    protected JLabel lblLocationInfo;
    protected JTextField txtLocationInfoValue;

    protected JLabel lblStackTrace;
    protected JTextArea txtStackTrace;

    protected JLabel lblJVMCrashLink;


    protected JButton btnDeleteError;
    protected JButton btnProxyConfig;
    protected JButton btnSend;
    protected JButton btnCancel;

    /**
     * Static, so all dialogs share it. Only setEvent increments it; setJVMError does not. Being an
     * int, it would wrap to a negative value after 2147483647 calls.
     */
    protected static int errorCounter = 0;

    protected JScrollPane scrollPane;

    /**
     * True while txtUserText still shows the localized placeholder. The first focus gain clears
     * it, and setEvent and setJVMError set it back. getUserComments reads it to avoid reporting
     * the placeholder as a comment.
     */
    protected boolean initialState = true;

    public ErrorReportDialog(Frame owner) {
        super(owner, "sb.util.logger.ErrorReportDialog.Title", true);

        // The widgets are built here, but they hold no event data until setEvent or setJVMError
        // runs.
        initGUI();
        setResizable(false);
    }

    protected void initGUI() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window counts the same as Cancel (2). Unlike CancelAction, though,
                // it does not call saveUserEmail.
                modalResult = 2;
            }
        });
        // The dialog is hidden rather than disposed, so the same instance can be refilled by
        // setEvent or setJVMError and shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        //Labels text
        String text = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.UserText");
        // Every '#' in the loaded text becomes '&' before display. setEvent, setJVMError and the
        // Delete Error button text do the same replacement.
        text = text.replaceAll("#", "&");

        lblUserText = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.UserText");
        lblUserText.setText(text);
        txtUserText = WidgetManager.getTextArea();
        txtUserText.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Only the first focus after each reset clears the placeholder. Later focus
                // changes keep whatever the user typed.
                if (initialState) {
                    txtUserText.setText("");
                    initialState = false;
                }
            }
        });

        lblLevel = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.Level");
        txtLevelValue = WidgetManager.getTextField("tfd.Default");
        // The detail fields are display-only. Their text comes only from setEvent or setJVMError.
        txtLevelValue.setEditable(false);
        lblLevel.setLabelFor(txtLevelValue);

        lblLoggerName = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.LoggerName");
        txtLoggerNameValue = WidgetManager.getTextField("tfd.Default");
        txtLoggerNameValue.setEditable(false);
        lblLoggerName.setLabelFor(txtLoggerNameValue);

        lblRevision = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.Revision");
        txtRevision = WidgetManager.getTextField("tfd.Default");
        txtRevision.setEditable(false);
        lblRevision.setLabelFor(txtRevision);

        lblMessage = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.Message");
        txtMessageValue = WidgetManager.getTextField("tfd.Default");
        txtMessageValue.setEditable(false);
        // Fixes the preferred width at 200 pixels while keeping the field's own computed height.
        // This stops a long rendered message from widening the packed dialog.
        txtMessageValue.setPreferredSize(new Dimension(200, txtMessageValue.getPreferredSize().height));
        lblMessage.setLabelFor(txtMessageValue);

        lblSoftwareVersion = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.SoftwareVersion");
        txtSoftwareVersionValue = WidgetManager.getTextField("tfd.Default");
        txtSoftwareVersionValue.setEditable(false);
        lblSoftwareVersion.setLabelFor(txtSoftwareVersionValue);

        lblThreadName = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.ThreadName");
        txtThreadNameValue = WidgetManager.getTextField("tfd.Default");
        txtThreadNameValue.setEditable(false);
        lblThreadName.setLabelFor(txtThreadNameValue);

        lblLocationInfo = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.LocationInfo");
        txtLocationInfoValue = WidgetManager.getTextField("tfd.Default");
        txtLocationInfoValue.setEditable(false);
        lblLocationInfo.setLabelFor(txtLocationInfoValue);

        lblStackTrace = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.StackTrace");
        txtStackTrace = WidgetManager.getTextArea();
        txtStackTrace.setEditable(false);
        txtStackTrace.scrollRectToVisible(new Rectangle(0, 0));
        // The caret is also moved to position 0 after each fill, so the area opens scrolled to the
        // first line.
        lblStackTrace.setLabelFor(txtStackTrace);

        //Buttons
        btnProxyConfig = WidgetManager.getButton(new ProxyConfigAction());
        btnSend = WidgetManager.getButton(new SendAction());
        btnCancel = WidgetManager.getButton(new CancelAction());
        btnDeleteError = WidgetManager.getButton(new DeleteErrorAction());
        // This button takes its caption from getText, whereas the other texts here use loadText.
        // It stays hidden until setJVMError makes it visible.
        text = LocaleBundle.getText("sb.util.logger.ErrorReportDialog.DeleteError");
        text = text.replaceAll("#", "&");
        btnDeleteError.setText(text);
        btnDeleteError.setVisible(false);

        //HyperLabel

        lblJVMCrashLink = new JLabel("More Information...");
        lblJVMCrashLink.setForeground(Color.blue);
        lblJVMCrashLink.setVisible(false);

        // One adapter is registered both as a mouse listener and as a motion listener. A click
        // opens an information box, and moving over the label sets the hand cursor on it.
        MouseInputAdapter mouseInputAdapter = new MouseInputAdapter() {
            public void mouseClicked(MouseEvent e) {
                JOptionPane.showMessageDialog(ErrorReportDialog.this, "Here would be extended explanation about JVM Crash",
                        getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }

            public void mouseMoved(MouseEvent e) {
                e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        };
        lblJVMCrashLink.addMouseListener(mouseInputAdapter);
        lblJVMCrashLink.addMouseMotionListener(mouseInputAdapter);

        //Buttons panel
        JPanel pnlButtons = new JPanel(new GridBagLayout());
        // The glue in column 1 has weightx 1, so it takes all the spare width and pushes the four
        // buttons to the right edge.
        pnlButtons.add(Box.createGlue(),
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pnlButtons.add(btnDeleteError,
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        pnlButtons.add(btnProxyConfig,
                new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        pnlButtons.add(btnSend,
                new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        pnlButtons.add(btnCancel,
                new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        //Report panel
        lblUserName = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.UserName");
        txtUserName = WidgetManager.getTextField("tfd.Default");
        lblUserName.setLabelFor(txtUserName);
        // When a user is active, the name field is prefilled with that user's email. Otherwise it
        // starts empty, and SendAction will refuse to send until the user types a name.
        SelnovikUser user = UserManager.getActiveUser();
        if (user != null) {
            txtUserName.setText(user.getEmail());
        }

        lblEmail = WidgetManager.getTextLabel("sb.util.logger.ErrorReportDialog.UserEmail");
        txtEmail = WidgetManager.getTextField("");
        lblEmail.setLabelFor(txtEmail);
        // The email field starts from the value ProxyConfigurator holds. saveUserEmail writes any
        // edit back there.
        txtEmail.setText(ProxyConfigurator.getEmail());

        JPanel pnlUserComments = new JPanel(new GridBagLayout());
        pnlUserComments.add(lblUserText,
                new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        pnlUserComments.add(lblUserName,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        pnlUserComments.add(txtUserName,
                new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        pnlUserComments.add(lblEmail,
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        pnlUserComments.add(txtEmail,
                new GridBagConstraints(1, 2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        pnlUserComments.add(Box.createGlue(),
                new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // The comment area sits in row 3 and is the only cell on this tab with weighty 1, so it
        // gets all the extra height.
        pnlUserComments.add(new JScrollPane(txtUserText),
                new GridBagConstraints(0, 3, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        pnlUserComments.add(lblJVMCrashLink,
                new GridBagConstraints(0, 4, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        //Exception Details panel
        JPanel pnlExceptionDetails = new JPanel(new GridBagLayout());
        pnlExceptionDetails.add(lblLevel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtLevelValue,
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(lblLoggerName,
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtLoggerNameValue,
                new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        pnlExceptionDetails.add(lblMessage,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtMessageValue,
                new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(lblThreadName,
                new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtThreadNameValue,
                new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // gridy jumps from 1 to 3 with no row 2. GridBagLayout gives a row with no components no
        // height, so rows 1 and 3 sit next to each other.
        pnlExceptionDetails.add(lblRevision,
                new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtRevision,
                new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(lblSoftwareVersion,
                new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtSoftwareVersionValue,
                new GridBagConstraints(3, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        pnlExceptionDetails.add(lblLocationInfo,
                new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        pnlExceptionDetails.add(txtLocationInfoValue,
                new GridBagConstraints(1, 4, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        pnlExceptionDetails.add(lblStackTrace,
                new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        // The scroll pane is kept in a field so setEvent and setJVMError can reset its preferred
        // size to 400x200 before each pack.
        scrollPane = new JScrollPane(txtStackTrace);
        pnlExceptionDetails.add(scrollPane,
                new GridBagConstraints(0, 6, 4, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        //tabs
        tabPane = WidgetManager.getTabbedPane();
        tabPane.add(pnlUserComments, LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.UserComments"));
        tabPane.add(pnlExceptionDetails, LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.ExceptionDetails"));

        //this dialog
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(tabPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        getContentPane().add(pnlButtons, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // Pressing Enter in the dialog triggers Send, which runs the same name and email checks as
        // a click.
        getRootPane().setDefaultButton(btnSend);
    }

    public LoggingEvent getEvent() {
        return event;
    }

    public void setEvent(LoggingEvent event) {
        // The counter goes up on every call, before any field is touched.
        errorCounter++;

        this.event = event;
        // Resets the placeholder state and the label text. A dialog reused after a JVM crash
        // report then shows the normal prompt again.
        initialState = true;
        String text = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.UserText");
        text = text.replaceAll("#", "&");
        lblUserText.setText(text);
        //fill captions
        txtLevelValue.setText(event.getLevel().toString());
        txtLoggerNameValue.setText(event.getLoggerName());
        // The version shown is a fixed string, not read from the build.
        txtSoftwareVersionValue.setText("2.1");
        txtMessageValue.setText(event.getRenderedMessage());
        txtRevision.setText(RevisionHandler.getRevision());
        txtThreadNameValue.setText(event.getThreadName());
        txtUserText.setText(LocaleBundle.getText("sb.util.logger.ErrorReportDialog.InitialUserText"));
        // Hides the crash-mode-only button and link that setJVMError may have shown on this reused
        // instance.
        btnDeleteError.setVisible(false);
        lblJVMCrashLink.setVisible(false);
        scrollPane.setPreferredSize(new Dimension(400, 200));

        StringBuffer buffer = new StringBuffer();
        if (event.getThrowableInformation() != null && event.getThrowableInformation().getThrowable() != null
                && event.getThrowableInformation().getThrowable().getStackTrace().length>0) {
            StackTraceElement info = event.getThrowableInformation().getThrowable().getStackTrace()[0];
            buffer.append(info.getFileName());
            String value = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.method");
            buffer.append(" [").append(value).append(' ');
            buffer.append(info.getMethodName());
            value = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.line");
            buffer.append(", ").append(value).append(' ');
            buffer.append(info.getLineNumber()).append(']');
        }

        // With no usable throwable, the buffer is still empty, so the field is cleared.
        txtLocationInfoValue.setText(buffer.toString());

        String[] exception = event.getThrowableStrRep();
        if (exception != null) {
            // Clears the location text that is still in the shared buffer, then joins each line of
            // the throwable's string form with '\n'.
            buffer.setLength(0);
            for (String anException : exception) {
                buffer.append(anException).append('\n');
            }
            txtStackTrace.setText(buffer.toString());
        } else {
            // Without a throwable, the text from a previous event is cleared so it does not carry
            // over.
            txtStackTrace.setText("");
        }
        txtStackTrace.setCaretPosition(0);

        // Only the three visible buttons are matched in size here; the hidden Delete Error button
        // is left out.
        SDialog.alignSizes(new JComponent[]{btnProxyConfig, btnSend, btnCancel});
        pack();
        // setLocationRelativeTo(null) centers the packed dialog on the screen, so each refill
        // re-centers it after the size change.
        setLocationRelativeTo(null);
    }

    public void setJVMError(File errorLogPath) {
        // With event set to null, getEvent returns null. The caller has to tell crash mode apart
        // from an event report.
        event = null;
        initialState = true;
        String text = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.JVMUserText");
        text = text.replaceAll("#", "&");
        lblUserText.setText(text);
        // The level and logger fields carry fixed markers instead of event data. The message,
        // thread and location fields are emptied.
        txtLevelValue.setText("JVM CRASH");
        txtLoggerNameValue.setText("JVM");
        txtSoftwareVersionValue.setText("2.1");
        txtMessageValue.setText("");
        txtRevision.setText(RevisionHandler.getRevision());
        txtThreadNameValue.setText("");
        txtUserText.setText(LocaleBundle.getText("sb.util.logger.ErrorReportDialog.InitialUserText"));
        txtLocationInfoValue.setText("");
        scrollPane.setPreferredSize(new Dimension(400, 200));
        btnDeleteError.setVisible(true);
        lblJVMCrashLink.setVisible(true);
        // Cancel is relabelled as Continue, but it keeps its action and still sets modalResult to
        // 2.
        btnCancel.setText(LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.Continue"));

        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            // FileReader uses the platform default charset. readLine drops each line ending and
            // the loop appends '\n', so the text always uses '\n' line breaks.
            reader = new BufferedReader(new FileReader(errorLogPath));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                buffer.append(line).append('\n');
            }

            txtStackTrace.setText(buffer.toString());

        } catch (FileNotFoundException e) {
            txtStackTrace.setText("");
        } catch (IOException e) {
            txtStackTrace.setText("");
        } finally {
            // The reader is closed in finally whether or not reading succeeded. A failure while
            // closing is only logged at debug level.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    Logger.getLogger(ErrorReportDialog.class).debug("",ignored);
                }
            }
        }

        txtStackTrace.setCaretPosition(0);
        // All four buttons are matched in size, because Delete Error is visible in crash mode.
        SDialog.alignSizes(new JComponent[]{btnProxyConfig, btnSend, btnCancel, btnDeleteError});
        pack();
        setLocationRelativeTo(null);
    }

    public String getUserName() {
        return txtUserName.getText();
    }

    public String getUserComments() {
        // Returns an empty string if the user never focused the comment area after the last fill.
        // The placeholder text is never returned as a comment.
        return initialState ? "" : txtUserText.getText();
    }

    public String getUserEmail() {
        return txtEmail.getText();
    }

    public String getErrorStackTrace() {
        return txtStackTrace.getText();
    }

    /**
     * Does nothing without an active user. Otherwise it copies the email field into the user
     * object and into ProxyConfigurator, then calls store so the value persists.
     */
    protected void saveUserEmail() {
        SelnovikUser user = UserManager.getActiveUser();
        if (user != null) {
            user.setEmail(txtEmail.getText());
            ProxyConfigurator.setEmail(txtEmail.getText());
            ProxyConfigurator.store();
        }
    }

    /**
     * Sends only when both name and email contain something other than whitespace. Otherwise it
     * warns, moves focus to the empty field, and leaves the dialog open.
     */
    protected class SendAction extends SBAction {
        SendAction() {
            super();
            setEnabled(true);
        }

        public String getActionKey() {
            return "sb.util.logger.ErrorReportDialog.SendReport";
        }

        public void actionPerformed(ActionEvent e) {
            String email = txtEmail.getText();
            String name = txtUserName.getText();
            if (name == null || name.trim().length() == 0) {
                // invokeLater runs the focus request and the warning box after the current button
                // event has finished. The name is checked first, so at most one warning appears
                // per click.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        txtUserName.requestFocus();
                        String caption = LocaleBundle.loadText("lbl.RegistrationErrorWindow.Title");
                        String message = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.NameError");
                        JOptionPane.showMessageDialog(ErrorReportDialog.this, message, caption, JOptionPane.WARNING_MESSAGE);
                    }
                });
            } else if (email == null || email.trim().length() == 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        txtEmail.requestFocus();
                        String caption = LocaleBundle.loadText("lbl.RegistrationErrorWindow.Title");
                        String message = LocaleBundle.loadText("sb.util.logger.ErrorReportDialog.EmailError");
                        JOptionPane.showMessageDialog(ErrorReportDialog.this, message, caption, JOptionPane.WARNING_MESSAGE);
                    }
                });
            } else {
                // Records 0 and hides the dialog before saving the email. A caller waiting on the
                // modal dialog can then read modalResult and the getters.
                modalResult = 0;
                setVisible(false);
                saveUserEmail();
            }
        }
    }

    protected class CancelAction extends SBAction {
        CancelAction() {
            super();
            setEnabled(true);
        }

        public String getActionKey() {
            return "sb.util.logger.ErrorReportDialog.Cancel";
        }

        public void actionPerformed(ActionEvent e) {
            // Cancel records 2, the same value as closing the window, but it also saves the email
            // the user entered.
            modalResult = 2;
            setVisible(false);
            saveUserEmail();
        }
    }

    protected class DeleteErrorAction extends SBAction {
        DeleteErrorAction() {
            super();
            setEnabled(true);
        }

        public String getActionKey() {
            return "sb.util.logger.ErrorReportDialog.DeleteError";
        }

        public void actionPerformed(ActionEvent e) {
            // Delete Error records 1 and hides the dialog without saving the email. The button is
            // visible only after setJVMError.
            modalResult = 1;
            setVisible(false);
        }
    }


    protected class ProxyConfigAction extends SBAction {
        ProxyConfigAction() {
            super();
            setEnabled(true);
        }

        public String getActionKey() {
            return "sb.util.logger.ErrorReportDialog.ProxyConfig";
        }

        public void actionPerformed(ActionEvent e) {
            // The proxy dialog is created later on the event thread, with this dialog as its
            // owner.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ProxyConfigDialog configDlg = new ProxyConfigDialog(ErrorReportDialog.this);
                    configDlg.setVisible(true);
                }
            });
        }
    }

    /**
     * Returns how many times setEvent has been called across all instances since the class was
     * loaded.
     */
    public static int getErrorCounter() {
        return errorCounter;
    }
}
