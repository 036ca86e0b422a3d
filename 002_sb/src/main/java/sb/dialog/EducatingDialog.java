package sb.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.SelnovikUser;
import sb.model.SelnovikUser.Education;
import sb.ui.editor.Editor;
import sb.util.HelpBrowser;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * A hint for the user about what the program does and why, with a check box not to show that hint
 * again. The hints the user does not want again are kept in the user parameter
 * {@link SelnovikUser#DO_NOT_SHOW_AGAIN_FLAGS}: a number in which the bit 1 &lt;&lt; ordinal of an
 * {@link Education} is set (the options dialog shows and changes the same flags).
 */
public class EducatingDialog extends SDialog {

    private static final String KEY = "sb.dialog.EducatingDialog.";

    private final Education education;

    private final JCheckBox chbDontShowAgain;

    private EducatingDialog(Editor owner, String titleKey, String message, final String topic,
            Education education, boolean modal) {
        super(owner, titleKey, modal);
        this.education = education;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setColumns(40);
        text.setOpaque(false);
        text.setFont(UIManager.getFont("Label.font"));
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        chbDontShowAgain = WidgetManager.getCheckBox(KEY + "dontShowAgain");
        chbDontShowAgain.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        JButton btnOk = WidgetManager.getOkButton();
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modalResult = JOptionPane.OK_OPTION;
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (topic != null) {
            JButton btnHelp = WidgetManager.getButton(KEY + "help");
            btnHelp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    HelpBrowser.openToTopic(topic);
                }
            });
            buttons.add(btnHelp);
        }
        buttons.add(btnOk);

        JPanel south = new JPanel(new BorderLayout());
        south.add(chbDontShowAgain, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnOk);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (chbDontShowAgain.isSelected()) {
                    setShowAgain(UserManager.getActiveUser(), EducatingDialog.this.education, false);
                }
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Shows a hint, unless the user asked not to see it again.
     *
     * @param editor the owner of the dialog
     * @param titleKey the message key of the title
     * @param message the hint
     * @param topic the help topic with more about it, null for none
     * @param education the kind of hint
     * @param modal true to wait until the user closes the dialog
     */
    public static void showMessage(Editor editor, String titleKey, String message, String topic,
            Education education, boolean modal) {
        if (!isShowAgain(UserManager.getActiveUser(), education)) {
            return;
        }
        new EducatingDialog(editor, titleKey, message, topic, education, modal).setVisible(true);
    }

    /**
     * @return false if the user asked not to see the hint again
     */
    public static boolean isShowAgain(SelnovikUser user, Education education) {
        if (user == null) {
            return true;
        }
        return (getFlags(user) & (1 << education.ordinal())) == 0;
    }

    /**
     * Records whether the user wants to see the hint again, and stores the user.
     */
    public static void setShowAgain(SelnovikUser user, Education education, boolean showAgain) {
        if (user == null) {
            return;
        }
        int flags = getFlags(user);
        if (showAgain) {
            flags &= ~(1 << education.ordinal());
        } else {
            flags |= 1 << education.ordinal();
        }
        user.setParameter(SelnovikUser.DO_NOT_SHOW_AGAIN_FLAGS, Integer.toString(flags));
        DaoManager.startTransaction();
        try {
            DaoManager.getUserDao().makePersistent(user);
            DaoManager.commitTransaction();
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            Logger.getLogger(EducatingDialog.class).error("Storing the hints of the user", e);
        }
    }

    private static int getFlags(SelnovikUser user) {
        try {
            return Integer.parseInt(user.getParameter(SelnovikUser.DO_NOT_SHOW_AGAIN_FLAGS));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
