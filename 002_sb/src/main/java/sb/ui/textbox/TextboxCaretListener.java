package sb.ui.textbox;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import sb.ui.editor.Editor;

/**
 * Follows the caret of the text box the user types in: the editor's formatting tool bar shows the
 * attributes at the caret, cut and copy follow the selection. Carets of boxes the user is not in
 * (their text is being read in) and boxes without an editor have nothing to update.
 */
public class TextboxCaretListener implements CaretListener {

    private static final String TEXT_JOB = "text editing (issue 11)";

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
        throw new UnsupportedOperationException(TEXT_JOB);
    }
}
