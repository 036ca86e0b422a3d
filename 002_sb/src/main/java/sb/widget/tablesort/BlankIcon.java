package sb.widget.tablesort;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty icon of the size of a {@link BevelArrowIcon}; keeps the header
 * texts of unsorted columns aligned with the sorted ones.
 */
public class BlankIcon implements Icon {

    private static final int SIZE = 11;

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
