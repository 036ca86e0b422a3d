/*
 * Paints an 11-by-11 triangle pixel by pixel in three look-and-feel colours that the constructor
 * fixes once from the raised and pressed flags; nothing changes afterwards. paintIcon only picks
 * one of two private routines by direction. Both build the slope from bands two pixels high: a
 * two-pixel left edge in edge1, an inner fill and a two-pixel right edge in edge2. The two edge
 * colours thus give the bevel its light and dark sides.
 */
package sb.widget.tablesort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A small bevelled triangle pointing up or down, drawn in the colours of the
 * look and feel; shows the sort direction in a column header.
 */
public class BevelArrowIcon implements Icon {

    /** Direction: the arrow points up. */
    public static final int UP = 0;

    /** Direction: the arrow points down. */
    public static final int DOWN = 1;

    private static final int SIZE = 11;

    /**
     * Only DOWN gives a downward arrow; any other value paints the upward one.
     */
    private final int direction;

    private final Color edge1;

    private final Color edge2;

    private final Color fill;

    /**
     * @param direction
     *            {@link #UP} or {@link #DOWN}
     * @param isRaisedView
     *            whether the arrow looks raised rather than sunken
     * @param isPressedView
     *            whether the arrow is drawn pressed
     */
    public BevelArrowIcon(int direction, boolean isRaisedView, boolean isPressedView) {
        this.direction = direction;
        // Raised puts the lighter colour in edge1 (left and top) and the darker in edge2, and
        // sunken swaps them; pressed uses the stronger highlight and dark shadow, with the darker
        // control shadow as fill.
        if (isRaisedView) {
            if (isPressedView) {
                edge1 = UIManager.getColor("controlLtHighlight");
                edge2 = UIManager.getColor("controlDkShadow");
                fill = UIManager.getColor("controlShadow");
            } else {
                edge1 = UIManager.getColor("controlHighlight");
                edge2 = UIManager.getColor("controlShadow");
                fill = UIManager.getColor("control");
            }
        } else {
            if (isPressedView) {
                edge1 = UIManager.getColor("controlDkShadow");
                edge2 = UIManager.getColor("controlLtHighlight");
                fill = UIManager.getColor("controlShadow");
            } else {
                edge1 = UIManager.getColor("controlShadow");
                edge2 = UIManager.getColor("controlHighlight");
                fill = UIManager.getColor("control");
            }
        }
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (direction == DOWN) {
            drawDownArrow(g, x, y);
        } else {
            drawUpArrow(g, x, y);
        }
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }

    private void drawDownArrow(Graphics g, int xo, int yo) {
        g.setColor(edge1);
        g.drawLine(xo, yo, xo + SIZE - 1, yo);
        g.drawLine(xo, yo + 1, xo + SIZE - 3, yo + 1);
        g.setColor(edge2);
        g.drawLine(xo + SIZE - 2, yo + 1, xo + SIZE - 1, yo + 1);
        // Bands start at column 1 with fill width dx = 5 and shrink by two: rows 2-3, 4-5, 6-7 and
        // 8-9 get dx 5, 3, 1 and -1.
        int x = xo + 1;
        int y = yo + 2;
        int dx = SIZE - 6;
        while (y + 1 < yo + SIZE) {
            g.setColor(edge1);
            g.drawLine(x, y, x + 1, y);
            g.drawLine(x, y + 1, x + 1, y + 1);
            // With dx = -1 in the last band no fill is drawn, and the right edge starts on the
            // left edge's second column, so edge2 covers that pixel.
            if (0 < dx) {
                g.setColor(fill);
                g.drawLine(x + 2, y, x + 1 + dx, y);
                g.drawLine(x + 2, y + 1, x + 1 + dx, y + 1);
            }
            g.setColor(edge2);
            g.drawLine(x + dx + 2, y, x + dx + 3, y);
            g.drawLine(x + dx + 2, y + 1, x + dx + 3, y + 1);
            x += 1;
            y += 2;
            dx -= 2;
        }
        g.setColor(edge1);
        // A single tip pixel at column 5 of row 10, the row the loop stops before.
        g.drawLine(xo + SIZE / 2, yo + SIZE - 1, xo + SIZE / 2, yo + SIZE - 1);
    }

    private void drawUpArrow(Graphics g, int xo, int yo) {
        g.setColor(edge1);
        int x = xo + SIZE / 2;
        g.drawLine(x, yo, x, yo);
        x--;
        int y = yo + 1;
        int dx = 0;
        // Runs for rows starting at 1, 3, 5 and 7 with dx 0, 2, 4 and 6, so the widest band (rows
        // 7-8) spans columns 1 to 10.
        while (y + 3 < yo + SIZE) {
            g.setColor(edge1);
            g.drawLine(x, y, x + 1, y);
            g.drawLine(x, y + 1, x + 1, y + 1);
            if (0 < dx) {
                g.setColor(fill);
                g.drawLine(x + 2, y, x + 1 + dx, y);
                g.drawLine(x + 2, y + 1, x + 1 + dx, y + 1);
            }
            g.setColor(edge2);
            g.drawLine(x + dx + 2, y, x + dx + 3, y);
            g.drawLine(x + dx + 2, y + 1, x + dx + 3, y + 1);
            x -= 1;
            y += 2;
            dx += 2;
        }
        g.setColor(edge1);
        // Extends the left edge to column 0 on row 8; rows 9 and 10 in edge2 then close the base.
        g.drawLine(xo, yo + SIZE - 3, xo + 1, yo + SIZE - 3);
        g.setColor(edge2);
        g.drawLine(xo + 2, yo + SIZE - 2, xo + SIZE - 1, yo + SIZE - 2);
        g.drawLine(xo, yo + SIZE - 1, xo + SIZE, yo + SIZE - 1);
    }
}
