package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.editor.comp.ChainEditorPane;
import sb.ui.editor.Editor;

/**
 * Selects all the text of a text box; in a box linked to others the text of the whole chain.
 * It is the "select-all" action of the text panes of the boxes, performed on the pane the key
 * was typed in, else on the editor's active text box.
 */
public class SelectAllAction extends SBAction {

    private final Editor editor;

    public SelectAllAction(Editor editor) {
        this.editor = editor;
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BaseTextboxEditorPane pane = null;
        if (e != null && e.getSource() instanceof BaseTextboxEditorPane) {
            pane = (BaseTextboxEditorPane) e.getSource();
        } else if (editor != null && editor.getActiveTextbox() != null) {
            pane = editor.getActiveTextbox().getCurrentPane();
        }
        if (pane == null) {
            return;
        }
        if (pane instanceof ChainEditorPane && ((ChainEditorPane) pane).getChain() != null) {
            ((ChainEditorPane) pane).getChain().selectAll();
        } else {
            pane.selectAll();
        }
    }
}
