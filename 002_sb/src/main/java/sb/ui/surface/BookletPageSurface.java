package sb.ui.surface;

import java.awt.Dimension;
import java.awt.Graphics;

import sb.model.Booklet;
import sb.model.Layout;
import sb.model.Page;
import sb.ui.editor.Editor;

/**
 * One page of a spread on the table top: the west (left) or the east (right) page. It paints the
 * paper and the margins of the booklet (the inside margin lies on the side of the spine).
 */
public class BookletPageSurface extends SwingSurface {

    /** Page layout of new books in the United States: half letter pages, two on a sheet. */
    public static final Layout LAYOUT_US = Layout.LT_P_2;

    /** Page layout of new books elsewhere: half A4 pages, two on a sheet. */
    public static final Layout LAYOUT_UK = Layout.A4_P_2;

    private final TableTopSurface tableTopSurface;

    private SurfaceLinkManager linkManager;

    private boolean marginsVisible = true;

    public BookletPageSurface(Editor editor, TableTopSurface tableTopSurface) {
        super(editor);
        this.tableTopSurface = tableTopSurface;
    }

    public TableTopSurface getTableTopSurface() {
        return tableTopSurface;
    }

    public SurfaceLinkManager getLinkManager() {
        return linkManager;
    }

    public void setLinkManager(SurfaceLinkManager linkManager) {
        this.linkManager = linkManager;
    }

    public boolean isMarginsVisible() {
        return marginsVisible;
    }

    public void setMarginsVisible(boolean marginsVisible) {
        this.marginsVisible = marginsVisible;
        repaint();
    }

    /**
     * @return true for the left page of the spread
     */
    public boolean isWestSurface() {
        return tableTopSurface.getWestBookPageSurface() == this;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(inchToPixel(tableTopSurface.getPageWidth()), inchToPixel(tableTopSurface.getPageHeight()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Page page = getPage();
        Booklet booklet = (page == null) ? null : page.getBooklet();
        if (booklet == null) {
            paintPage(g, false, 0, 0, 0, 0);
        } else if (isWestSurface()) {
            paintPage(g, marginsVisible, booklet.getOutsideMargin(), booklet.getTopMargin(),
                    booklet.getInsideMargin(), booklet.getBottomMargin());
        } else {
            paintPage(g, marginsVisible, booklet.getInsideMargin(), booklet.getTopMargin(),
                    booklet.getOutsideMargin(), booklet.getBottomMargin());
        }
    }
}
