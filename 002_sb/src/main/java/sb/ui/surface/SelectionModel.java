package sb.ui.surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sb.biz.DrmManager;
import sb.editor.comp.PageItemComponent;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;

/**
 * The page items the user has selected, in the order they were selected, and
 * the page they lie on: a selection never spans two pages (the table top has
 * a page of its own). Selecting an item selects the component showing it;
 * every change is reported to the editor's {@link SelectionProcessor}, unless
 * events are disabled, in which case one report follows when they are enabled
 * again.
 */
public class SelectionModel {

    private final Editor editor;

    private final List<PageItem> items = new ArrayList<PageItem>();

    private Page page;

    /** False while an item the user may not change is selected. */
    private boolean editable = true;

    private boolean disableEvents;

    /** A change happened while events were disabled. */
    private boolean changed;

    public SelectionModel(Editor editor) {
        this.editor = editor;
    }

    /**
     * While events are disabled the changes are not reported; enabling them
     * again reports the changes made meanwhile as one.
     */
    public void setDisableEvents(boolean disableEvents) {
        this.disableEvents = disableEvents;
        if (!disableEvents && changed) {
            fireSelectionChanged();
        }
    }

    public boolean isDisableEvents() {
        return disableEvents;
    }

    /**
     * Adds an item to the selection. An item on another page than the items
     * selected so far replaces them.
     *
     * @param pageItem the item
     * @param page the page it lies on (for a member of a group the page of
     *            the group)
     */
    public void select(PageItem pageItem, Page page) {
        select(pageItem, page, DrmManager.isEditable(pageItem), null);
    }

    /**
     * Selects the item that a component shows, on the page of the
     * component's surface.
     */
    public void select(PageItemComponent component) {
        Surface surface = component.getSurface();
        Page surfacePage = (surface == null) ? null : surface.getPage();
        PageItem pageItem = component.getPageItem();
        select(pageItem, surfacePage, DrmManager.isEditable(pageItem), component);
    }

    /**
     * Adds a text box to the selection.
     *
     * @param editable false if the user may not change the text box
     */
    public void select(TextThingy textThingy, Page page, boolean editable) {
        select(textThingy, page, editable, null);
    }

    private void select(PageItem pageItem, Page itemPage, boolean itemEditable, PageItemComponent component) {
        if (pageItem == null) {
            return;
        }
        if (!items.isEmpty() && !same(page, itemPage)) {
            deselectComponents();
            items.clear();
            editable = true;
        }
        page = itemPage;
        if (!items.contains(pageItem)) {
            items.add(pageItem);
            editable = editable && itemEditable;
        }
        PageItemComponent pic = (component != null) ? component : findComponent(pageItem);
        if (pic != null && !pic.isSelected()) {
            pic.select();
        }
        fireSelectionChanged();
    }

    private static boolean same(Page p1, Page p2) {
        return (p1 == null) ? p2 == null : p1.equals(p2);
    }

    /**
     * Takes an item out of the selection.
     */
    public void deselect(PageItem pageItem) {
        if (items.remove(pageItem)) {
            PageItemComponent pic = findComponent(pageItem);
            if (pic != null && pic.isSelected()) {
                pic.deselect();
            }
            recomputeEditable();
            if (items.isEmpty()) {
                page = null;
            }
            fireSelectionChanged();
        }
    }

    /**
     * Empties the selection.
     */
    public void deselectAll() {
        if (items.isEmpty()) {
            page = null;
            return;
        }
        deselectComponents();
        items.clear();
        page = null;
        editable = true;
        fireSelectionChanged();
    }

    /**
     * Leaves only the given text box of the page selected.
     */
    public void deselectAllExcluding(TextThingy textThingy, Page textPage) {
        List<PageItem> others = new ArrayList<PageItem>(items);
        boolean keep = items.contains(textThingy) && same(page, textPage);
        if (keep) {
            others.remove(textThingy);
        }
        if (others.isEmpty()) {
            return;
        }
        for (PageItem other : others) {
            items.remove(other);
            PageItemComponent pic = findComponent(other);
            if (pic != null && pic.isSelected()) {
                pic.deselect();
            }
        }
        if (items.isEmpty()) {
            page = null;
        }
        recomputeEditable();
        fireSelectionChanged();
    }

    private void recomputeEditable() {
        editable = true;
        for (PageItem item : items) {
            editable = editable && DrmManager.isEditable(item);
        }
    }

    private void deselectComponents() {
        for (PageItem item : items) {
            PageItemComponent pic = findComponent(item);
            if (pic != null && pic.isSelected()) {
                pic.deselect();
            }
        }
    }

    /**
     * @return the component that shows the item on the surface of the
     *         selection's page, null if it is not shown
     */
    public PageItemComponent findComponent(PageItem pageItem) {
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        Surface surface = surfaceManager.getSurfaceForPage(page);
        if (surface instanceof SwingSurface) {
            PageItemComponent pic = ((SwingSurface) surface).findComponent(pageItem);
            if (pic != null) {
                return pic;
            }
        }
        return surfaceManager.getRenderedComponent(pageItem);
    }

    /**
     * @return the item selected first, null if nothing is selected
     */
    public PageItem get() {
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * @return the selected item at that place of the selection order, null
     *         if the selection is not that large
     */
    public PageItem get(int index) {
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    /**
     * @return the selected items in the order they were selected
     */
    public List<PageItem> getItems() {
        return Collections.unmodifiableList(new ArrayList<PageItem>(items));
    }

    /**
     * @return the selected items that are thingies (not ideas)
     */
    public List<Thingy> getThingies() {
        List<Thingy> result = new ArrayList<Thingy>();
        for (PageItem item : items) {
            if (item instanceof Thingy) {
                result.add((Thingy) item);
            }
        }
        return result;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isSelected(PageItem pageItem) {
        return items.contains(pageItem);
    }

    /**
     * @return false if an item of the selection may not be changed by the user
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @return the page of the selection, null if nothing is selected
     */
    public Page getPage() {
        return page;
    }

    /**
     * @return true if the selection lies on the table top (the page that
     *         belongs to no booklet)
     */
    public boolean isSelectionOnTabletop() {
        return page != null && page.getBooklet() == null;
    }

    private void fireSelectionChanged() {
        if (disableEvents) {
            changed = true;
            return;
        }
        changed = false;
        editor.getSelectionProcessor().processSelectionChange();
    }
}
