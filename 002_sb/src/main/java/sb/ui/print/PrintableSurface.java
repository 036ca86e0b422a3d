package sb.ui.print;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sb.editor.comp.CompFactory;
import sb.editor.comp.GroupBox;
import sb.editor.comp.PageItemComponent;
import sb.model.GroupThingy;
import sb.model.ImageThingy;
import sb.model.Page;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.surface.SwingSurface;

/**
 * One page of a book as it is printed, in its cell of a {@link PrintSurface}. It holds the items of
 * the page (the ideas are not printed): text as {@link PrintableTextbox}es, pictures as
 * {@link PrintableImageBox}es, groups in their printable mode, the rest as on the screen. Nothing on
 * it can be worked on, and the outlines of items without a border line are not drawn.
 */
public class PrintableSurface extends SwingSurface {

    /** Orders thingies by their z order, the front (0) first. */
    private static final Comparator<Thingy> Z_ORDER = new Comparator<Thingy>() {
        public int compare(Thingy t1, Thingy t2) {
            return (t1.getZ() < t2.getZ()) ? -1 : ((t1.getZ() == t2.getZ()) ? 0 : 1);
        }
    };

    /**
     * @param editor the editor, null to print without one
     * @param page the page printed on this surface
     * @param zoomFactor the zoom factor of the sheet
     */
    public PrintableSurface(Editor editor, Page page, double zoomFactor) {
        super(editor);
        setOpaque(false);
        setShowBoundaries(false);
        setZoomFactor(zoomFactor);
        setPage(page);
        fill();
    }

    /**
     * Puts a component for each item of the page on the surface, in z order.
     */
    private void fill() {
        List<Thingy> thingies = new ArrayList<Thingy>(getPage().getAllPageThingiesAndRepeatingThingies());
        Collections.sort(thingies, Z_ORDER);
        for (Thingy thingy : thingies) {
            PageItemComponent pic = createComponent(editor, thingy);
            if (pic != null) {
                addPageItemComponent(pic);
            }
        }
        layoutItems();
        for (PrintableTextbox textbox : getPrintableTextboxes()) {
            textbox.showPageNumbers(getPage());
        }
    }

    /**
     * @return the printable component of an item, null for an item that is not shown
     */
    static PageItemComponent createComponent(Editor editor, Thingy thingy) {
        if (thingy instanceof TextThingy) {
            return new PrintableTextbox(editor, (TextThingy) thingy);
        } else if (thingy instanceof ImageThingy) {
            return new PrintableImageBox(editor, (ImageThingy) thingy);
        } else if (thingy instanceof GroupThingy) {
            return CompFactory.getGroupBox((GroupThingy) thingy, true);
        }
        return CompFactory.getComponentByPageItem(thingy);
    }

    /**
     * @return the text boxes on the surface, also those inside groups
     */
    public List<PrintableTextbox> getPrintableTextboxes() {
        List<PrintableTextbox> result = new ArrayList<PrintableTextbox>();
        collectTextboxes(this, result);
        return result;
    }

    private static void collectTextboxes(Container container, List<PrintableTextbox> result) {
        for (Component c : container.getComponents()) {
            if (c instanceof PrintableTextbox) {
                result.add((PrintableTextbox) c);
            } else if (c instanceof GroupBox || (c instanceof Container && c.getParent() instanceof GroupBox)) {
                // a group, or the pane that holds its members
                collectTextboxes((Container) c, result);
            }
        }
    }

    /**
     * Nothing on a printed page can be worked on.
     */
    @Override
    public boolean isInteractionEnabled() {
        return false;
    }

    @Override
    public boolean isUndoable() {
        return false;
    }
}
