package sb.ui.textbox;

import java.util.HashMap;
import java.util.Map;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.text.JTextComponent;

import sb.model.Keyword;
import sb.model.Selnovik;
import sb.model.Weblink;
import sb.ui.editor.Editor;
import sb.util.Browser;
import sb.util.SBDocument;
import sb.util.UrlValidator;

/**
 * Clicks on the keywords and weblinks in the text of a text box: a keyword is shown in the
 * editor's keyword tab, a weblink is opened. Clicks elsewhere in the text, and clicks without an
 * editor, are not for this listener.
 */
public class TextboxKeywordMouseListener extends MouseAdapter {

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
        if (!doc.isInsideKeyword(position) && !doc.isInsideWeblink(position)) {
            return;
        }
        Selnovik book = editor.getActiveBook();
        if (book == null) {
            return;
        }
        int[] bounds = doc.getTextItemBounds(position);
        String text = doc.sbGetText(bounds[0], bounds[1] - bounds[0]);
        if (doc.isInsideKeyword(position)) {
            Keyword keyword = book.getKeywordByText(text);
            if (keyword != null) {
                editor.getEditorTabPane().showTextItem(keyword);
            }
        } else {
            Weblink weblink = book.getWeblinkByText(text);
            if (weblink != null && weblink.getUrl() != null) {
                Browser.openURL(UrlValidator.handleURL(weblink.getUrl()));
            }
        }
    }
}
