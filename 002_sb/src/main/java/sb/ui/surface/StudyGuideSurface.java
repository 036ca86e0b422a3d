package sb.ui.surface;

import java.awt.Dimension;
import java.awt.Graphics;

import sb.model.Booklet;
import sb.model.Page;
import sb.ui.editor.Editor;

/**
 * A single study guide page, shown one at a time beside the book when the study guide is not shown
 * as spreads. Its outside margin lies on both sides.
 */
public class StudyGuideSurface extends SwingSurface {

    private boolean marginsVisible = true;

    public StudyGuideSurface(Editor editor) {
        super(editor);
    }

    public boolean isMarginsVisible() {
        return marginsVisible;
    }

    public void setMarginsVisible(boolean marginsVisible) {
        this.marginsVisible = marginsVisible;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Page page = getPage();
        if (page == null || page.getBooklet() == null) {
            return super.getPreferredSize();
        }
        return new Dimension(inchToPixel(page.getWidth()), inchToPixel(page.getHeight()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Page page = getPage();
        Booklet booklet = (page == null) ? null : page.getBooklet();
        if (booklet == null) {
            paintPage(g, false, 0, 0, 0, 0);
        } else {
            paintPage(g, marginsVisible, booklet.getOutsideMargin(), booklet.getTopMargin(),
                    booklet.getOutsideMargin(), booklet.getBottomMargin());
        }
    }
}
