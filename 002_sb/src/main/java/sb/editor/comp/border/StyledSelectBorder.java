/*
 * Border that draws the component's line style in its foreground color around the inner rectangle,
 * using ShapeRenderer. Its insets are the style's line size times zoom, rounded up; a null line
 * style gives zero insets. Painting here ignores the bounds passed in and uses the inner rectangle
 * from the base border.
 */
package sb.editor.comp.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import sb.editor.comp.PageItemComponent;
import sb.editor.comp.ShapeRenderer;
import sb.model.LineStyle;
import sb.ui.textbox.TextboxScrollPane;

/**
 * The border for styled components.
 */
public class StyledSelectBorder extends SBBorder {
    protected static final LineStyle RESTRICT_STYLE = LineStyle.THREE_POINT;

    public StyledSelectBorder(PageItemComponent pic) {
        super(pic);
    }

    public PageItemComponent getPageItemComponent() {
        return (PageItemComponent) borderComponent;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        render((Graphics2D) g, new Rectangle(x, y, w, h));
    }

    protected void render(Graphics2D g2d, Rectangle bounds) {
        PageItemComponent pic = getPageItemComponent();
        drawBorder(g2d, pic.getLineStyle(), pic.getForeground());
    }

    public LineStyle getLineStyle() {
        return getPageItemComponent().getLineStyle();
    }

    /**
     * Insets scale with the line size and the current zoom.
     */
    @Override
    public Insets getBorderInsets(Component c) {
        // Zoom comes from the component itself, or from its textbox for a textbox scroll pane; any
        // other component uses 1. Size 3 at zoom 1.5 gives ceil(4.5) = 5 on every side.
        double zoom = 1.0;
        if(c instanceof PageItemComponent) {
            zoom = ((PageItemComponent) c).getZoomFactor();
        } else if((Object) c instanceof TextboxScrollPane) {
            zoom = ((TextboxScrollPane) (Object) c).getTextbox().getZoomFactor();
        }
        int borderInset = (getLineStyle() == null ? 0 : (int) Math.ceil(getLineStyle().getSize() * zoom));
        return new Insets(borderInset, borderInset, borderInset, borderInset);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Unlike the one-argument overload, this needs a PageItemComponent and raises zoom below 1
        // to 1, so a zoomed-out component keeps the full line size. It also fills the caller's
        // Insets instead of allocating new ones.
        double zoom = ((PageItemComponent) c).getZoomFactor();
        if(zoom < 1.0)
            zoom = 1.0;
        int lineSize = getLineStyle() == null ? 0 : (int) Math.ceil(getLineStyle().getSize() * zoom);
        insets.bottom = lineSize;
        insets.left = lineSize;
        insets.top = lineSize;
        insets.right = lineSize;
        return insets;
    }

    protected void drawBorder(Graphics2D g2d, LineStyle style, Color lineColor) {
        Rectangle2D shape = new Rectangle2D.Float();
        shape.setRect(getInnerRectangle());
        // The line is drawn with the component's zoom as is, without the clamp to 1 that the
        // insets use.
        new ShapeRenderer(shape, g2d).draw(style, getPageItemComponent().getZoomFactor(), lineColor, false);
    }
}
