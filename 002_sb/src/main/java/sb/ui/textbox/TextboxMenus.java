package sb.ui.textbox;

import javax.swing.JPopupMenu;

import sb.model.TextThingy;
import sb.ui.action.AutofillAction;
import sb.ui.action.InsertPageNumberAction;
import sb.ui.action.LinkTextboxAction;
import sb.ui.action.MarkTextItemAction;
import sb.ui.action.UnlinkTextboxAction;
import sb.ui.editor.Editor;
import sb.ui.editor.PopupManager;
import sb.util.SBDocument;
import sb.widget.WidgetManager;

/**
 * The entries of the text in the context menus of text boxes: for selected text, marking it as a
 * keyword or weblink (or taking the mark off the one at the caret); for a box, inserting a page
 * number, linking it to the next box, unlinking the boxes after it and autofill.
 */
public class TextboxMenus implements PopupManager.TextMenuContributor {

    private final Editor editor;

    public TextboxMenus(Editor editor) {
        this.editor = editor;
    }

    public void addItems(JPopupMenu menu, TextThingy thingy, boolean highlighted, boolean weblink,
            boolean keyword, boolean pageNumber, boolean editable) {
        if (!editable) {
            return;
        }
        menu.addSeparator();
        Textbox textbox = (Textbox) editor.getSurfaceManager().getRenderedComponent(thingy);
        if (highlighted && textbox != null) {
            // the selected text is marked here, or only elsewhere in the book
            boolean keywordHere = keyword && isMarked(textbox, true);
            boolean weblinkHere = weblink && isMarked(textbox, false);
            menu.add(WidgetManager.getMenuItem(new MarkTextItemAction(editor, true, !keywordHere)));
            menu.add(WidgetManager.getMenuItem(new MarkTextItemAction(editor, false, !weblinkHere)));
            menu.addSeparator();
        }
        if (!pageNumber) {
            menu.add(WidgetManager.getMenuItem(new InsertPageNumberAction(editor)));
        }
        if (thingy.getBook() != null) {
            if (thingy.canBeParent()) {
                menu.add(WidgetManager.getMenuItem(new LinkTextboxAction(editor)));
            }
            if (thingy.getLinkChild() != null) {
                menu.add(WidgetManager.getMenuItem(new UnlinkTextboxAction(editor)));
            }
            if (textbox != null && textbox.isOverflowing()) {
                menu.add(WidgetManager.getMenuItem(new AutofillAction(editor)));
            }
        }
    }

    private static boolean isMarked(Textbox textbox, boolean keyword) {
        SBDocument doc = textbox.getDocument();
        int pos = textbox.getSelectionStart();
        return keyword ? doc.isInsideKeyword(pos) : doc.isInsideWeblink(pos);
    }
}
