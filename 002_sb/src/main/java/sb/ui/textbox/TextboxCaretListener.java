package sb.ui.textbox;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.ui.editor.Editor;

/**
 * Follows the caret of the text box the user types in: the box becomes the editor's active text
 * box, the editor's formatting tool bar shows the attributes at the caret, cut and copy follow the
 * selection. Carets of boxes the user is not in (their text is being read in) and boxes without
 * an editor have nothing to update.
 */
public class TextboxCaretListener implements CaretListener {

    private static final Map<Editor, TextboxCaretListener> instances = new HashMap<Editor, TextboxCaretListener>();

    private final Editor editor;

    protected TextboxCaretListener(Editor editor) {
        this.editor = editor;
    }

    /**
     * @return the listener shared by the text boxes of the editor (null for none)
     */
    public static synchronized CaretListener getInstance(Editor editor) {
        TextboxCaretListener listener = instances.get(editor);
        if (listener == null) {
            listener = new TextboxCaretListener(editor);
            instances.put(editor, listener);
        }
        return listener;
    }

    public void caretUpdate(CaretEvent e) {
        if (editor == null || !(e.getSource() instanceof Component) || !((Component) e.getSource()).isFocusOwner()) {
            return;
        }
        final BaseTextboxEditorPane pane = (BaseTextboxEditorPane) e.getSource();
        Textbox textbox = pane.getTextbox();
        if (textbox != null && editor.getActiveTextbox() != textbox) {
            editor.setActiveTextbox(textbox);
            editor.getTextEditsManager().updateContext(false);
        }
        // the kit follows the caret with the input attributes too: show them when it has
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showAttributes(pane);
            }
        });
    }

    /**
     * Shows the attributes at the caret of the pane in the formatting tool bar, and lets cut and
     * copy follow its selection.
     */
    private void showAttributes(BaseTextboxEditorPane pane) {
        if (!pane.isFocusOwner()) {
            return;
        }
        MutableAttributeSet inputAttrs = ((StyledEditorKit) pane.getEditorKit()).getInputAttributes();
        StyledDocument doc = (StyledDocument) pane.getDocument();
        MutableAttributeSet paragraphAttrs = new SimpleAttributeSet(
                doc.getParagraphElement(pane.getCaretPosition()).getAttributes());
        editor.getFormattingToolBar().setCharacterAttributes(inputAttrs);
        editor.getFormattingToolBar().setParagraphAttributes(paragraphAttrs);
        boolean selected = pane.getSelectionStart() != pane.getSelectionEnd();
        editor.getActionManager().getCopy().setEnabled(selected);
        editor.getActionManager().getCut().setEnabled(selected && pane.isEditable());
    }
}
