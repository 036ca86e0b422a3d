package sb.ui.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.ui.undo.edits.Redisplay;

/**
 * Unlinks the text box typed in or selected from the boxes after it in its chain: the text stays
 * in the boxes up to this one; the boxes after it are empty.
 */
public class UnlinkTextboxAction extends TextboxAction {

    public UnlinkTextboxAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.UnlinkTextboxAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Textbox textbox = getTextbox();
        if (textbox == null || !isEditable(textbox) || !textbox.hasNextLink()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        textbox.unlink(true);
        Redisplay.shownPages(editor);
    }
}
