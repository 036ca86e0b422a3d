package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.cutpaste.CutCopyUtils;
import sb.ui.editor.Editor;

/**
 * Copies the text selected in a text box, or else the objects selected.
 */
public class CopyAction extends SBAction {

    protected final Editor editor;

    public CopyAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.CopyAction";
    }

    @Override
    public String getIconKey() {
        return "edit-copy";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CutCopyUtils.copy(editor, e.getSource());
    }
}
