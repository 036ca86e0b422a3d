package sb.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import sb.util.bundle.LocaleBundle;

/**
 * An icon showing a text, turned for a vertical tab title.
 */
public class VTextIcon implements Icon {

    /** The text is not turned. */
    public static final int ROTATE_NONE = 0x01;

    /** The text is turned a quarter to the left: it reads from bottom to top. */
    public static final int ROTATE_LEFT = 0x02;

    /** The text is turned a quarter to the right: it reads from top to bottom. */
    public static final int ROTATE_RIGHT = 0x04;

    private static final int PAD = 2;

    private final JComponent component;

    private final int rotation;

    private String label;

    private int style = Font.PLAIN;

    private Font font;

    private int textWidth;

    private int ascent;

    private int descent;

    /**
     * @param component
     *            the component whose font the text uses (the tab's content)
     * @param rotation
     *            {@link #ROTATE_NONE}, {@link #ROTATE_LEFT} or
     *            {@link #ROTATE_RIGHT}
     * @param key
     *            message key of the text
     */
    public VTextIcon(JComponent component, int rotation, String key) {
        if (rotation != ROTATE_NONE && rotation != ROTATE_LEFT && rotation != ROTATE_RIGHT) {
            throw new IllegalArgumentException("rotation " + rotation);
        }
        this.component = component;
        this.rotation = rotation;
        this.label = LocaleBundle.loadText(key);
        measure();
    }

    /**
     * @return the text shown
     */
    public String getText() {
        return label;
    }

    /**
     * Changes the text shown.
     */
    public void setLabel(String label) {
        this.label = label;
        measure();
    }

    /**
     * Sets the font style of the text ({@link Font#PLAIN}, {@link Font#BOLD}
     * ...).
     */
    public void setStyle(int style) {
        if (this.style == style) {
            return;
        }
        this.style = style;
        measure();
        Container parent = component.getParent();
        if (parent instanceof JComponent) {
            ((JComponent) parent).revalidate();
            parent.repaint();
        }
    }

    private void measure() {
        font = component.getFont().deriveFont(style);
        FontMetrics fm = component.getFontMetrics(font);
        textWidth = fm.stringWidth(label);
        ascent = fm.getAscent();
        descent = fm.getDescent();
    }

    public int getIconWidth() {
        if (rotation == ROTATE_NONE) {
            return textWidth + 2 * PAD;
        }
        return ascent + descent;
    }

    public int getIconHeight() {
        if (rotation == ROTATE_NONE) {
            return ascent + descent;
        }
        return textWidth + 2 * PAD;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(font);
            g2.setColor(getColor(c));
            if (rotation == ROTATE_RIGHT) {
                g2.translate(x, y);
                g2.rotate(Math.PI / 2);
                g2.drawString(label, PAD, -descent);
            } else if (rotation == ROTATE_LEFT) {
                g2.translate(x, y + getIconHeight());
                g2.rotate(-Math.PI / 2);
                g2.drawString(label, PAD, ascent);
            } else {
                g2.drawString(label, x + PAD, y + ascent);
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * The text is grey when its tab is disabled.
     */
    private Color getColor(Component c) {
        if (c instanceof JTabbedPane) {
            JTabbedPane tabbedPane = (JTabbedPane) c;
            int index = tabbedPane.indexOfComponent(component);
            if (index >= 0 && !tabbedPane.isEnabledAt(index)) {
                Color disabled = UIManager.getColor("Label.disabledForeground");
                if (disabled != null) {
                    return disabled;
                }
            }
        }
        return c.getForeground();
    }
}
