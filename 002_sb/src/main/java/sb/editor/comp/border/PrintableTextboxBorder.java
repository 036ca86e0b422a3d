/*
 * Draws text box outlines for printable surfaces, only when a colour is set or the line style is
 * visible. Each side gets an inset equal to the zoomed line width, and repeat icons and control
 * points are suppressed by empty overrides.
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
import sb.model.Selnovik;

public class PrintableTextboxBorder extends StyledSelectBorder {
    public PrintableTextboxBorder(PageItemComponent pic) {
        super(pic);
    }

    @Override
    protected void render(Graphics2D g2d, Rectangle bounds) {

        Selnovik selnovik = getPageItemComponent().getPageItem().getBook();
        // Published book with neither colour nor line style: nothing is drawn.
        if (selnovik != null && selnovik.isPublished() && color == null && getLineStyle() == null)
            return;

        // Bounds come from the border component's size, not from the rectangle passed in.
        Rectangle rbounds = new Rectangle(0, 0, borderComponent.getWidth(), borderComponent.getHeight());

        // don't draw border for boxes with line style of NONE and no foreground color
        if (color != null || (getLineStyle() != null && !getLineStyle().equals(LineStyle.NONE))) {
            Rectangle adjBounds = new Rectangle(rbounds);
            // Shrinking by one keeps the right and bottom strokes inside the component: a 100 by
            // 40 box is outlined from 0 to 99 and 0 to 39.
            adjBounds.width--;
            adjBounds.height--;
            // fall back to gray when no color is set
            Color fg = color == null ? Color.gray : color;
            Rectangle2D shape = new Rectangle2D.Float();
            shape.setRect(adjBounds);
            PageItemComponent pic = getPageItemComponent();
            new ShapeRenderer(shape, g2d).draw(getLineStyle(), pic.getZoomFactor(), fg, false);
        }
    }

    /**
     * Repeat icons are not painted.
     *
     * @param g graphics
     */
    protected void paintRepeatIcons(Graphics g) {}

    protected void paintControlPoints(Graphics g) {}


	@Override
    public Insets getBorderInsets(Component c) {
        // With no component attached yet, no space is reserved.
        if(borderComponent == null)
            return new Insets(0, 0, 0, 0);
        
		PageItemComponent comp = getPageItemComponent();
		double zoom = comp.getZoomFactor();
		int lineSize = 0;
		if(getLineStyle() != null)
			lineSize = (int)Math.ceil(getLineStyle().getSize() * zoom);
		Insets insets = new Insets(0, 0, 0, 0);
		insets.bottom = lineSize;
		insets.left = lineSize;
		insets.top = lineSize;
		insets.right = lineSize;

		return insets;
	}

    protected void paintControlPoints(Component c, int x, int y, int w, int h) {
    }
}
