package sb.editor.comp.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.border.AbstractBorder;

import sb.editor.comp.PageItemComponent;
import sb.model.Thingy;
import sb.ui.surface.Surface;
import sb.util.bundle.LocaleBundle;

/**
 * Base of the borders of the page-item components. The border is drawn by {@link #render} while
 * its component is selected; a selected component also shows its control points (the handles to
 * resize it) and a repeated item shows the repeat icon while the surface shows boundaries.
 */
public abstract class SBBorder extends AbstractBorder {

    /** Size of a control point in pixels. */
    protected static final int CONTROL_POINT_SIZE = 6;

    /** Icon in the corner of an item that is repeated on several pages. */
    protected static final ImageIcon REPEAT_ICON = LocaleBundle.loadImageIcon("icn.repeat");

    /** The component this border belongs to. */
    protected PageItemComponent borderComponent;

    /** Colour of the border line, null for the default. */
    protected Color color;

    protected SBBorder(PageItemComponent borderComponent) {
        this.borderComponent = borderComponent;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (borderComponent.isSelected()) {
            render((Graphics2D) g, new Rectangle(x, y, width, height));
        }
        paintRepeatIcons(g);
        paintControlPoints(g);
    }

    /**
     * Draws the border line into the given bounds.
     */
    protected abstract void render(Graphics2D g2d, Rectangle bounds);

    /**
     * @return the rectangle the border line is drawn on: the outermost pixels of the component, in
     *         component coordinates
     */
    public Rectangle getInnerRectangle() {
        return new Rectangle(0, 0, borderComponent.getWidth() - 1, borderComponent.getHeight() - 1);
    }

    /**
     * @param point a point in component coordinates
     * @return true if the point is on a control point of the selected component
     */
    public boolean isBorderPoint(Point point) {
        if (!borderComponent.isSelected()) {
            return false;
        }
        for (Rectangle r : getControlPoints()) {
            if (r.contains(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the eight control points (corners and middles of the sides), inside the component
     */
    protected Rectangle[] getControlPoints() {
        int w = borderComponent.getWidth();
        int h = borderComponent.getHeight();
        int s = CONTROL_POINT_SIZE;
        int right = Math.max(0, w - s);
        int bottom = Math.max(0, h - s);
        int midX = Math.max(0, (w - s) / 2);
        int midY = Math.max(0, (h - s) / 2);
        return new Rectangle[] {
                new Rectangle(0, 0, s, s), new Rectangle(midX, 0, s, s), new Rectangle(right, 0, s, s),
                new Rectangle(right, midY, s, s), new Rectangle(right, bottom, s, s),
                new Rectangle(midX, bottom, s, s), new Rectangle(0, bottom, s, s), new Rectangle(0, midY, s, s) };
    }

    /**
     * Paints the repeat icon in the top right corner of a repeated item while the surface shows
     * boundaries.
     */
    protected void paintRepeatIcons(Graphics g) {
        if (REPEAT_ICON == null || !(borderComponent.getPageItem() instanceof Thingy)
                || !((Thingy) borderComponent.getPageItem()).isRepeating()) {
            return;
        }
        Surface surface = borderComponent.getSurface();
        if (surface != null && surface.isShowBoundaries()) {
            int x = borderComponent.getWidth() - REPEAT_ICON.getIconWidth() - 2;
            g.drawImage(REPEAT_ICON.getImage(), Math.max(0, x), 2, null);
        }
    }

    /**
     * Paints the control points of a selected component.
     */
    protected void paintControlPoints(Graphics g) {
        if (!borderComponent.isSelected()) {
            return;
        }
        for (Rectangle r : getControlPoints()) {
            g.setColor(Color.white);
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(Color.black);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
    }
}
