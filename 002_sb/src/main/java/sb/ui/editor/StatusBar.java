package sb.ui.editor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import sb.model.Booklet;
import sb.model.Page;
import sb.model.Units;
import sb.ui.Ruler;
import sb.ui.surface.Surface;
import sb.util.bundle.LocaleBundle;

/**
 * The editor's status bar: the number of content pages of the book, whether
 * the book can be edited, and the position of the mouse on the page under it
 * in the booklet's units.
 */
public class StatusBar extends JPanel {

    private final JLabel lblBook = new JLabel();

    private final JLabel lblPages = new JLabel();

    private final JLabel lblPosition = new JLabel();

    public StatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 12, 2));
        setBorder(BorderFactory.createEtchedBorder());
        add(lblBook);
        add(lblPages);
        add(lblPosition);
    }

    /**
     * Shows the number of content pages of the book.
     *
     * @param nrOfPages
     *            the number, or null or empty when no book is shown
     */
    public void setNrOfPages(String nrOfPages) {
        if (nrOfPages == null || nrOfPages.length() == 0) {
            lblPages.setText("");
        } else {
            lblPages.setText(LocaleBundle.loadText("sb.ui.editor.StatusBar.pages") + " " + nrOfPages);
        }
    }

    /**
     * Shows whether the active book can be edited.
     *
     * @param title
     *            the title of the active book, null when no book is shown
     * @param editable
     *            whether the book can be edited
     */
    public void setBook(String title, boolean editable) {
        if (title == null) {
            lblBook.setText("");
        } else {
            String state = LocaleBundle.loadText(editable ? "sb.ui.editor.StatusBar.editable"
                    : "sb.ui.editor.StatusBar.readOnly");
            lblBook.setText(title + " (" + state + ")");
        }
    }

    /**
     * Shows where the mouse is on the page under it, measured from the top
     * left corner of the page, in inches or in centimetres as the booklet
     * is set.
     *
     * @param e
     *            a mouse event on a surface or on a component on it
     */
    public void mouseMoved(MouseEvent e) {
        Component source = (Component) e.getSource();
        Component c = source;
        while (c != null && !(c instanceof Surface)) {
            c = c.getParent();
        }
        if (c == null) {
            lblPosition.setText("");
            return;
        }
        Surface surface = (Surface) c;
        Page page = surface.getPage();
        Point p = SwingUtilities.convertPoint(source, e.getPoint(), c);
        double zoom = surface.getZoomFactor();
        double x = Ruler.pixelToInch(p.x) / zoom;
        double y = Ruler.pixelToInch(p.y) / zoom;
        Booklet booklet = page == null ? null : page.getBooklet();
        Units units = (booklet != null && booklet.isMetric()) ? Units.CM : Units.INCH;
        DecimalFormat format = new DecimalFormat(units.getFormatPattern());
        lblPosition.setText(format.format(Units.INCH.to(units, x)) + " ; " + format.format(Units.INCH.to(units, y)));
    }
}
