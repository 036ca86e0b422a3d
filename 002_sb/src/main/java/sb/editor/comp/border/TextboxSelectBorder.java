/*
 * Draws text box borders in the editor. A selected box gets an outline in its line style, using
 * the item's foreground or black. An unselected box gets a gray boundary, drawn dashed when it has
 * no colour and a NONE style. That boundary is skipped when boundaries are hidden or the book is
 * published and the box has no border. The inner rectangle gets a one-pixel adjustment on Unix and
 * on Mac.
 */
package sb.editor.comp.border;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import sb.editor.comp.PageItemComponent;
import sb.editor.comp.ShapeRenderer;
import sb.model.LineStyle;
import sb.model.Selnovik;
import sb.util.Platform;

public class TextboxSelectBorder extends AbstractTextboxBorder {
    private boolean usingRestrictedBorder;

    public TextboxSelectBorder(PageItemComponent pic) {
        super(pic);
    }

    @Override
    protected void render(Graphics2D g2d, Rectangle rect) {

        // The colour field is refreshed from the component on every render, and both branches read
        // it.
        color = getPageItemComponent().getForeground();

        PageItemComponent pic = getPageItemComponent();
        if(!pic.isSelected()) {
            renderUnselected(g2d, rect);
            return;
        }

        LineStyle renderLineStyle = getLineStyle();
        usingRestrictedBorder = false;

        Color fg = (color == null ? Color.black : color);

        Rectangle2D shape = new Rectangle2D.Float();

        // shrink by one pixel on unix systems
        Rectangle innerRectangle = getInnerRectangle();
        // On Unix the rectangle loses one pixel of width and height before drawing.
        if(Platform.isUnix())
            innerRectangle.setSize(innerRectangle.width - 1, innerRectangle.height - 1);
        shape.setRect(innerRectangle);

        new ShapeRenderer(shape, g2d).draw(renderLineStyle, pic.getZoomFactor(), fg, false);
    }

    protected void renderUnselected(Graphics2D g2d, Rectangle bounds) {
        // Boundaries count as off when the book is published or the surface hides them.
        boolean boundariesOff = isPublished() || !isShowBoundaries();

        // Nothing to draw when boundaries are hidden and the box has no border.
        if(boundariesOff && getPageItemComponent().getForeground() == null &&
                (getLineStyle() == null || getLineStyle().equals(LineStyle.NONE)))
            return;

        // Gray is set on the graphics before the renderer takes over.
        g2d.setColor(Color.gray);

        LineStyle renderLineStyle = getLineStyle();

        PageItemComponent pic = getPageItemComponent();
        Color fg = (color == null ? Color.gray : color);

        Rectangle2D shape = new Rectangle2D.Float();

        Rectangle innerRectangle = getInnerRectangle();
        // On Mac the rectangle moves down one pixel and loses one of height, so its bottom edge
        // stays in place.
        if(Platform.isMac()) {
            innerRectangle.setLocation(innerRectangle.x, innerRectangle.y + 1);
            innerRectangle.setSize(innerRectangle.width, innerRectangle.height - 1);
        }
        shape.setRect(innerRectangle);

        // Dashed only when there is no colour and the style is exactly LineStyle.NONE, compared by
        // reference.
        boolean dash = (color == null && renderLineStyle == LineStyle.NONE);

        new ShapeRenderer(shape, g2d).draw(pic.getLineStyle(), pic.getZoomFactor(), fg, dash);
    }

    private boolean isPublished() {
        Selnovik selnovik = getPageItemComponent().getPageItem().getBook();
        return selnovik != null && selnovik.isPublished();
    }

    public boolean isShowBoundaries() {
        return (getPageItemComponent().getSurface().isShowBoundaries());
    }

    public boolean isUsingRestrictedBorder() {
        return usingRestrictedBorder;
    }
}
