package sb.ui.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.surface.SurfaceLinkManager;
import sb.ui.textbox.Textbox;
import sb.util.bundle.LocaleBundle;

/**
 * Starts the link tool on the text box typed in or selected: the text of its chain is to flow on
 * into the box the user clicks next. The box must be the last of its chain.
 */
public class LinkTextboxAction extends TextboxAction {

    public LinkTextboxAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.LinkTextboxAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Textbox textbox = getTextbox();
        if (textbox == null || !isEditable(textbox) || textbox.getTextThingy().getBook() == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        TextThingy thingy = textbox.getTextThingy();
        if (!SurfaceLinkManager.startLinking(thingy)) {
            JOptionPane.showMessageDialog(editor, LocaleBundle.getText("sb.ui.action.LinkTextboxAction.notLast"),
                    LocaleBundle.getText("msg.Title"), JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
