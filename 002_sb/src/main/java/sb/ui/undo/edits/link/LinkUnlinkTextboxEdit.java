package sb.ui.undo.edits.link;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.model.TextThingy;
import sb.ui.editor.Editor;
import sb.ui.undo.edits.Redisplay;
import sb.util.bundle.LocaleBundle;

/**
 * Two text boxes linked (the text flows from the first into the second) or
 * unlinked. Made before the link changes: it keeps the links of both boxes
 * and the text of the chain as they were, and undo puts them back (keeping
 * what they had become for redo). So edits of a chain merged around a box
 * taken out of it come back in order.
 */
public class LinkUnlinkTextboxEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final boolean link;

    private final TextThingy parent;

    private final TextThingy child;

    private State before;

    private State after;

    /**
     * @param thingies the parent and the child of the link
     * @param link true if the boxes are being linked, false if unlinked
     */
    public LinkUnlinkTextboxEdit(Editor editor, TextThingy[] thingies, boolean link) {
        this.editor = editor;
        this.link = link;
        this.parent = thingies[0];
        this.child = thingies[1];
        before = new State();
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        after = new State();
        before.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        before = new State();
        after.restore();
    }

    @Override
    public String getPresentationName() {
        return LocaleBundle.getText("sb.ui.undo.edits.link.LinkUnlinkTextboxEdit." + (link ? "link" : "unlink"));
    }

    /**
     * The links of the two boxes and the text of their chains.
     */
    private class State {

        private final TextThingy parentOfParent = parent.getLinkParent();

        private final TextThingy childOfParent = parent.getLinkChild();

        private final TextThingy parentOfChild = child.getLinkParent();

        private final TextThingy childOfChild = child.getLinkChild();

        private final String parentText = parent.getDataAsString();

        private final String childText = child.getDataAsString();

        void restore() {
            parent.setLinkParent(parentOfParent);
            parent.setLinkChild(childOfParent);
            child.setLinkParent(parentOfChild);
            child.setLinkChild(childOfChild);
            for (TextThingy neighbour : new TextThingy[] { parentOfParent, childOfParent, parentOfChild,
                    childOfChild }) {
                relinkNeighbour(neighbour);
            }
            if (childText != null) {
                child.setData(childText);
            }
            if (parentText != null) {
                parent.setData(parentText);
            }
            Redisplay.shownPages(editor);
        }

        /**
         * A box linked to one of the two points back at it.
         */
        private void relinkNeighbour(TextThingy neighbour) {
            if (neighbour == null || neighbour == parent || neighbour == child) {
                return;
            }
            if (neighbour == parentOfParent || neighbour == parentOfChild) {
                neighbour.setLinkChild(neighbour == parentOfParent ? parent : child);
            } else {
                neighbour.setLinkParent(neighbour == childOfParent ? parent : child);
            }
        }
    }
}
