/*
 * Puts the page's number, in arabic figures, into the text as a field marked with the page number
 * attribute. actionPerformed checks three things in turn: an editable text box, a caret that is
 * not inside a text item or page number, and a page. Each failed check beeps and leaves the text
 * unchanged. The check uses the surface's page first, then the thingy's page.
 */
package sb.ui.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledEditorKit;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.model.Page;
import sb.model.PageNumbering;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;
import sb.util.PageNumber;
import sb.util.PageNumberType;
import sb.util.SBDocument;
import sb.util.SBEditorKit;

/**
 * Inserts a page number field at the caret of the text box typed in: it shows the number of the
 * page the box is on (of each page, for a box repeated on several pages).
 */
public class InsertPageNumberAction extends TextboxAction {

    public InsertPageNumberAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.InsertPageNumberAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Textbox textbox = getTextbox();
        if (textbox == null || !isEditable(textbox)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        BaseTextboxEditorPane pane = textbox.getCurrentPane();
        SBDocument doc = (SBDocument) pane.getDocument();
        // A caret at the edge of a keyword or page number still passes, since both characters
        // around it must be inside for the insert to be refused.
        int pos = pane.getSelectionStart();
        // not within a keyword, weblink or page number
        if (pos > 0 && (doc.isInsideTextItem(pos - 1) && doc.isInsideTextItem(pos)
                || doc.isInsidePageNumber(pos - 1) && doc.isInsidePageNumber(pos))) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Page page = (textbox.getSurface() != null && textbox.getSurface().getPage() != null)
                ? textbox.getSurface().getPage() : textbox.getTextThingy().getPage();
        if (page == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (pane.getSelectionEnd() > pos) {
            // Clearing the selection first leaves pos valid, as the selection start does not move.
            pane.replaceSelection("");
        }
        String number = PageNumbering.getPageNumberByType(page.getPageType(), page.getPageNumber(),
                PageNumberType.arabic);
        // Working on a copy keeps the kit's input attributes unchanged. Without SBKW and SBWL, a
        // number typed right after a keyword or weblink does not join that item.
        MutableAttributeSet attrs = new SimpleAttributeSet(((StyledEditorKit) pane.getEditorKit())
                .getInputAttributes());
        attrs.removeAttribute(SBDocument.SBKW);
        attrs.removeAttribute(SBDocument.SBWL);
        attrs.addAttribute(SBEditorKit.SBPGNM, new PageNumber(PageNumberType.arabic, System.currentTimeMillis()));
        doc.superInsertString(pos, number, attrs);
        // The caret goes after the number: pos 10 and "12" put it at 12.
        pane.setCaretPosition(pos + number.length());
        editor.getTextEditsManager().acceptChanges();
        pane.requestFocusInWindow();
    }
}
