/*
 * Draws line shapes for ShapeRenderer's style hooks. Each hook sets a stroke whose width scales
 * with zoom, then calls drawLine once for each parallel stroke. drawLine shifts the line
 * perpendicular to itself, pulls in its ends, and rounds the end points. Lines have no fill.
 */
package sb.editor.comp.border;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;

import sb.editor.comp.ShapeRenderer;
import sb.model.LineStyle;
import sb.widget.SLine2D;

/**
 * Line specific shape rendering. Lines are drawn as one or more stroked lines
 * and the fill is ignored.
 */
public class LineRenderer extends ShapeRenderer {

    @Override
    protected void renderNoDecoration(LineStyle style) {
        // Butt caps keep the ends at the end points. The width is the style size times zoom, e.g.
        // size 2 at zoom 1.5 gives 3.
        g2d.setStroke(new BasicStroke(style.getSize() * zoom, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.5f));
        drawLine(0);
    }

    @Override
    protected void renderDashed(LineStyle style) {
        BasicStroke stroke = getStroke(style.getSize() * zoom, zoom, true);
        g2d.setStroke(stroke);
        drawLine(0);
    }

    public LineRenderer(Shape shape, Graphics2D g2d) {
        super(shape, g2d);
    }

    @Override
    protected void renderSixPointMulti() {

        // Thin strokes one point wide sit 3 points to either side, with a 2-point stroke on the
        // centre line.
        g2d.setStroke(new BasicStroke(zoom));
        drawLine(3);
        drawLine(-3);
        g2d.setStroke(new BasicStroke(2 * zoom));
        drawLine(0);
    }

    /**
     * Draws the line shifted perpendicular to itself by the given offset.
     *
     * @param offset offset in points, before zooming
     */
    private void drawLine(float offset) {
        Line2D line = (Line2D) shape;
        float zoomedOffset = offset * zoom;

        double width = Math.abs(line.getX2() - line.getX1());
        double height = Math.abs(line.getY2() - line.getY1());

        // For a horizontal line, height is 0, so width/height is infinite and atan gives pi/2. The
        // perpendicular angle is then 0 and all the offset goes to y: offset 3 at zoom 2 gives
        // yoffset 6 and xoffset 0.
        double radians = Math.atan(width / height);
        double perpendicular = (Math.PI / 2) - radians;

        float xoffset = (float) (zoomedOffset * Math.sin(perpendicular));
        float yoffset = (float) (zoomedOffset * Math.cos(perpendicular));
        // The ends are pulled in by a third of the current stroke width, at least 1; a stroke 4
        // wide gives about 1.33.
        double inset = Math.max(((BasicStroke) g2d.getStroke()).getLineWidth() / 3, 1);

        /*
         * The direction of the offset depends on which way the line runs.
         */
        switch (SLine2D.detectDirection(line)) {
            // Only directions 2 and 8 get the offset and inset. Any other value draws the line
            // unshifted, so all parallel strokes land on the same line.
            case 2:
                draw(line.getX1() + xoffset - inset, line.getY1() + yoffset + inset,
                        line.getX2() + xoffset + inset, line.getY2() + yoffset - inset);
                break;
            case 8:
                draw(line.getX1() - xoffset + inset, line.getY1() + yoffset + inset,
                        line.getX2() - xoffset - inset, line.getY2() + yoffset - inset);
                break;
            default:
                draw(line.getX1(), line.getY1(), line.getX2(), line.getY2());
        }
    }

    /**
     * Rounds the coordinates and draws the line.
     */
    private void draw(double x1, double y1, double x2, double y2) {
        g2d.draw(new Line2D.Float(round(x1), round(y1), round(x2), round(y2)));
    }

    @Override
    protected void renderFourAndQuarterMultiDown() {
        drawDoubleLine(4.25f, 1, 2.5f);
    }

    /**
     * Offsets are plus and minus half of size; 4.25 gives 2.125 for width1 and -2.125 for width2.
     */
    private void drawDoubleLine(float size, float width1, float width2) {
        g2d.setStroke(new BasicStroke(width1 * zoom));
        drawLine(size / 2);
        g2d.setStroke(new BasicStroke(width2 * zoom));
        drawLine(-size / 2);
    }

    @Override
    protected void renderFourAndQuarterMultiUp() {
        drawDoubleLine(4.25f, 2.5f, 1f);
    }

    @Override
    protected void renderThreePointMulti() {
        drawDoubleLine(3f, 1f, 1f);
    }

    /**
     * Lines have no fill.
     */
    @Override
    public void fill(Color color) { /* Don't. */ }
}
