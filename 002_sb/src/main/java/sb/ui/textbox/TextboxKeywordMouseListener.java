package sb.ui.textbox;

import java.util.HashMap;
import java.util.Map;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.text.JTextComponent;

import sb.ui.editor.Editor;
import sb.util.SBDocument;

/**
 * Clicks on the keywords and weblinks in the text of a text box: a keyword is shown in the
 * editor's keyword tab, a weblink is opened. Clicks elsewhere in the text, and clicks without an
 * editor, are not for this listener.
 */
public class TextboxKeywordMouseListener extends MouseAdapter {

    private static final String TEXT_JOB = "text editing (issue 11)";

    private static final Map<Editor, TextboxKeywordMouseListener> instances =
        new HashMap<Editor, TextboxKeywordMouseListener>();

    private final Editor editor;

    protected TextboxKeywordMouseListener(Editor editor) {
        this.editor = editor;
    }

    /**
     * @return the listener shared by the text boxes of the editor (null for none)
     */
    public static synchronized MouseListener getInstance(Editor editor) {
        TextboxKeywordMouseListener listener = instances.get(editor);
        if (listener == null) {
            listener = new TextboxKeywordMouseListener(editor);
            instances.put(editor, listener);
        }
        return listener;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (editor == null || !(e.getSource() instanceof JTextComponent)) {
            return;
        }
        JTextComponent pane = (JTextComponent) e.getSource();
        if (!(pane.getDocument() instanceof SBDocument)) {
            return;
        }
        int position = pane.viewToModel(e.getPoint());
        SBDocument doc = (SBDocument) pane.getDocument();
        if (doc.isInsideKeyword(position) || doc.isInsideWeblink(position)) {
            throw new UnsupportedOperationException(TEXT_JOB);
        }
    }
}
