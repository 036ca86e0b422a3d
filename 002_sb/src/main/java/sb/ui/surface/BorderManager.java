package sb.ui.surface;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import sb.editor.comp.PageItemComponent;
import sb.model.GraphicsThingy;
import sb.model.PageItem;
import sb.util.bundle.LocaleBundle;

/**
 * Knows where the decorations that the items of a surface paint around themselves lie: the icon of
 * an item with a study link hangs below the item (see AbstractPageItemComponent.paintStudyLink).
 */
public class BorderManager {

    /** Icon shown below an item that has a study link. */
    public static final ImageIcon STUDY_LINK_ICON = LocaleBundle.loadImageIcon("icn.studylink");

    private final SwingSurface surface;

    public BorderManager(SwingSurface surface) {
        this.surface = surface;
    }

    /**
     * @param point a point in the coordinates of the surface
     * @param pageItem an item on the surface
     * @return true if the point is on the study-link icon of the item
     */
    public boolean isStudyLinkPoint(Point point, PageItem pageItem) {
        if (pageItem == null || pageItem.getStudyLink() == null) {
            return false;
        }
        PageItemComponent pic = surface.findComponent(pageItem);
        if (pic == null || pic.isSelected()) {
            return false;
        }
        Rectangle icon = SwingUtilities.convertRectangle((Component) pic, getStudyLinkIconBounds(pic), surface);
        return icon.contains(point);
    }

    /**
     * @return where the study-link icon of the component is painted, in component coordinates
     */
    public static Rectangle getStudyLinkIconBounds(PageItemComponent pic) {
        int iconWidth = STUDY_LINK_ICON.getIconWidth();
        int iconHeight = STUDY_LINK_ICON.getIconHeight();
        int x = 10;
        int y = pic.getHeight();
        if (pic.getPageItem() instanceof GraphicsThingy) {
            int type = ((GraphicsThingy) pic.getPageItem()).getGraphicType();
            if (type == GraphicsThingy.LINE) {
                x = Math.round((pic.getWidth() - iconWidth) / 2f);
                y = Math.round((pic.getHeight() - iconHeight) / 2f);
            } else if (type == GraphicsThingy.OVAL) {
                x = Math.round((pic.getWidth() - iconWidth) / 3f);
            }
        }
        return new Rectangle(x, y, iconWidth, iconHeight);
    }
}
