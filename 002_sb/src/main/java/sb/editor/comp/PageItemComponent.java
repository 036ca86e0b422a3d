/*
 * Contract for components that show a page item on the surface. It adds selection, edit state,
 * line style, size limits, position, outline shape and point handling on top of SurfaceComponent's
 * geometry and colors.
 */
package sb.editor.comp;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.border.Border;

import sb.editor.comp.border.SBBorder;
import sb.model.LineStyle;
import sb.model.PageItem;
import sb.util.FloatDimension;

public interface PageItemComponent extends SurfaceComponent
{
    int BORDER_WIDTH = 0;
    float MIN_SIZE = 0.28f;

    PageItem getPageItem();

    /**
     * Narrows SurfaceComponent's getBorder to the app's SBBorder type.
     */
    SBBorder getBorder();

    void select();

    void deselect();

    LineStyle getLineStyle();

    void setLineStyle(LineStyle lineStyle);

    /**
     * Sets the item's x and y position.
     */
    public void setPosition(int o, int y);

    float getZoomFactor();

    boolean isSelected();

    Shape getOutline();

    float getMinHeight();

    float getMinWidth();

    FloatDimension getDefaultSize();

    void setWidth(int width);

    void setHeight(int height);

    boolean isMovePoint(Point p);

    boolean isEditState();

    void setEditState(boolean state);

    void setBorder(Border b);

    void setVisible(boolean b);

    void translateICPoint(Point point);

    void setEditable(boolean b);
}
