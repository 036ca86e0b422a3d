package sb.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The icon of a colour button: a picture with a stripe of the button's colour along its bottom
 * (text colour, highlight, line and fill colour). Without a colour the stripe is only outlined.
 */
public class ColorStripeIcon implements Icon {

    /** Height of the stripe in pixels. */
    private static final int STRIPE = 4;

    private static final int DEFAULT_SIZE = 16;

    private final Icon icon;

    private Color color;

    /**
     * @param icon the picture above the stripe, null for the stripe alone
     * @param color the colour, null for none
     */
    public ColorStripeIcon(Icon icon, Color color) {
        this.icon = icon;
        this.color = color;
    }

    /**
     * @return the colour of the stripe, null for none
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getIconWidth() {
        return (icon == null || icon.getIconWidth() <= 0) ? DEFAULT_SIZE : icon.getIconWidth();
    }

    public int getIconHeight() {
        return (icon == null || icon.getIconHeight() <= 0) ? DEFAULT_SIZE : icon.getIconHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
        int top = y + getIconHeight() - STRIPE;
        if (color != null) {
            g.setColor(color);
            g.fillRect(x, top, getIconWidth(), STRIPE);
        } else {
            g.setColor(Color.gray);
            g.drawRect(x, top, getIconWidth() - 1, STRIPE - 1);
        }
    }
}
