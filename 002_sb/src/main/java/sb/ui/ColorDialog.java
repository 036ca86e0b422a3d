/*
 * Builds an undecorated, non-modal palette of swatches, five per row, with a "None" and a "More
 * Colours..." button below. A swatch click or "None" hides the palette and then passes the colour,
 * or null, to the listener. "More Colours..." also hides it first, then opens the modal colour
 * chooser and passes on only a colour the user actually picked. Each swatch gets a
 * DialogFocusListener tied to this dialog.
 */
package sb.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import sb.ui.action.DialogFocusListener;
import sb.util.bundle.LocaleBundle;
import sb.widget.ColorStripeIcon;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

/**
 * A drop-down palette of colours: a click on a colour tells the listener and closes the palette;
 * "None" chooses no colour, "More Colours..." opens the full colour chooser. The palette closes
 * when the user turns to something else.
 */
public class ColorDialog extends SDialog {

    /**
     * Told the colour the user chose, null for none.
     */
    public interface Listener {
        void colorChosen(Color color);
    }

    /** The colours of the palette, row by row. */
    private static final Color[] COLORS = { Color.black, new Color(0x404040), Color.gray, Color.lightGray, Color.white,
            new Color(0x800000), Color.red, Color.orange, Color.yellow, new Color(0xffffcc), new Color(0x006400),
            Color.green, new Color(0x008080), Color.cyan, new Color(0xccffff), new Color(0x000080), Color.blue,
            new Color(0x800080), Color.magenta, Color.pink };

    /**
     * Width and height in pixels of each swatch button.
     */
    private static final int SWATCH = 18;

    private final Listener listener;

    private final String titleKey;

    /**
     * @param titleKey key of the palette's title (shown by the full colour chooser)
     */
    public ColorDialog(Frame owner, String titleKey, Listener listener) {
        super(owner, titleKey, false);
        this.titleKey = titleKey;
        this.listener = listener;
        setUndecorated(true);
        // Zero rows with five columns lets the grid add rows as needed, so the twenty colours fill
        // four rows.
        JPanel swatches = new JPanel(new GridLayout(0, 5, 2, 2));
        for (final Color color : COLORS) {
            // The override fills the whole icon area with the swatch colour instead of using the
            // inherited painting.
            JButton swatch = new JButton(new ColorStripeIcon(null, color) {
                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    g.setColor(color);
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                }
            });
            swatch.setBorder(BorderFactory.createLineBorder(Color.darkGray));
            swatch.setPreferredSize(new Dimension(SWATCH, SWATCH));
            // Masking drops the alpha byte, and Integer.toHexString does not pad leading zeros. So
            // black shows "#0" and 0x006400 shows "#6400".
            swatch.setToolTipText("#" + Integer.toHexString(color.getRGB() & 0xffffff));
            swatch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose(color);
                }
            });
            swatch.addFocusListener(new DialogFocusListener(this));
            swatches.add(swatch);
        }
        JButton none = WidgetManager.getButton("sb.ui.ColorDialog.none");
        none.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose(null);
            }
        });
        JButton more = WidgetManager.getButton("sb.ui.ColorDialog.more");
        more.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseMore();
            }
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1, 2, 2));
        buttons.add(none);
        buttons.add(more);
        JPanel content = new JPanel(new BorderLayout(4, 4));
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        content.add(swatches, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        installDefaultActions();
        // Sizes the window to fit the 18 by 18 swatches and the two buttons.
        pack();
    }

    private void choose(Color color) {
        // Hiding before telling the listener means the palette is already gone when the listener
        // reacts, for example by opening another window.
        setVisible(false);
        listener.colorChosen(color);
    }

    private void chooseMore() {
        setVisible(false);
        // The chooser starts at black and returns null on cancel. In that case the listener is not
        // called at all, unlike "None", which passes null. The title key is looked up through
        // LocaleBundle here, while the constructor hands the raw key to the superclass.
        Color color = JColorChooser.showDialog(getOwner(), LocaleBundle.getText(titleKey), Color.black);
        if (color != null) {
            listener.colorChosen(color);
        }
    }
}
