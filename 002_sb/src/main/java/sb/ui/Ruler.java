package sb.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import sb.util.FontConverter;

/**
 * A ruler in inches along the top or the left side of the pages, and the conversion between
 * inches (the unit of the model) and screen pixels at {@link FontConverter#DPI}.
 */
public class Ruler extends JComponent {

    public static final int HORIZONTAL = SwingConstants.HORIZONTAL;

    public static final int VERTICAL = SwingConstants.VERTICAL;

    /** Thickness of the ruler in pixels. */
    private static final int SIZE = 18;

    /** Ticks per inch. */
    private static final int TICKS = 8;

    private final int orientation;

    private double zoomFactor = 1;

    /** Pixel position (along the ruler) of the zero inch mark. */
    private int origin;

    /** Pixel position of the mouse, -1 if not known. */
    private int mark = -1;

    public Ruler(int orientation) {
        this.orientation = orientation;
        setOpaque(true);
        setBackground(Color.white);
        setForeground(Color.darkGray);
        setFont(new Font("SansSerif", Font.PLAIN, 9));
    }

    /**
     * @param inches a length in inches
     * @return the length in pixels at zoom 1
     */
    public static int inchToPixel(float inches) {
        return Math.round(inches * FontConverter.DPI);
    }

    /**
     * @param pixels a length in pixels at zoom 1
     * @return the length in inches
     */
    public static float pixelToInch(int pixels) {
        return pixels / (float) FontConverter.DPI;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
        repaint();
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * @param origin the pixel position on this ruler where the page starts (zero inch)
     */
    public void setOrigin(int origin) {
        this.origin = origin;
        repaint();
    }

    public int getOrigin() {
        return origin;
    }

    /**
     * Marks the position of the mouse on the ruler.
     *
     * @param e a mouse event of any component in the same window
     */
    public void mouseMoved(MouseEvent e) {
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
        mark = (orientation == HORIZONTAL) ? p.x : p.y;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return (orientation == HORIZONTAL) ? new Dimension(0, SIZE) : new Dimension(SIZE, 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int length = (orientation == HORIZONTAL) ? getWidth() : getHeight();
        int thickness = (orientation == HORIZONTAL) ? getHeight() : getWidth();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(getForeground());
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        double pixelsPerTick = FontConverter.DPI * zoomFactor / TICKS;
        if (pixelsPerTick <= 0) {
            return;
        }
        int first = (int) Math.floor(-origin / pixelsPerTick);
        int last = (int) Math.ceil((length - origin) / pixelsPerTick);
        for (int tick = first; tick <= last; tick++) {
            int pos = origin + (int) Math.round(tick * pixelsPerTick);
            int tickLength;
            if (tick % TICKS == 0) {
                tickLength = thickness / 2;
                String label = Integer.toString(Math.abs(tick / TICKS));
                if (orientation == HORIZONTAL) {
                    g.drawString(label, pos + 2, fm.getAscent());
                } else {
                    g.drawString(label, 2, pos + fm.getAscent());
                }
            } else if (tick % (TICKS / 2) == 0) {
                tickLength = thickness / 3;
            } else {
                tickLength = thickness / 5;
            }
            if (orientation == HORIZONTAL) {
                g.drawLine(pos, thickness - tickLength, pos, thickness - 1);
            } else {
                g.drawLine(thickness - tickLength, pos, thickness - 1, pos);
            }
        }
        if (mark >= 0) {
            g.setColor(Color.red);
            if (orientation == HORIZONTAL) {
                g.drawLine(mark, 0, mark, thickness - 1);
            } else {
                g.drawLine(0, mark, thickness - 1, mark);
            }
        }
    }
}
