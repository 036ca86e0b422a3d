package sb.ui.undo.edits;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import sb.biz.PageItemsHandler;
import sb.biz.PageItemsHandler.Placement;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;
import sb.util.comparator.ZOrderComparator;

/**
 * What the user did with objects on a page, as the editor's
 * {@link PageItemsHandler} told it (the operation and its old and new
 * values): inserting, deleting, moving and resizing, grouping and
 * ungrouping, z order, line style and colours and idea headings. Undo and redo call the handler's operations again, with its
 * events off so that they are not recorded once more.
 */
public class ObjectEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final PageItemsHandler handler;

    private final String operation;

    private final Object oldValue;

    private final Object newValue;

    /** The page the operation worked on, for the operations that need it. */
    private final Page page;

    /** The idea whose heading changed. */
    private final Idea idea;

    /** The items deleted, where they were (redoing a deletion finds them anew). */
    private List<Placement> placements;

    @SuppressWarnings("unchecked")
    public ObjectEdit(Editor editor, PropertyChangeEvent event) {
        this.editor = editor;
        this.handler = (PageItemsHandler) event.getSource();
        this.operation = event.getPropertyName();
        this.oldValue = event.getOldValue();
        this.newValue = event.getNewValue();
        if (PageItemsHandler.DELETE.equals(operation)) {
            placements = (List<Placement>) oldValue;
        }
        if (PageItemsHandler.REPLACE.equals(operation)) {
            page = ((List<Thingy>) newValue).get(0).getPage();
        } else if (PageItemsHandler.Z_ORDER.equals(operation)) {
            page = editor.getSelectionModel().getPage();
        } else {
            page = null;
        }
        idea = PageItemsHandler.IDEA_TITLE.equals(operation) ? handler.getLastIdea() : null;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        apply(true);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        apply(false);
    }

    private void apply(boolean undo) {
        handler.setEventsEnabled(false);
        try {
            perform(undo);
        } finally {
            handler.setEventsEnabled(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void perform(boolean undo) {
        Object value = undo ? oldValue : newValue;
        if (PageItemsHandler.INSERT.equals(operation)) {
            Placement placement = (Placement) newValue;
            if (undo) {
                handler.delete(Collections.singletonList(placement.getItem()));
            } else {
                handler.restore(Collections.singletonList(placement));
            }
        } else if (PageItemsHandler.DELETE.equals(operation)) {
            if (undo) {
                handler.restore(placements);
                ListIterator<Placement> it = placements.listIterator(placements.size());
                while (it.hasPrevious()) {
                    List<UndoableEdit> links = it.previous().getBrokenLinks();
                    for (int i = links.size() - 1; i >= 0; i--) {
                        links.get(i).undo();
                    }
                }
            } else {
                List<PageItem> items = new ArrayList<PageItem>();
                for (Placement placement : placements) {
                    items.add(placement.getItem());
                }
                placements = handler.delete(items);
            }
        } else if (PageItemsHandler.BOUNDS.equals(operation)) {
            handler.setBounds((Map<Thingy, Rectangle2D.Float>) value);
        } else if (PageItemsHandler.REPLACE.equals(operation)) {
            List<Thingy> leaving = (List<Thingy>) (undo ? newValue : oldValue);
            List<Thingy> coming = (List<Thingy>) (undo ? oldValue : newValue);
            handler.replace(page, leaving, coming);
            moveStudyLinks(leaving, coming);
        } else if (PageItemsHandler.Z_ORDER.equals(operation)) {
            handler.setZOrder(page, (Map<Thingy, Integer>) value);
        } else if (PageItemsHandler.LINE_STYLE.equals(operation)) {
            handler.setLineStyles((Map<Thingy, sb.model.LineStyle>) value);
        } else if (PageItemsHandler.FOREGROUND.equals(operation) || PageItemsHandler.BACKGROUND.equals(operation)) {
            handler.setColors((Map<Thingy, java.awt.Color>) value, PageItemsHandler.FOREGROUND.equals(operation));
        } else if (PageItemsHandler.IDEA_TITLE.equals(operation)) {
            handler.setIdeaTitle(idea, (String) value);
        }
    }

    /**
     * Grouping gives the group's new members the study links of the thingies grouped, ungrouping
     * gives them to the thingies made of the members: the links go along with the thingies that
     * come back. Thingies and their copies are matched in their z order.
     */
    private static void moveStudyLinks(List<Thingy> leaving, List<Thingy> coming) {
        List<Thingy> from = members(leaving);
        List<Thingy> to = members(coming);
        if (from.size() != to.size() || from.size() < 2) {
            return;
        }
        for (int i = 0; i < from.size(); i++) {
            PageItem linked = from.get(i).getStudyLink();
            if (linked != null) {
                from.get(i).setStudyLink(null);
                linked.setStudyLink(to.get(i));
                to.get(i).setStudyLink(linked);
            }
        }
    }

    /**
     * @return the thingies, or the members of a single group, in z order
     */
    private static List<Thingy> members(List<Thingy> thingies) {
        List<Thingy> result;
        if (thingies.size() == 1 && thingies.get(0) instanceof GroupThingy) {
            result = new ArrayList<Thingy>(((GroupThingy) thingies.get(0)).getGroupMembers());
        } else {
            result = new ArrayList<Thingy>(thingies);
        }
        Collections.sort(result, ZOrderComparator.getPageItemSorder());
        return result;
    }

    @Override
    public String getPresentationName() {
        String name = operation;
        if (PageItemsHandler.BOUNDS.equals(operation)) {
            name = isMove() ? "move" : "resize";
        } else if (PageItemsHandler.REPLACE.equals(operation)) {
            name = ((List<?>) newValue).size() == 1 ? "group" : "ungroup";
        }
        return LocaleBundle.getText("sb.ui.undo.edits.ObjectEdit." + name);
    }

    @SuppressWarnings("unchecked")
    private boolean isMove() {
        Map<Thingy, Rectangle2D.Float> before = (Map<Thingy, Rectangle2D.Float>) oldValue;
        Map<Thingy, Rectangle2D.Float> after = (Map<Thingy, Rectangle2D.Float>) newValue;
        for (Map.Entry<Thingy, Rectangle2D.Float> entry : before.entrySet()) {
            Rectangle2D.Float to = after.get(entry.getKey());
            if (to.width != entry.getValue().width || to.height != entry.getValue().height) {
                return false;
            }
        }
        return true;
    }
}
