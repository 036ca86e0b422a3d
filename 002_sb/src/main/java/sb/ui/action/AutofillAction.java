package sb.ui.action;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import sb.biz.UserManager;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.surface.SurfaceLinkManager;
import sb.ui.textbox.Textbox;
import sb.ui.undo.edits.Redisplay;
import sb.util.bundle.LocaleBundle;

/**
 * Lets the text of the chain of the text box typed in or selected flow on into new boxes, when it
 * goes on below the last box of the chain: as many as the editor's {@link sb.biz.AutofillMeasurer}
 * says the text needs, each of the size and place of the last box of the chain, one on each
 * following page of the same kind, linked after it.
 */
public class AutofillAction extends TextboxAction {

    public AutofillAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.AutofillAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Textbox textbox = getTextbox();
        if (textbox == null || !isEditable(textbox) || textbox.getTextThingy().getBook() == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        editor.getTextEditsManager().acceptChanges();
        textbox.saveTextToThingy();
        TextThingy last = textbox.getTextThingy();
        while (last.getLinkChild() != null) {
            last = last.getLinkChild();
        }
        Textbox lastBox = (Textbox) editor.getSurfaceManager().getRenderedComponent(last);
        if (lastBox != null && !lastBox.isOverflowing()) {
            // the text fits in the boxes it has
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        int missing = autofill(editor, last);
        Redisplay.shownPages(editor);
        if (missing > 0) {
            JOptionPane.showMessageDialog(editor, java.text.MessageFormat.format(
                    LocaleBundle.getText("sb.ui.action.AutofillAction.noPages"), Integer.valueOf(missing)),
                    LocaleBundle.getText("msg.Title"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Adds and links the boxes the text of the thingy's chain needs after the last box of the
     * chain.
     *
     * @return the number of boxes that could not be added for want of pages
     */
    public static int autofill(Editor editor, TextThingy thingy) {
        TextThingy last = thingy;
        while (last.getLinkChild() != null) {
            last = last.getLinkChild();
        }
        Page lastPage = last.getPage();
        if (lastPage == null || lastPage.getBooklet() == null || !last.canBeParent()) {
            return 0;
        }
        // the measurer counts the boxes from the last one on, the last one too
        int needed = editor.getAutofillMeasurer().calculateTextboxCount(last) - 1;
        Selnovik book = lastPage.getBook();
        List<Page> pages = lastPage.getBooklet().getPages();
        int index = pages.indexOf(lastPage);
        while (needed > 0 && ++index < pages.size()) {
            Page page = pages.get(index);
            if (!TextThingy.isPageCompatible(lastPage, page)) {
                continue;
            }
            TextThingy box = book.getNewTextThingy(UserManager.getActiveUser());
            box.setX(last.getX());
            box.setY(last.getY());
            box.setWidth(last.getWidth());
            box.setHeight(last.getHeight());
            box.setLineStyle(last.getLineStyle());
            box.setForegroundColor(last.getForegroundColor());
            box.setBackgroundColor(last.getBackgroundColor());
            editor.getPageItemsHandler().insert(box, page);
            SurfaceLinkManager.linkThingies(editor, last, box);
            last = box;
            needed--;
        }
        return Math.max(needed, 0);
    }
}
