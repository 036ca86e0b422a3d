package sb.ui.surface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * The cursors of the surfaces: where a study link cannot go (a no-entry sign), where the pointer is
 * on a keyword (a question mark), where a link can go (an arrow with chain links), and the hand over what can
 * be followed. The signs are drawn into an image of the size the toolkit prefers; without a screen
 * the predefined cursors stand in for them.
 */
public class SurfaceCursor {

    /** Shown where the study link being made cannot go. */
    public static final Cursor INVALID_CURSOR;

    /** Shown over a keyword, whose description is the tool tip. */
    public static final Cursor HELP_CURSOR;

    /** Shown where the study link being made can go. */
    public static final Cursor LINK_CURSOR;

    static {
        if (GraphicsEnvironment.isHeadless()) {
            INVALID_CURSOR = Cursor.getDefaultCursor();
            HELP_CURSOR = Cursor.getDefaultCursor();
            LINK_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        } else {
            INVALID_CURSOR = createInvalidCursor();
            HELP_CURSOR = createHelpCursor();
            LINK_CURSOR = createLinkCursor();
        }
    }

    private SurfaceCursor() {
    }

    /**
     * Shows the hand cursor over the component: what is under it can be followed.
     */
    public static void setHandCursor(Component component) {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private static BufferedImage createImage() {
        Dimension size = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
        int width = Math.max(16, size.width);
        int height = Math.max(16, size.height);
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private static Cursor createInvalidCursor() {
        BufferedImage image = createImage();
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(3f));
        g.setColor(Color.red);
        g.drawOval(2, 2, 15, 15);
        g.drawLine(5, 5, 14, 14);
        g.dispose();
        return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(9, 9), "Invalid");
    }

    private static Cursor createHelpCursor() {
        BufferedImage image = createImage();
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillOval(0, 0, 18, 18);
        g.setColor(Color.black);
        g.drawOval(0, 0, 17, 17);
        g.setFont(new Font("SansSerif", Font.BOLD, 14));
        g.drawString("?", 5, 14);
        g.dispose();
        return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "Help");
    }

    /**
     * An arrow with two chain links beside it.
     */
    private static Cursor createLinkCursor() {
        BufferedImage image = createImage();
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int[] xs = { 0, 0, 4, 7, 9, 6, 10 };
        int[] ys = { 0, 14, 10, 16, 15, 9, 9 };
        g.setColor(Color.white);
        g.fillPolygon(xs, ys, xs.length);
        g.setColor(Color.black);
        g.drawPolygon(xs, ys, xs.length);
        g.setStroke(new BasicStroke(2f));
        g.setColor(Color.blue);
        g.drawRoundRect(10, 12, 9, 5, 5, 5);
        g.drawRoundRect(16, 15, 9, 5, 5, 5);
        g.dispose();
        return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "Link");
    }
}
