package sb.ui.surface;

import sb.editor.comp.PageItemComponent;
import sb.model.Page;
import sb.model.Thingy;

/**
 * What the page-item components see of the surface they lie on (they find it by walking up their
 * parents to the first Surface).
 */
public interface Surface {

    /**
     * @return the page shown on this surface, null if none
     */
    Page getPage();

    /**
     * @return the zoom factor: 1 shows an inch as {@link sb.util.FontConverter#DPI} pixels
     */
    double getZoomFactor();

    int getWidth();

    /**
     * @param thingy an item of the page (or a member of a group on it)
     * @return the component that shows the item on this surface, null if none
     */
    PageItemComponent getPageItemComponent(Thingy thingy);

    /**
     * @return true if the user may work with the items on this surface
     */
    boolean isInteractionEnabled();

    /**
     * @return true if changes made on this surface are recorded for undo
     */
    boolean isUndoable();

    /**
     * @return true if the outlines of items without a border line are shown
     */
    boolean isShowBoundaries();
}
