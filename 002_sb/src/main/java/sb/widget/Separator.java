package sb.widget;

import javax.swing.JSeparator;

/**
 * A separator line of the program's widgets.
 */
public class Separator extends JSeparator {

    /**
     * @param orientation
     *            {@link javax.swing.SwingConstants#HORIZONTAL} or
     *            {@link javax.swing.SwingConstants#VERTICAL}
     */
    public Separator(int orientation) {
        super(orientation);
    }
}
