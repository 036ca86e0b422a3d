package sb.ui.editor.patternview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import sb.model.Page;
import sb.ui.Ruler;
import sb.ui.editor.Editor;
import sb.ui.surface.SwingSurface;

/**
 * A page of the book in the pattern view, where the pages lie one below the other with nothing but a rule between
 * them. The items keep their places; the ideas start at {@link #IDEA_INDENT} and run the width of a book page, so
 * that the headings of the book line up down the whole view.
 */
public class PatternViewSurface extends SwingSurface {

    /** Left edge of the ideas in the pattern view, in inches. */
    public static final float IDEA_INDENT = 0.5f;

    public PatternViewSurface(Editor editor) {
        super(editor);
    }

    /**
     * The surface is as high as the page and as wide as the page or its ideas, whichever is wider.
     */
    @Override
    public Dimension getPreferredSize() {
        Page page = getPage();
        // Without a page or a book there is no book page width, so the default size is used.
        if (page == null || page.getBook() == null) {
            return super.getPreferredSize();
        }
        int ideaWidth = Ruler.inchToPixel((float) page.getBook().getBookMetadata().getLayout().getBookPage()
                .getWidth());
        // Example: an 8.5 inch page whose book page is 6 inches wide gives the width of max(8.5,
        // 0.5 + 6) = 8.5 inches.
        int width = Math.max(inchToPixel(page.getWidth()), inchToPixel(IDEA_INDENT) + ideaWidth);
        return new Dimension(width, inchToPixel(page.getHeight()));
    }

    /**
     * Paints white paper with the page's number in the top left corner and a rule at its foot.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The page is painted first; the rule and number are drawn on top of it.
        paintPage(g, false, 0, 0, 0, 0);
        Page page = getPage();
        if (page == null) {
            return;
        }
        g.setColor(Color.gray);
        // The rule is on the last pixel row so it lies inside the component.
        g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
        // Covers get no page number.
        if (!page.getPageType().isCover()) {
            g.setColor(Color.lightGray);
            // The baseline at ascent + 2 puts the number's top about 2 pixels below the top edge,
            // 4 pixels from the left.
            g.drawString(String.valueOf(page.getPageNumber()), 4, g.getFontMetrics().getAscent() + 2);
        }
    }
}
