package sb.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import sb.Selnovik;
import sb.ui.SplashScreen;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * Shows the program's name, version and copyright.
 */
public class AboutAction extends SBAction {

    private final Editor editor;

    public AboutAction(Editor editor) {
        this.editor = editor;
        // The action is enabled from construction, and nothing in actionPerformed depends on an
        // open book.
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.AboutAction";
    }

    @Override
    public String getIconKey() {
        return "help-about";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String message = Selnovik.SOFTWARE_NAME + " " + Selnovik.VERSION_AND_BUILD + "\n\n"
                + SplashScreen.lblCopyright1 + "\n" + SplashScreen.lblCopyright2 + "\n"
                + SplashScreen.lblCopyright3;
        // The dialog title is the localized text of the same key getActionKey returns.
        JOptionPane.showMessageDialog(editor, message, LocaleBundle.loadText(getActionKey()),
                JOptionPane.INFORMATION_MESSAGE);
    }
}
