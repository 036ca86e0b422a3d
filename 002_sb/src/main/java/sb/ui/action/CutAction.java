package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.cutpaste.CutCopyUtils;
import sb.ui.editor.Editor;

/**
 * Cuts the text selected in a text box, or else the objects selected.
 */
public class CutAction extends CopyAction {

    public CutAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.CutAction";
    }

    @Override
    public String getIconKey() {
        return "edit-cut";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        CutCopyUtils.cut(editor, e.getSource());
    }
}
