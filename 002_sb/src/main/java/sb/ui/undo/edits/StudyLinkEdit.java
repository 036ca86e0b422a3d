/*
 * Records a study link made or broken between two page items and switches it both ways: undo
 * applies the opposite of link, redo applies link, and each time both ends change together and
 * their shown surfaces and outline trees are refreshed.
 */
package sb.ui.undo.edits;

import java.awt.Component;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.editor.comp.PageItemComponent;
import sb.model.PageItem;
import sb.ui.editor.Editor;
import sb.ui.editor.outline.OutlineEditorTree;
import sb.util.bundle.LocaleBundle;

/**
 * A study link between an item of the book and one of the study guide made
 * or broken.
 */
public class StudyLinkEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final PageItem item;

    private final PageItem linked;

    private final boolean link;

    /**
     * @param link true if the items were linked, false if their link was broken
     */
    public StudyLinkEdit(Editor editor, PageItem item, PageItem linked, boolean link) {
        this.editor = editor;
        this.item = item;
        this.linked = linked;
        this.link = link;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        // Undoing a link clears both ends; undoing an unlink points both ends at each other again.
        setLinked(!link);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        setLinked(link);
    }

    /**
     * The parameter shadows the field: linked here is the wanted state, this.linked the other
     * item.
     */
    private void setLinked(boolean linked) {
        item.setStudyLink(linked ? this.linked : null);
        this.linked.setStudyLink(linked ? item : null);
        // Both items are refreshed, since each may lie on its own surface and booklet.
        for (PageItem pageItem : new PageItem[] { item, this.linked }) {
            PageItemComponent component = editor.getSurfaceManager().getRenderedComponent(pageItem);
            if (component != null && component.getSurface() != null) {
                ((Component) component.getSurface()).repaint();
            }
            // An item outside any booklet gets no outline refresh; otherwise isBook picks the
            // tree.
            if (pageItem.getBooklet() != null) {
                OutlineEditorTree tree = editor.getOutlineEditorTree(pageItem.getBooklet().isBook());
                if (tree != null) {
                    tree.updateCellRenderers();
                }
            }
        }
    }

    @Override
    public String getPresentationName() {
        return LocaleBundle.getText("sb.ui.undo.edits.StudyLinkEdit." + (link ? "link" : "unlink"));
    }
}
