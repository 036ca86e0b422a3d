package sb.ui.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

import sb.editor.comp.PageItemComponent;
import sb.model.PageItem;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.Surface;
import sb.ui.surface.SwingSurface;
import sb.ui.textbox.Textbox;

/**
 * The editor's focus order: from the text of a text box the focus goes on to the text of the next
 * text box in reading order (by place on the page; on a spread the west page first), and back; past
 * the first or last box of the pages shown, and everywhere else, it follows the order of the
 * components on screen. While a page item is re-stacked on its surface (set with
 * {@link #setReordering(boolean)}) focus stays where it is instead of moving on when the item is
 * taken off its layer for a moment.
 */
public class EditorTraversalPolicy extends FocusTraversalPolicy {

    /** Orders text boxes by the place of their items on the page. */
    private static final Comparator<Textbox> READING_ORDER = new Comparator<Textbox>() {
        public int compare(Textbox t1, Textbox t2) {
            return PageItem.POSITIONAL_COMPARATOR.compare(t1.getPageItem(), t2.getPageItem());
        }
    };

    private final LayoutFocusTraversalPolicy order = new LayoutFocusTraversalPolicy();

    private boolean reordering;

    public void setReordering(boolean reordering) {
        this.reordering = reordering;
    }

    public boolean isReordering() {
        return reordering;
    }

    @Override
    public Component getComponentAfter(Container container, Component component) {
        if (reordering) {
            return component;
        }
        Component next = getNextText(component, 1);
        return next != null ? next : order.getComponentAfter(container, component);
    }

    @Override
    public Component getComponentBefore(Container container, Component component) {
        if (reordering) {
            return component;
        }
        Component previous = getNextText(component, -1);
        return previous != null ? previous : order.getComponentBefore(container, component);
    }

    @Override
    public Component getFirstComponent(Container container) {
        return order.getFirstComponent(container);
    }

    @Override
    public Component getLastComponent(Container container) {
        return order.getLastComponent(container);
    }

    @Override
    public Component getDefaultComponent(Container container) {
        return order.getDefaultComponent(container);
    }

    /**
     * @param component the component with the focus
     * @param step 1 for the next text box, -1 for the previous one
     * @return the text pane of the text box after or before the one holding the component, null if
     *         the component is not in a text box or there is no such box on the pages shown
     */
    private static Component getNextText(Component component, int step) {
        Textbox textbox = (Textbox) SwingUtilities.getAncestorOfClass(Textbox.class, component);
        if (textbox == null || !(textbox.getSurface() instanceof SwingSurface)) {
            return null;
        }
        List<Textbox> textboxes = getTextboxes(textbox.getSurface());
        for (int i = textboxes.indexOf(textbox) + step; i >= 0 && i < textboxes.size(); i += step) {
            Component pane = textboxes.get(i).getCurrentPane();
            if (pane != null && pane.isShowing() && pane.isFocusable() && pane.isEnabled()) {
                return pane;
            }
        }
        return null;
    }

    /**
     * @return the text boxes on the surface in reading order; for a page of a spread those of both
     *         pages, the west page first
     */
    private static List<Textbox> getTextboxes(Surface surface) {
        List<Textbox> result = new ArrayList<Textbox>();
        if (surface instanceof BookletPageSurface) {
            BookletPageSurface page = (BookletPageSurface) surface;
            addTextboxes(page.getTableTopSurface().getWestBookPageSurface(), result);
            addTextboxes(page.getTableTopSurface().getEastBookPageSurface(), result);
        } else {
            addTextboxes((SwingSurface) surface, result);
        }
        return result;
    }

    private static void addTextboxes(SwingSurface surface, List<Textbox> result) {
        List<Textbox> textboxes = new ArrayList<Textbox>();
        for (PageItemComponent pic : surface.getPageItemComponents()) {
            if (pic instanceof Textbox) {
                textboxes.add((Textbox) pic);
            }
        }
        Collections.sort(textboxes, READING_ORDER);
        result.addAll(textboxes);
    }
}
