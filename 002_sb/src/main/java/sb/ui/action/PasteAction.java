package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.cutpaste.CutCopyUtils;
import sb.ui.editor.Editor;

/**
 * Pastes text into the text box typed in, or objects and image files onto
 * the page worked on last.
 */
public class PasteAction extends CopyAction {

    public PasteAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.PasteAction";
    }

    @Override
    public String getIconKey() {
        return "edit-paste";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CutCopyUtils.paste(editor, e.getSource());
    }
}
