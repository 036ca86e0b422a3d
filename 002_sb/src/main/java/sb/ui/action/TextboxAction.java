package sb.ui.action;

import sb.biz.DrmManager;
import sb.editor.comp.PageItemComponent;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;

/**
 * An action on a text box of the editor: the one the user types in, else the one selected on a
 * surface. Enabled from the start; it checks when it is performed that there is such a box.
 */
public abstract class TextboxAction extends SBAction {

    protected final Editor editor;

    protected TextboxAction(Editor editor) {
        this.editor = editor;
        setEnabled(true);
    }

    /**
     * @return the text box typed in, else the text box selected alone, null if none
     */
    protected Textbox getTextbox() {
        Textbox textbox = editor.getActiveTextbox();
        if (textbox != null && textbox.getSurface() != null) {
            return textbox;
        }
        if (editor.getSelectionModel().size() == 1) {
            PageItem item = editor.getSelectionModel().get();
            if (item instanceof TextThingy) {
                PageItemComponent component = editor.getSurfaceManager().getRenderedComponent(item);
                if (component instanceof Textbox) {
                    return (Textbox) component;
                }
            }
        }
        return null;
    }

    /**
     * @return true if the user may change the text box: a book (or table top) the user may change,
     *         and an item whose keys allow it
     */
    protected boolean isEditable(Textbox textbox) {
        Selnovik book = textbox.getTextThingy().getBook();
        if (book != null && !editor.isEditable(book)) {
            return false;
        }
        return textbox.isEditable() && DrmManager.isEditable(textbox.getTextThingy());
    }
}
