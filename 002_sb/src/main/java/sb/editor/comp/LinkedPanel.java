package sb.editor.comp;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

import sb.ui.surface.Surface;
import sb.ui.text.view.Chain;
import sb.ui.textbox.Textbox;

/**
 * Shows the section of a chain's text that belongs to a text box while another box of the chain
 * holds the chain's text pane. It fills the box's viewport.
 */
public class LinkedPanel extends JPanel implements Scrollable {

    private final Textbox textbox;

    public LinkedPanel(Textbox textbox) {
        this.textbox = textbox;
        setOpaque(false);
        addMouseListener(new PageItemComponentListener());
    }

    public Textbox getTextbox() {
        return textbox;
    }

    public Surface getSurface() {
        return textbox.getSurface();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Chain chain = textbox.getChain();
        if (chain == null || chain.getIndex(textbox) < 0) {
            return;
        }
        ChainEditorPane pane = chain.getEditorPane();
        int section = chain.getIndex(textbox);
        int previous = pane.getVisibleSection();
        Graphics g2 = g.create();
        try {
            g2.translate(0, -textbox.getSectionTop());
            pane.setVisibleSection(section);
            pane.paint(g2);
        } finally {
            pane.setVisibleSection(previous);
            g2.dispose();
        }
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return visibleRect.height;
    }

    /** The panel is as wide as the viewport. */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    /** The panel is as high as the viewport. */
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }
}
