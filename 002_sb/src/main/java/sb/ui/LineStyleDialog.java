package sb.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import sb.editor.comp.border.LineRenderer;
import sb.model.LineStyle;
import sb.ui.action.DialogFocusListener;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;

/**
 * A drop-down list of the line styles, each shown as a sample line with its name. Clicking a style
 * (or pressing Enter on it) tells the listener and closes the list; it also closes when the user
 * turns to something else.
 */
public class LineStyleDialog extends SDialog {

    /**
     * Told the style the user chose.
     */
    public interface Listener {
        void lineStyleChosen(LineStyle style);
    }

    private static final int SAMPLE_WIDTH = 60;

    private final Listener listener;

    private final JList list = new JList(LineStyle.values());

    public LineStyleDialog(Frame owner, Listener listener) {
        super(owner, "sb.ui.LineStyleDialog", false);
        this.listener = listener;
        setUndecorated(true);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new SampleRenderer());
        list.setVisibleRowCount(LineStyle.values().length);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                choose();
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    choose();
                }
            }
        });
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createLineBorder(Color.gray));
        getContentPane().add(scroll, BorderLayout.CENTER);
        list.addFocusListener(new DialogFocusListener(this));
        pack();
    }

    /**
     * @return true while the list is shown
     */
    public boolean isDialogShown() {
        return isVisible();
    }

    /**
     * Marks the style of the selection in the list (null: none).
     */
    public void setLineStyle(LineStyle style) {
        if (style == null) {
            list.clearSelection();
        } else {
            list.setSelectedValue(style, true);
        }
    }

    /**
     * @return the style marked in the list, null if none
     */
    public LineStyle getLineStyle() {
        return (LineStyle) list.getSelectedValue();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            list.requestFocusInWindow();
        }
    }

    private void choose() {
        LineStyle style = getLineStyle();
        setVisible(false);
        if (style != null) {
            listener.lineStyleChosen(style);
        }
    }

    /**
     * @return the name of a line style in the user's language
     */
    public static String styleName(LineStyle style) {
        return LocaleBundle.getText("sb.ui.LineStyleDialog." + style.name());
    }

    /**
     * Shows a style as a sample line followed by its name.
     */
    private static class SampleRenderer extends DefaultListCellRenderer {
        private LineStyle style;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
                boolean focus) {
            style = (LineStyle) value;
            JLabel label = (JLabel) super.getListCellRendererComponent(list, styleName(style), index, selected, focus);
            label.setBorder(BorderFactory.createEmptyBorder(4, SAMPLE_WIDTH + 10, 4, 4));
            return label;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(size.width, Math.max(size.height, 22));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (style == null || style == LineStyle.NONE) {
                return;
            }
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int y = getHeight() / 2;
            new LineRenderer(new Line2D.Float(5, y, SAMPLE_WIDTH, y), g2).draw(style, 1f, getForeground(), false);
            g2.dispose();
        }
    }
}
