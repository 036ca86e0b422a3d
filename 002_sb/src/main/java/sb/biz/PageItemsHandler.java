package sb.biz;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import sb.model.Booklet;
import sb.model.FakeGroupThingy;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.LineStyle;
import sb.model.MediaThingy;
import sb.model.MimeType;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.RepeatType;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;
import sb.ui.surface.SelectionModel;
import sb.ui.surface.SurfaceManager;
import sb.ui.text.view.Chain;
import sb.util.IdGen;
import sb.util.comparator.ZOrderComparator;

/**
 * What the user does with the objects on the pages, as plain operations on the model that also
 * bring the surfaces up to date: insert and delete items and ideas, move and resize them (several
 * at once through a {@link FakeGroupThingy}), group and ungroup them, change their line style and
 * colours and their z order, repeat them on a range of pages and join them by study links.
 * <p>
 * Each operation tells the property change listeners what it did, the property name being the
 * operation and the old and new values what an undoable edit needs to undo and redo it with the
 * methods of this class (see the constants). While events are disabled (an edit undoing or redoing)
 * nothing is told.
 */
public class PageItemsHandler {

    /** An item or idea was put on a page: new value the {@link Placement}. */
    public static final String INSERT = "insert";

    /** Items were deleted: old value the list of their {@link Placement}s (undo with {@link #restore}). */
    public static final String DELETE = "delete";

    /**
     * Items were moved or resized: old and new value a map from each thingy to its bounds in inches
     * (undo and redo with {@link #setBounds(Map)}).
     */
    public static final String BOUNDS = "bounds";

    /**
     * Thingies of a page were replaced by others (grouping, ungrouping): old value the thingies
     * taken off the page, new value those put on it (undo and redo with {@link #replace}).
     */
    public static final String REPLACE = "replace";

    /** The z order changed: old and new value a map from each thingy to its z (see {@link #setZOrder}). */
    public static final String Z_ORDER = "zOrder";

    /** Line styles changed: old and new value a map from each thingy to its line style. */
    public static final String LINE_STYLE = "lineStyle";

    /** Line colours changed: old and new value a map from each thingy to its colour (null: none). */
    public static final String FOREGROUND = "foreground";

    /** Fill colours changed: old and new value a map from each thingy to its colour (null: none). */
    public static final String BACKGROUND = "background";

    /**
     * A thingy was repeated, or its repetition stopped: old value the {@link Placement} of what was
     * on the page (null when a repetition was stopped), new value the {@link Placement} of what is
     * there now (null when a thingy was repeated); the repeat pattern is in the placement of the
     * repeating thingy.
     */
    public static final String REPEAT = "repeat";

    /**
     * The picture of an image or the clip of a media thingy changed: old and new value the data and
     * mime type as an array of two (see {@link #setData}).
     */
    public static final String DATA = "data";

    /** The heading of an idea changed: old and new value the heading; the source's idea is given by {@link #getLastIdea()}. */
    public static final String IDEA_TITLE = "ideaTitle";

    /**
     * Where an item was: its page (the page of its group for a member), and the repeat pattern of
     * a repeating thingy, or the edits that undo the unlinking done when it was deleted.
     */
    public static class Placement {
        private final PageItem item;

        private final Page page;

        /**
         * Null unless the thingy was repeating; restore uses it to choose between giving the
         * pattern back and adding the thingy to the page.
         */
        private final ThingyRepeatPattern pattern;

        /**
         * Filled by remove in order: the text chain unlink first, then the study link.
         */
        private final List<UndoableEdit> brokenLinks = new ArrayList<UndoableEdit>();

        public Placement(PageItem item, Page page, ThingyRepeatPattern pattern) {
            this.item = item;
            this.page = page;
            this.pattern = pattern;
        }

        public PageItem getItem() {
            return item;
        }

        public Page getPage() {
            return page;
        }

        public ThingyRepeatPattern getPattern() {
            return pattern;
        }

        /**
         * @return the edits that undo the text chain and study links broken when the item was deleted
         */
        public List<UndoableEdit> getBrokenLinks() {
            return brokenLinks;
        }
    }

    /** Points in an inch: the unit of the line sizes. */
    private static final float POINTS_PER_INCH = 72f;

    private final Editor editor;

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private boolean eventsEnabled = true;

    /**
     * Set by setIdeaTitle; the IDEA_TITLE event carries only the headings, so listeners read the
     * idea here.
     */
    private Idea lastIdea;

    public PageItemsHandler(Editor editor) {
        this.editor = editor;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * @param eventsEnabled false while the operations must not be told (an edit undoing or redoing them)
     */
    public void setEventsEnabled(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }

    private void fire(String operation, Object oldValue, Object newValue) {
        // Nothing is fired while an undo or redo calls these methods, so replaying an edit records
        // no new one.
        if (eventsEnabled) {
            changes.firePropertyChange(operation, oldValue, newValue);
        }
    }

    /**
     * @return the idea whose heading was changed last
     */
    public Idea getLastIdea() {
        return lastIdea;
    }

    // ------------------------------------------------------------------ insert and delete

    /**
     * Puts a new thingy in front of the items of a page, or a new idea on a content page, and
     * selects it.
     */
    public void insert(PageItem item, Page page) {
        if (item instanceof Idea) {
            page.addIdea((Idea) item);
        } else {
            Thingy thingy = (Thingy) item;
            // z 0 is the front of the page, as replace numbers it.
            thingy.setZ(0);
            page.addThingy(thingy);
        }
        refresh(page, Collections.singletonList(item));
        fire(INSERT, null, new Placement(item, page, null));
    }

    /**
     * Deletes items and ideas: a text box is first taken out of its chain, study links of the items
     * are broken, a repeating thingy stops repeating.
     *
     * @return where the items were, for {@link #restore}
     */
    public List<Placement> delete(Collection<? extends PageItem> items) {
        List<Placement> placements = new ArrayList<Placement>();
        // Each page is collected once, so it is rendered once even when several deleted items
        // share it.
        List<Page> pages = new ArrayList<Page>();
        for (PageItem item : items) {
            Placement placement = remove(item);
            placements.add(placement);
            // Items without a page are not rendered.
            if (placement.getPage() != null && !pages.contains(placement.getPage())) {
                pages.add(placement.getPage());
            }
        }
        // Deselected with events on, so selection listeners learn the items are gone; refresh
        // below then selects nothing.
        editor.getSelectionModel().deselectAll();
        for (Page page : pages) {
            refresh(page, Collections.<PageItem> emptyList());
        }
        fire(DELETE, placements, null);
        return placements;
    }

    private Placement remove(PageItem item) {
        editor.getStudyLinkManager().checkTool(item);
        if (item instanceof Idea) {
            Idea idea = (Idea) item;
            Page page = idea.getPage();
            Placement placement = new Placement(idea, page, null);
            addEdit(placement, breakStudyLink(idea));
            page.removeIdea(idea);
            return placement;
        }
        Thingy thingy = (Thingy) item;
        Page page = thingy.getPageSafe();
        ThingyRepeatPattern pattern = thingy.isRepeating() ? thingy.getThingyRepeatPattern() : null;
        Placement placement = new Placement(thingy, page, pattern);
        // The text box is taken out of its chain while it is still on its page.
        if (thingy instanceof TextThingy && ((TextThingy) thingy).isLinked()) {
            CompoundEdit unlink = Chain.unlinkTextbox(editor, (TextThingy) thingy);
            if (unlink != null) {
                // A CompoundEdit cannot be undone until it is ended, so it is closed before being
                // kept for restore.
                unlink.end();
                addEdit(placement, unlink);
            }
        }
        addEdit(placement, breakStudyLink(thingy));
        // A repeating thingy is not on the page's own list; it stops repeating instead of being
        // removed.
        if (pattern != null) {
            thingy.stopRepeating();
        } else {
            page.removeThingy(thingy);
        }
        return placement;
    }

    private UndoableEdit breakStudyLink(PageItem item) {
        // Null when there is no link; addEdit skips a null edit.
        return item.getStudyLink() == null ? null : editor.getStudyLinkManager().breakLink(item);
    }

    private static void addEdit(Placement placement, UndoableEdit edit) {
        if (edit != null) {
            placement.getBrokenLinks().add(edit);
        }
    }

    /**
     * Puts deleted items back where they were (the links broken when they were deleted are
     * restored by undoing the placements' edits).
     */
    public void restore(List<Placement> placements) {
        List<Page> pages = new ArrayList<Page>();
        List<PageItem> items = new ArrayList<PageItem>();
        for (Placement placement : placements) {
            PageItem item = placement.getItem();
            if (item instanceof Idea) {
                placement.getPage().addIdea((Idea) item);
            } else if (placement.getPattern() != null) {
                Thingy thingy = (Thingy) item;
                thingy.setThingyRepeatPattern(placement.getPattern());
                placement.getPattern().getBooklet().addRepeatPattern(placement.getPattern());
            } else {
                placement.getPage().addThingy((Thingy) item);
            }
            items.add(item);
            if (placement.getPage() != null && !pages.contains(placement.getPage())) {
                pages.add(placement.getPage());
            }
        }
        for (Page page : pages) {
            refresh(page, items);
        }
    }

    // ------------------------------------------------------------------ bounds

    /**
     * @return the bounds of a thingy in inches (for a member of a group within the group)
     */
    public static Rectangle2D.Float getBounds(Thingy thingy) {
        // Returns a new rectangle on each call, so callers may change it; moveBy does.
        return new Rectangle2D.Float(thingy.getX(), thingy.getY(), thingy.getWidth(), thingy.getHeight());
    }

    /**
     * Moves and resizes thingies; a group scales its members to its new size.
     *
     * @param bounds the new bounds in inches of each thingy
     * @return the bounds the thingies had
     */
    public Map<Thingy, Rectangle2D.Float> setBounds(Map<Thingy, Rectangle2D.Float> bounds) {
        // Keeps the order of the given map, so an undo applies the old bounds in the same order.
        Map<Thingy, Rectangle2D.Float> old = new LinkedHashMap<Thingy, Rectangle2D.Float>();
        for (Map.Entry<Thingy, Rectangle2D.Float> entry : bounds.entrySet()) {
            Thingy thingy = entry.getKey();
            Rectangle2D.Float r = entry.getValue();
            old.put(thingy, getBounds(thingy));
            thingy.setX(r.x);
            thingy.setY(r.y);
            // A group scales its members to the new size; setting its width and height alone would
            // not.
            if (thingy instanceof GroupThingy) {
                ((GroupThingy) thingy).setSize(r.width, r.height);
            } else {
                thingy.setWidth(r.width);
                thingy.setHeight(r.height);
            }
            // A line's box is fitted to its stroke again after every resize.
            if (thingy instanceof GraphicsThingy && ((GraphicsThingy) thingy).isLine()) {
                fitLine((GraphicsThingy) thingy);
            }
        }
        // A second pass, so the components are placed only after every thingy of the map has its
        // new bounds.
        for (Thingy thingy : bounds.keySet()) {
            placeComponents(thingy);
        }
        // A copy of the map, so later changes to the caller's map do not alter the event.
        fire(BOUNDS, old, new LinkedHashMap<Thingy, Rectangle2D.Float>(bounds));
        return old;
    }

    /**
     * Gives a level or upright line a box as thick as its line, around the line: a box without
     * height or width would show nothing. A line whose box has become flat or upright runs
     * horizontally or vertically.
     */
    public static void fitLine(GraphicsThingy line) {
        // A box flat in both directions runs horizontally, since height is tested first.
        if (line.getHeight() == 0f) {
            line.setLineDirection(0);
        } else if (line.getWidth() == 0f) {
            line.setLineDirection(1);
        }
        LineStyle style = line.getLineStyle();
        // Stroke size in points, at least 1, in inches: size 3 gives 3/72, about 0.042 in; no
        // style or a size under 1 gives 1/72, about 0.014 in.
        float thickness = Math.max(1f, style == null ? 1f : style.getSize()) / POINTS_PER_INCH;
        if (line.getLineDirection() == 0) {
            // Keeps the line's middle: y 1, height 0.5 and thickness 1/72 give y 1 + 0.25 - 0.007
            // = 1.243. A line in any other direction keeps its box.
            line.setY(line.getY() + line.getHeight() / 2f - thickness / 2f);
            line.setHeight(thickness);
        } else if (line.getLineDirection() == 1) {
            line.setX(line.getX() + line.getWidth() / 2f - thickness / 2f);
            line.setWidth(thickness);
        }
    }

    /**
     * Moves thingies by the same distance.
     *
     * @param dx distance to the right in inches
     * @param dy distance down in inches
     */
    public Map<Thingy, Rectangle2D.Float> moveBy(Collection<Thingy> thingies, float dx, float dy) {
        // Builds absolute bounds, so a move is undone like any other bounds change through
        // setBounds.
        Map<Thingy, Rectangle2D.Float> bounds = new LinkedHashMap<Thingy, Rectangle2D.Float>();
        for (Thingy thingy : thingies) {
            Rectangle2D.Float r = getBounds(thingy);
            r.x += dx;
            r.y += dy;
            bounds.put(thingy, r);
        }
        return setBounds(bounds);
    }

    /**
     * Resizes thingies together, as one: they are taken as members of a {@link FakeGroupThingy} of
     * their page whose area is their common bounds, the fake group is given the new bounds, and each
     * thingy takes the place and size its member has in it then.
     *
     * @param page the page of the thingies
     * @param to the new common bounds in inches
     */
    public Map<Thingy, Rectangle2D.Float> resizeTogether(Collection<Thingy> thingies, Page page,
            Rectangle2D.Float to) {
        // An empty collection gives an empty rectangle at 0,0.
        Rectangle2D.Float area = getCommonBounds(thingies);
        FakeGroupThingy fake = new FakeGroupThingy(page);
        fake.setX(area.x);
        fake.setY(area.y);
        fake.setWidth(area.width);
        fake.setHeight(area.height);
        Map<Thingy, Thingy> members = new LinkedHashMap<Thingy, Thingy>();
        for (Thingy thingy : thingies) {
            // a stand-in of the same bounds, relative to the group
            Thingy member = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
            member.setX(thingy.getX() - area.x);
            member.setY(thingy.getY() - area.y);
            member.setWidth(thingy.getWidth());
            member.setHeight(thingy.getHeight());
            fake.addGroupMember(member);
            members.put(thingy, member);
        }
        // Keeps the new size at least 0.01 in in each direction, so the group never collapses to
        // nothing.
        fake.setSize(Math.max(to.width, 0.01f), Math.max(to.height, 0.01f));
        Map<Thingy, Rectangle2D.Float> bounds = new LinkedHashMap<Thingy, Rectangle2D.Float>();
        for (Map.Entry<Thingy, Thingy> entry : members.entrySet()) {
            Thingy member = entry.getValue();
            // A member's place is relative to the group, so the new group corner is added back.
            bounds.put(entry.getKey(), new Rectangle2D.Float(to.x + member.getX(), to.y + member.getY(),
                    member.getWidth(), member.getHeight()));
        }
        return setBounds(bounds);
    }

    /**
     * @return the smallest rectangle (in inches) holding the thingies
     */
    public static Rectangle2D.Float getCommonBounds(Collection<? extends Thingy> thingies) {
        Rectangle2D.Float area = null;
        for (Thingy thingy : thingies) {
            if (area == null) {
                area = getBounds(thingy);
            } else {
                area.add(getBounds(thingy));
            }
        }
        // With no thingies, a zero rectangle at 0,0 is returned rather than null.
        return area == null ? new Rectangle2D.Float() : area;
    }

    /**
     * Gives the components of a thingy on every surface its place and size from the model.
     */
    private void placeComponents(Thingy thingy) {
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        // A thingy may have a component on several surfaces, and each of them is updated.
        for (sb.ui.surface.SwingSurface surface : surfaceManager.getSurfaces()) {
            sb.editor.comp.PageItemComponent pic = surface.findComponent(thingy);
            if (pic != null) {
                java.awt.Component comp = (java.awt.Component) pic;
                if (comp instanceof sb.editor.comp.GroupBox) {
                    ((sb.editor.comp.GroupBox) comp).refreshMembersBounds();
                }
                sb.ui.surface.SwingSurface.place(comp);
                if (comp instanceof sb.editor.comp.ImageBox) {
                    ((sb.editor.comp.ImageBox) comp).dirty();
                }
                comp.repaint();
                surface.repaint();
            }
        }
    }

    // ------------------------------------------------------------------ group and ungroup

    /**
     * @return null if the thingies can be grouped, else the message key saying why not: at least
     *         two thingies of one page, none repeating and no linked text box
     */
    public static String checkGroupable(Collection<Thingy> thingies) {
        if (thingies.size() < 2) {
            return "sb.biz.PageItemsHandler.groupTooFew";
        }
        Page page = null;
        for (Thingy thingy : thingies) {
            if (thingy.isRepeating()) {
                return "sb.biz.PageItemsHandler.groupRepeating";
            }
            if (thingy instanceof TextThingy && ((TextThingy) thingy).isLinked()) {
                return "sb.biz.PageItemsHandler.groupLinked";
            }
            // A group member, a thingy on no page, or one on another page than the earlier ones
            // all get the groupTooFew key.
            if (thingy.getGroupThingy() != null || thingy.getPage() == null
                    || (page != null && !page.equals(thingy.getPage()))) {
                return "sb.biz.PageItemsHandler.groupTooFew";
            }
            page = thingy.getPage();
        }
        return null;
    }

    /**
     * Groups thingies of a page: a new group takes their place in the z order of the frontmost
     * of them and covers their common bounds; copies of them become its members, their places
     * converted to places within the group and their z order kept. The thingies themselves are
     * taken off the page as they are.
     *
     * @return the group
     */
    public GroupThingy group(List<Thingy> thingies) {
        String refusal = checkGroupable(thingies);
        if (refusal != null) {
            // The refusal key becomes the exception message.
            throw new IllegalArgumentException(refusal);
        }
        Page page = thingies.get(0).getPage();
        List<Thingy> members = new ArrayList<Thingy>(thingies);
        // Front first, so the first one is the frontmost, and the group takes its z.
        Collections.sort(members, ZOrderComparator.getPageItemSorder());
        Rectangle2D.Float area = getCommonBounds(members);
        GroupThingy group = new GroupThingy(IdGen.thingy());
        // The group is owned by the active user; it takes the security properties of the book when
        // its page has one.
        group.setOwnerUserCode(UserManager.getActiveUser().getUserCode());
        Selnovik book = page.getBook();
        if (book != null) {
            group.copySecurityProperties(book);
        }
        group.setX(area.x);
        group.setY(area.y);
        group.setWidth(area.width);
        group.setHeight(area.height);
        group.setZ(members.get(0).getZ());
        int z = 0;
        for (Thingy thingy : members) {
            // Members are clones, so the originals stay untouched and an undo through replace can
            // put them back as they were.
            Thingy member = thingy.getClone();
            member.setX(thingy.getX() - area.x);
            member.setY(thingy.getY() - area.y);
            // Members are numbered from 0 in the z order they had on the page.
            member.setZ(z++);
            // The link follows the clone, because the original leaves the page.
            moveStudyLink(thingy, member);
            group.addGroupMember(member);
        }
        replace(page, members, Collections.<Thingy> singletonList(group));
        return group;
    }

    /**
     * Ungroups a group: copies of its members take its place on the page, in its place in the z order
     * and with their places converted back to page places. The group is taken off the page as it is.
     *
     * @return the thingies now on the page
     */
    public List<Thingy> ungroup(GroupThingy group) {
        Page page = group.getPage();
        // A group on no page and a repeating group are both refused.
        if (page == null || group.isRepeating()) {
            throw new IllegalArgumentException("Only a group on a page can be ungrouped");
        }
        List<Thingy> members = new ArrayList<Thingy>(group.getGroupMembers());
        Collections.sort(members, ZOrderComparator.getPageItemSorder());
        List<Thingy> result = new ArrayList<Thingy>();
        // Every copy gets the group's z; replace sorts them with a stable sort, so they keep the
        // members' order and are numbered apart afterwards.
        int z = group.getZ();
        for (Thingy member : members) {
            Thingy thingy = member.getClone();
            // The copy is no longer a member.
            thingy.setGroupThingy(null);
            thingy.setX(group.getX() + member.getX());
            thingy.setY(group.getY() + member.getY());
            thingy.setZ(z);
            moveStudyLink(member, thingy);
            result.add(thingy);
        }
        // The group's own study link is broken, not moved to one of the copies.
        moveStudyLinkAway(group);
        replace(page, Collections.<Thingy> singletonList(group), result);
        return result;
    }

    /**
     * The copy of a thingy takes over the thingy's study link (grouping, ungrouping, repeating and
     * stopping a repetition put copies on the page; undoing them moves the links back with this).
     */
    public static void moveStudyLink(Thingy from, Thingy to) {
        PageItem linked = from.getStudyLink();
        if (linked != null) {
            // Both ends are updated: the other item points at the copy and the original is left
            // without a link.
            from.setStudyLink(null);
            linked.setStudyLink(to);
            to.setStudyLink(linked);
        }
    }

    private void moveStudyLinkAway(GroupThingy group) {
        if (group.getStudyLink() != null) {
            editor.getStudyLinkManager().breakLink(group);
        }
    }

    /**
     * Takes thingies off a page and puts others on it, keeping the z order of the page: the new
     * thingies take the places their z values give among the thingies that stay (before a thingy of
     * the same z), then the page is numbered from 0 (the front) again.
     */
    public void replace(Page page, List<? extends Thingy> remove, List<? extends Thingy> add) {
        List<Thingy> stay = new ArrayList<Thingy>(page.getThingies());
        stay.removeAll(remove);
        // Front first, that is ascending z.
        Collections.sort(stay, ZOrderComparator.getPageItemSorder());
        List<Thingy> added = new ArrayList<Thingy>(add);
        Collections.sort(added, ZOrderComparator.getPageItemSorder());
        List<Thingy> order = new ArrayList<Thingy>();
        int i = 0;
        for (Thingy thingy : stay) {
            // A new thingy goes before a staying one of equal or higher z. With A, B, C at z 0, 1,
            // 2 and G added at z 1, the order is A, G, B, C, numbered 0 to 3.
            while (i < added.size() && added.get(i).getZ() <= thingy.getZ()) {
                order.add(added.get(i++));
            }
            order.add(thingy);
        }
        while (i < added.size()) {
            order.add(added.get(i++));
        }
        // The removed thingies keep their old z, so an undo through replace puts them back in
        // their old places.
        for (Thingy thingy : remove) {
            page.removeThingy(thingy);
        }
        // The added thingies are numbered before they are put on the page.
        for (int z = 0; z < order.size(); z++) {
            order.get(z).setZ(z);
        }
        for (Thingy thingy : added) {
            page.addThingy(thingy);
        }
        refresh(page, added);
        // Copies of the lists, so later changes to the caller's lists do not alter the event.
        fire(REPLACE, new ArrayList<Thingy>(remove), new ArrayList<Thingy>(add));
    }

    // ------------------------------------------------------------------ z order and style

    /**
     * Brings the selected thingies forward or backward with the editor's {@link ZOrderHandler}.
     *
     * @see ZOrderHandler#reorder(List, boolean, boolean)
     */
    public void reorder(List<Thingy> selection, boolean direction, boolean toFront) {
        Page page = editor.getSelectionModel().getPage();
        // The whole page is recorded, because reordering can change the z of thingies outside the
        // selection.
        Map<Thingy, Integer> old = getZOrder(page);
        editor.getZOrderHandler().reorder(new ArrayList<Thingy>(selection), direction, toFront);
        fire(Z_ORDER, old, getZOrder(page));
    }

    /**
     * @return the z of each thingy of the page (also the repeating ones)
     */
    public static Map<Thingy, Integer> getZOrder(Page page) {
        Map<Thingy, Integer> result = new LinkedHashMap<Thingy, Integer>();
        // Repeating thingies are included, since they take part in the page's z order.
        for (Thingy thingy : page.getAllPageThingiesAndRepeatingThingies()) {
            result.put(thingy, Integer.valueOf(thingy.getZ()));
        }
        return result;
    }

    /**
     * Gives thingies of a page the z values of the map.
     */
    public void setZOrder(Page page, Map<Thingy, Integer> zOrder) {
        for (Map.Entry<Thingy, Integer> entry : zOrder.entrySet()) {
            entry.getKey().setZ(entry.getValue().intValue());
        }
        // The current selection is selected again after rendering.
        refresh(page, editor.getSelectionModel().getItems());
    }

    /**
     * Gives thingies a line style.
     */
    public Map<Thingy, LineStyle> setLineStyle(Collection<Thingy> thingies, LineStyle style) {
        Map<Thingy, LineStyle> styles = new LinkedHashMap<Thingy, LineStyle>();
        for (Thingy thingy : thingies) {
            styles.put(thingy, style);
        }
        return setLineStyles(styles);
    }

    /**
     * Gives each thingy of the map its line style; a group gives it to its members.
     *
     * @return the styles the thingies had
     */
    public Map<Thingy, LineStyle> setLineStyles(Map<Thingy, LineStyle> styles) {
        Map<Thingy, LineStyle> old = new LinkedHashMap<Thingy, LineStyle>();
        for (Map.Entry<Thingy, LineStyle> entry : styles.entrySet()) {
            old.put(entry.getKey(), entry.getKey().getLineStyle());
            setLineStyle(entry.getKey(), entry.getValue());
            // A line's box depends on its stroke size, so it is fitted again.
            if (entry.getKey() instanceof GraphicsThingy && ((GraphicsThingy) entry.getKey()).isLine()) {
                fitLine((GraphicsThingy) entry.getKey());
            }
            placeComponents(entry.getKey());
        }
        fire(LINE_STYLE, old, new LinkedHashMap<Thingy, LineStyle>(styles));
        return old;
    }

    private static void setLineStyle(Thingy thingy, LineStyle style) {
        thingy.setLineStyle(style);
        if (thingy instanceof GroupThingy) {
            // Recurses into nested groups.
            for (Thingy member : ((GroupThingy) thingy).getGroupMembers()) {
                setLineStyle(member, style);
            }
        }
    }

    /**
     * Gives thingies a line colour (foreground) or a fill colour (background).
     */
    public Map<Thingy, Color> setColor(Collection<Thingy> thingies, Color color, boolean foreground) {
        Map<Thingy, Color> colors = new LinkedHashMap<Thingy, Color>();
        for (Thingy thingy : thingies) {
            colors.put(thingy, color);
        }
        return setColors(colors, foreground);
    }

    /**
     * Gives each thingy of the map its line or fill colour; a group gives it to its members.
     *
     * @return the colours the thingies had
     */
    public Map<Thingy, Color> setColors(Map<Thingy, Color> colors, boolean foreground) {
        Map<Thingy, Color> old = new LinkedHashMap<Thingy, Color>();
        for (Map.Entry<Thingy, Color> entry : colors.entrySet()) {
            Thingy thingy = entry.getKey();
            // Members' colours are recorded after their group's. Because an undo applies the map
            // in order, the members' own colours come last and win over the group entry.
            putColors(old, thingy, foreground);
            setColor(thingy, entry.getValue(), foreground);
            placeComponents(thingy);
        }
        fire(foreground ? FOREGROUND : BACKGROUND, old, new LinkedHashMap<Thingy, Color>(colors));
        return old;
    }

    private static void putColors(Map<Thingy, Color> old, Thingy thingy, boolean foreground) {
        old.put(thingy, foreground ? thingy.getForegroundColor() : thingy.getBackgroundColor());
        if (thingy instanceof GroupThingy) {
            for (Thingy member : ((GroupThingy) thingy).getGroupMembers()) {
                putColors(old, member, foreground);
            }
        }
    }

    private static void setColor(Thingy thingy, Color color, boolean foreground) {
        // A group itself gets no colour; only its members do, at any depth.
        if (thingy instanceof GroupThingy) {
            for (Thingy member : ((GroupThingy) thingy).getGroupMembers()) {
                setColor(member, color, foreground);
            }
        } else if (foreground) {
            thingy.setForegroundColor(color);
        } else {
            thingy.setBackgroundColor(color);
        }
    }

    // ------------------------------------------------------------------ repeat

    /**
     * Repeats a thingy of a content page on the content pages from one page number to another: a
     * copy of it becomes the repeating thingy (with the thingy's study link) and the thingy leaves
     * its page.
     *
     * @return the repeating thingy
     */
    public Thingy repeat(Thingy thingy, int start, int end, RepeatType repeatType) {
        Page page = thingy.getPage();
        Booklet booklet = page.getBooklet();
        // Deselected before the thingy leaves its page.
        editor.getSelectionModel().deselectAll();
        Thingy repeating = booklet.repeatThingy(thingy, start, end, repeatType);
        // The link goes to the repeating copy that replaces the thingy.
        moveStudyLink(thingy, repeating);
        refresh(page, Collections.singletonList(repeating));
        fire(REPEAT, new Placement(thingy, page, null), null);
        return repeating;
    }

    /**
     * Stops a thingy repeating: a copy of it (with its study link) stays on the given page only.
     *
     * @return the copy on the page
     */
    public Thingy stopRepeating(Thingy repeating, Page page) {
        // Read before stopping, so the event can restore the repetition.
        ThingyRepeatPattern pattern = repeating.getThingyRepeatPattern();
        editor.getSelectionModel().deselectAll();
        Thingy thingy = page.stopRepeatingThingy(repeating);
        moveStudyLink(repeating, thingy);
        refresh(page, Collections.singletonList(thingy));
        fire(REPEAT, null, new Placement(thingy, page, pattern));
        return thingy;
    }

    // ------------------------------------------------------------------ study links and ideas

    /**
     * Joins two items by a study link (both ends know it). The caller records the
     * {@link sb.ui.undo.edits.StudyLinkEdit}, as {@link StudyLinkManager#breakLink} does for breaking.
     */
    public void link(PageItem item, PageItem other) {
        // No edit is recorded here.
        item.setStudyLink(other);
        other.setStudyLink(item);
        for (PageItem end : new PageItem[] { item, other }) {
            if (end instanceof Thingy) {
                placeComponents((Thingy) end);
            }
        }
    }

    /**
     * Gives an image its picture or a media thingy its clip.
     *
     * @param mimeType the type of a clip, ignored for an image
     * @return the data and mime type the thingy had
     */
    public Object[] setData(Thingy thingy, byte[] data, MimeType mimeType) {
        // An empty thingy is recorded with null data, and a thingy that is not a media thingy with
        // a null mime type.
        Object[] old = { thingy.isEmpty() ? null : thingy.getData(),
                (thingy instanceof MediaThingy) ? ((MediaThingy) thingy).getMimeType() : null };
        thingy.setData(data);
        if (thingy instanceof MediaThingy) {
            ((MediaThingy) thingy).setMimeType(mimeType);
        }
        placeComponents(thingy);
        fire(DATA, old, new Object[] { data, mimeType });
        return old;
    }

    /**
     * Gives an idea a new heading.
     */
    public void setIdeaTitle(Idea idea, String title) {
        String old = idea.getName();
        idea.setName(title);
        // Set before firing, so listeners of IDEA_TITLE can read the idea.
        lastIdea = idea;
        refresh(idea.getPage(), Collections.singletonList(idea));
        fire(IDEA_TITLE, old, title);
    }

    // ------------------------------------------------------------------ rendering

    /**
     * Renders the surfaces showing a page again and selects the given items on it.
     */
    public void refresh(Page page, Collection<? extends PageItem> select) {
        Booklet booklet = page.getBooklet();
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        boolean fullScreen = editor.isFullScreen();
        // A page with no booklet is on the table top.
        if (booklet == null) {
            editor.getRenderer().renderTableTop(fullScreen ? surfaceManager.getBookTableTopSurfaceFS()
                    : surfaceManager.getBookTableTopSurface());
        } else {
            Selnovik book = booklet.getSelnoVik();
            // Only the active book is rendered; returning here also leaves the selection
            // unchanged.
            if (book == null || book != editor.getActiveBook()) {
                return;
            }
            if (booklet.isBook()) {
                BookletState state = editor.getContentState(book);
                editor.getRenderer().render(booklet, state, fullScreen ? surfaceManager.getBookTableTopSurfaceFS()
                        : surfaceManager.getBookTableTopSurface());
            } else if (surfaceManager.isSGDoubleSided()) {
                BookletState state = editor.getStudyGuideState(book);
                // A double-sided study guide renders the pair that starts at the state's west
                // page.
                editor.getRenderer().renderPagePair(booklet, state, state.getWestPageIndex(),
                        fullScreen ? surfaceManager.getSgTableTopSurfaceFS() : surfaceManager.getSgTableTopSurface());
            } else {
                editor.getRenderer().renderStudyGuidePage(editor.getActiveSgPage(),
                        fullScreen ? surfaceManager.getStudyGuideSurfaceFS() : surfaceManager.getStudyGuideSurface());
            }
        }
        SelectionModel selection = editor.getSelectionModel();
        // Selection events are off while the selection is rebuilt, then a single selection change
        // is processed.
        selection.setDisableEvents(true);
        selection.deselectAll();
        for (PageItem item : select) {
            selection.select(item, page);
        }
        selection.setDisableEvents(false);
        editor.getSelectionProcessor().processSelectionChange();
    }
}
