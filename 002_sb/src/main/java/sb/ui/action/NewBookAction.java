package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Makes a new book. Until the new-book job (issue 13) is written, the action
 * stands in the library browser's toolbar and cannot be performed.
 */
public class NewBookAction extends SBAction {

    private final Editor editor;

    public NewBookAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.NewBookAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("new book (issue 13)");
    }
}
