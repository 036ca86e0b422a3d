package sb.ui.surface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import sb.model.Booklet;
import sb.model.Page;
import sb.ui.editor.Editor;

/**
 * The desk a booklet lies on, opened at a spread: a west and an east {@link BookletPageSurface},
 * each in a holder panel, centred on the motif background. The table top has a page of its own for
 * the items the user puts beside the book; they lie over the pages.
 */
public class TableTopSurface extends SwingSurface implements Scrollable {

    /** Layer of the page holders, behind the items of the table top. */
    private static final Integer PAGE_LAYER = FRAME_CONTENT_LAYER;

    private final BookletPageSurface westSurface;

    private final BookletPageSurface eastSurface;

    private final JPanel westHolder = new JPanel(new BorderLayout());

    private final JPanel eastHolder = new JPanel(new BorderLayout());

    private Booklet booklet;

    private MotifDecoration motif = new MotifDecoration(MotifDecoration.getMotifName());

    /** Size of the area the book needs, in inches; 0 while not known. */
    private float bookWidth;

    private float bookHeight;

    /**
     * @param editor the editor, null to render without one
     * @param page the table top's own page
     */
    public TableTopSurface(Editor editor, Page page) {
        super(editor);
        setPage(page);
        westSurface = new BookletPageSurface(editor, this);
        eastSurface = new BookletPageSurface(editor, this);
        westHolder.setOpaque(false);
        eastHolder.setOpaque(false);
        westHolder.add(westSurface, BorderLayout.CENTER);
        eastHolder.add(eastSurface, BorderLayout.CENTER);
        add(westHolder, PAGE_LAYER);
        add(eastHolder, PAGE_LAYER);
    }

    public BookletPageSurface getWestBookPageSurface() {
        return westSurface;
    }

    public BookletPageSurface getEastBookPageSurface() {
        return eastSurface;
    }

    /**
     * @return the other page of the spread, null if the surface is not a page of this table top
     */
    public BookletPageSurface getOpposingSurface(BookletPageSurface surface) {
        if (surface == westSurface) {
            return eastSurface;
        } else if (surface == eastSurface) {
            return westSurface;
        }
        return null;
    }

    public Booklet getBooklet() {
        return booklet;
    }

    /**
     * Lays the booklet on the table top; its pages are set by the renderer.
     */
    public void setBooklet(Booklet booklet) {
        this.booklet = booklet;
        revalidate();
        repaint();
    }

    /**
     * @return width of a page of the booklet in inches, 0 without a booklet
     */
    public float getPageWidth() {
        return (booklet == null) ? 0f : (float) (booklet.getWidthInInches() / 2);
    }

    /**
     * @return height of a page of the booklet in inches, 0 without a booklet
     */
    public float getPageHeight() {
        return (booklet == null) ? 0f : (float) booklet.getHeightInInches();
    }

    @Override
    public void setZoomFactor(double zoomFactor) {
        westSurface.setZoomFactor(zoomFactor);
        eastSurface.setZoomFactor(zoomFactor);
        super.setZoomFactor(zoomFactor);
        doLayout();
    }

    @Override
    public void setShowBoundaries(boolean showBoundaries) {
        westSurface.setShowBoundaries(showBoundaries);
        eastSurface.setShowBoundaries(showBoundaries);
        super.setShowBoundaries(showBoundaries);
    }

    /**
     * Shows the table top with the given motif.
     *
     * @param motifName name of the motif, the default motif for an unknown name
     */
    public void reloadAndRepaintMotif(String motifName) {
        motif = new MotifDecoration(motifName);
        repaint();
    }

    public MotifDecoration getMotif() {
        return motif;
    }

    /**
     * Makes the table top as large as the given area (in inches) at the current zoom factor.
     */
    public void fitBookSize(float width, float height) {
        bookWidth = width;
        bookHeight = height;
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet() || bookWidth <= 0) {
            return super.getPreferredSize();
        }
        return new Dimension(inchToPixel(bookWidth), inchToPixel(bookHeight));
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return Math.max(1, inchToPixel(0.25));
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
    }

    /** In a wider viewport the table top fills it, the book in the middle. */
    public boolean getScrollableTracksViewportWidth() {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    /** In a higher viewport the table top fills it, the book in the middle. */
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }

    /**
     * Places the two pages side by side in the middle of the table top; a side without a page (before
     * the front cover, after the back cover) stays empty.
     */
    @Override
    public void doLayout() {
        int pageWidth = inchToPixel(getPageWidth());
        int pageHeight = inchToPixel(getPageHeight());
        int x = (getWidth() - 2 * pageWidth) / 2;
        int y = (getHeight() - pageHeight) / 2;
        westHolder.setBounds(x, y, pageWidth, pageHeight);
        eastHolder.setBounds(x + pageWidth, y, pageWidth, pageHeight);
        westHolder.setVisible(westSurface.getPage() != null);
        eastHolder.setVisible(eastSurface.getPage() != null);
        westHolder.doLayout();
        eastHolder.doLayout();
    }

    @Override
    protected void paintComponent(Graphics g) {
        motif.paint(g, getWidth(), getHeight());
    }
}
