package sb.ui.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import sb.biz.Permissions;
import sb.editor.comp.BaseTextboxEditorPane;
import sb.model.Keyword;
import sb.model.Selnovik;
import sb.model.TextItem;
import sb.model.Weblink;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.util.SBDocument;
import sb.util.UrlValidator;
import sb.util.bundle.LocaleBundle;

/**
 * Marks the text selected in a text box as a keyword or a weblink of the book, or takes the mark
 * off the keyword or weblink at the caret. A new keyword or weblink is added to the book (a weblink
 * asks for its address); one whose text is marked nowhere any more is taken out of the book. The
 * keyword and weblink tabs show the change.
 */
public class MarkTextItemAction extends TextboxAction {

    private final boolean keyword;

    private final boolean mark;

    /**
     * @param keyword true for a keyword, false for a weblink
     * @param mark true to mark the selected text, false to take the mark off
     */
    public MarkTextItemAction(Editor editor, boolean keyword, boolean mark) {
        super(editor);
        this.keyword = keyword;
        this.mark = mark;
        refreshLocale();
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.MarkTextItemAction." + (mark ? "mark" : "unmark") + (keyword ? "Keyword" : "Weblink");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Textbox textbox = getTextbox();
        Selnovik book = editor.getActiveBook();
        if (textbox == null || book == null || !isEditable(textbox) || !Permissions.isTextItemCreationAllowed()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        boolean done = mark ? mark(textbox, book) : unmark(textbox, book);
        if (!done) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Marks the selected text (without the blanks around it).
     *
     * @return false if there is no text to mark, or it has marks already
     */
    public boolean mark(Textbox textbox, Selnovik book) {
        BaseTextboxEditorPane pane = textbox.getCurrentPane();
        SBDocument doc = (SBDocument) pane.getDocument();
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        String selected = doc.sbGetText(start, end - start);
        while (start < end && Character.isWhitespace(selected.charAt(start - pane.getSelectionStart()))) {
            start++;
        }
        while (end > start && Character.isWhitespace(selected.charAt(end - 1 - pane.getSelectionStart()))) {
            end--;
        }
        if (start == end) {
            return false;
        }
        String text = doc.sbGetText(start, end - start);
        if (text.indexOf('\n') >= 0 || doc.countTextItemsInSelection(start, end - start) > 0
                || doc.hasPageNumber(start, end - start)) {
            return false;
        }
        TextItem item;
        if (keyword) {
            item = book.getKeywordByText(text);
            if (item == null) {
                item = new Keyword(book, text);
                book.addKeyword((Keyword) item);
            }
            doc.markKeyword(start, end - start);
            book.keywordsChanged();
        } else {
            Weblink weblink = book.getWeblinkByText(text);
            String url = askUrl(weblink == null ? null : weblink.getUrl());
            if (url == null) {
                return true;
            }
            if (weblink == null) {
                weblink = new Weblink(book, text);
                weblink.setText(text);
                book.addWeblink(weblink);
            }
            weblink.setUrl(url.length() == 0 ? null : url);
            item = weblink;
            doc.markWeblink(start, end - start);
            book.weblinksChanged();
        }
        textChanged(textbox, book, item, false);
        return true;
    }

    /**
     * @return the address the user gave (empty for none), null if the user cancelled
     */
    private String askUrl(String url) {
        while (true) {
            Object answer = JOptionPane.showInputDialog(editor,
                    LocaleBundle.getText("sb.ui.action.MarkTextItemAction.url"), LocaleBundle.getText("msg.Title"),
                    JOptionPane.QUESTION_MESSAGE, null, null, url == null ? "http://" : url);
            if (answer == null) {
                return null;
            }
            String given = answer.toString().trim();
            if (UrlValidator.isValid(given)) {
                return given;
            }
            JOptionPane.showMessageDialog(editor, LocaleBundle.getText("sb.ui.editor.tabpane.WeblinkTabPane.badUrl"),
                    LocaleBundle.getText("msg.Title"), JOptionPane.WARNING_MESSAGE);
            url = given;
        }
    }

    /**
     * Takes the mark off the keyword or weblink at the caret.
     *
     * @return false if there is none of the kind
     */
    public boolean unmark(Textbox textbox, Selnovik book) {
        BaseTextboxEditorPane pane = textbox.getCurrentPane();
        SBDocument doc = (SBDocument) pane.getDocument();
        int pos = pane.getSelectionStart();
        if (pos == doc.getLength() || !(keyword ? doc.isInsideKeyword(pos) : doc.isInsideWeblink(pos))) {
            if (pos == 0 || !(keyword ? doc.isInsideKeyword(pos - 1) : doc.isInsideWeblink(pos - 1))) {
                return false;
            }
            pos--;
        }
        int[] bounds = doc.getTextItemBounds(pos);
        String text = doc.sbGetText(bounds[0], bounds[1] - bounds[0]);
        Element elem = doc.getCharacterElement(pos);
        MutableAttributeSet attrs = new SimpleAttributeSet(elem.getAttributes());
        SBDocument.resetAttributes(attrs);
        doc.setCharacterAttributes(bounds[0], bounds[1] - bounds[0], attrs, true);
        TextItem item = keyword ? (TextItem) book.getKeywordByText(text) : book.getWeblinkByText(text);
        textChanged(textbox, book, item, true);
        return true;
    }

    /**
     * The marks of the text changed: the text is written into the thingy, the pages of the item
     * found again (an item found nowhere is taken out of the book if it lost a mark), the tabs
     * show the change.
     */
    private void textChanged(Textbox textbox, Selnovik book, TextItem item, boolean removeUnused) {
        editor.getTextEditsManager().acceptChanges();
        textbox.saveTextToThingy();
        if (item != null) {
            book.getTextItemHandler().updateTextItems(item, removeUnused);
        }
        if (removeUnused) {
            book.keywordsChanged();
            book.weblinksChanged();
        }
        if (keyword) {
            editor.getEditorTabPane().getKeywordPane().showKeywords();
        } else {
            editor.getEditorTabPane().getWeblinkPane().showWeblinks();
        }
        if (item != null && !removeUnused) {
            editor.getEditorTabPane().showTextItem(item);
        }
        textbox.getCurrentPane().repaint();
    }
}
