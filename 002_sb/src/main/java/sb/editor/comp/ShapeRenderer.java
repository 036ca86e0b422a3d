package sb.editor.comp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import sb.model.LineStyle;
import sb.ui.surface.rubberband.ShapeUtil;

public class ShapeRenderer
{
    private final ShapeUtil shapeFactory;
    protected final Shape shape;
    protected Graphics2D g2d;

    protected float zoom;
    private boolean dash;

    public ShapeRenderer(Shape shape, Graphics2D g2d)
    {
        shapeFactory = ShapeUtil.get(shape);
        this.shape = shape;
        this.g2d = g2d;
    }

    public void fill(Color color)
    {
        if (color != null)
        {
            g2d.setColor(color);
            fillShape(); // fill interior
        }
    }

    public void draw(LineStyle style, float zoom, Color color, boolean dash)
    {
        // The render methods read zoom and dash from these fields, so they must be set before
        // dispatch.
        this.zoom = zoom;
        this.dash = dash;

        Stroke oldStroke = this.g2d.getStroke();
        g2d.setColor(color);

        if (style != null && style.equals(LineStyle.THREE_POINT_MULTI))
            renderThreePointMulti();
        else if (style != null && style.equals(LineStyle.FOUR_AND_QUARTER_MULTI_UP))
            renderFourAndQuarterMultiUp();
        else if (style != null && style.equals(LineStyle.FOUR_AND_QUARTER_MULTI_DOWN))
            renderFourAndQuarterMultiDown();
        else if (style != null && style.equals(LineStyle.SIX_POINT_MULTI))
            renderSixPointMulti();
        else if (style != null && style.equals(LineStyle.DASHED_ONE_POINT))
            renderDashed(style);
        else
            renderNoDecoration(style);

        // Only the stroke is restored; the colour stays set.
        g2d.setStroke(oldStroke);
    }

    /**
     * Fill the interior of the shape with the current color
     */
    private void fillShape()
    {
        g2d.fill(shape);
    }

    /**
     * Draw the shape with the current stroke and color
     */
    private void drawShape(Shape shape)
    {
        g2d.draw(shape);
    }

    /** Draw a solid 6 point multi border
     */
    protected void renderSixPointMulti()
    {
        renderTripleBorder(1f, 2f, 1f, 6f); // in points
    }

    /** Draw three nested lines at certain widths and relative positions
     * @param widthOne measured in points
     * @param widthTwo measured in points
     * @param totalWidth measured in points
     * @param widthThree measured in points
     */
    private void renderTripleBorder(float widthOne, float widthTwo, float widthThree, float totalWidth)
    {
        // Line centres for 1, 2, 1 in a 6 point border are 0.5, 3 and 5.5, so the outer edge lies
        // on the bounds and the inner edge at totalWidth.
        drawBorderLine(widthOne, widthOne / 2f); // left
        drawBorderLine(widthTwo, totalWidth / 2f); // middle
        drawBorderLine(widthThree, totalWidth - (widthThree / 2f)); // right
    }

    /** Draw a solid 4.25 point double border
     * with a 0.75 point outer and a 1.5 point inner line
     */
    protected void renderFourAndQuarterMultiDown()
    {
        renderDoubleBorder(4.25f, .75f, 1.5f); // in points
    }

    /** Draw two nested lines at certain widths and relative positions
     * @param size measured in points
     * @param width1 measured in points
     * @param width2 measured in points
     */
    private void renderDoubleBorder(float size, float width1, float width2)
    {
        // For 4.25, 0.75, 1.5 the centres are 0.375 and 3.5, leaving a 2 point gap.
        drawBorderLine(width1, width1 / 2f); // left
        drawBorderLine(width2, size - (width2 / 2f)); // right
    }

    /** Draw a border line around the shape
     * @param width measured in points
     * @param inset measured in points
     */
    private void drawBorderLine(float width, float inset)
    {
        BasicStroke stroke = getStroke(width, zoom, dash);
        this.g2d.setStroke(stroke);
        drawShape(insetShape(this.shape, inset * zoom));
    }

    /**
     * Draw a solid four and quarter multi border
     */
    protected void renderFourAndQuarterMultiUp()
    {
        renderDoubleBorder(4.25f, 1.5f, .75f); // in points
    }

    /**
     * Draw a solid three point multi border
     */
    protected void renderThreePointMulti()
    {
        renderDoubleBorder(3.0f, 1f, 1f); // in points
    }

    /**
     * Draw a solid line around the shape with no decoration
     */
    protected void renderNoDecoration(LineStyle style)
    {
        BasicStroke stroke = getStroke(style == null ? 0f : style.getSize(), zoom, dash);
        this.g2d.setStroke(stroke);
        drawShape(getLineStyleAdjustedShape(stroke.getLineWidth()));
    }

    /**
     * Draw a dashed line around the shape
     */
    protected void renderDashed(LineStyle style)
    {
        // Always dashed, whatever the dash argument.
        BasicStroke stroke = getStroke(style.getSize(), zoom, true);
        this.g2d.setStroke(stroke);
        drawShape(getLineStyleAdjustedShape(stroke.getLineWidth()));
    }

    /**
     * Zero width always gives a 1-pixel stroke regardless of zoom. Dashes use butt caps so dash
     * ends stay at their length; the dash and gap length is 2 * max(1, factor), so 2 at zoom 0.5
     * and 6 at zoom 3.
     */
    public static BasicStroke getStroke(float width, float factor, boolean dash)
    {
        int cap;

        if (dash)
            cap = BasicStroke.CAP_BUTT;
        else
            cap = BasicStroke.CAP_SQUARE;

        int join = BasicStroke.JOIN_MITER;
        float miterlimit = 10.0f;

        if (dash)
        {
            float ff = Math.max(1f, factor);
            return new BasicStroke(width == 0 ? 1 : width * factor, cap, join, miterlimit, new float[]{2 * ff}, 0.0f);
        }
        return new BasicStroke(width == 0 ? 1 : width * factor, cap, join, miterlimit);
    }

    /**
     * @param size The width
     * @return a shape inset by the width specified
     */
    private Shape getLineStyleAdjustedShape(float size)
    {
        // A stroke is centred on the outline, so insetting by half its width keeps it inside the
        // bounds: width 3 gives inset 1. The width is already zoomed, so it is not multiplied by
        // zoom again.
        return insetShape(this.shape, (int) Math.floor(size / 2f));
    }

    /**
     * Shrinks the bounds by inset on every side: 0,0,100x50 with inset 3 gives 3,3,94x44. An inset
     * above half the width or height leaves a negative size.
     */
    private Shape insetShape(Shape shape, float inset)
    {
        Rectangle2D newBounds = shape.getBounds2D();
        //	  Ungrow the shape by inset px in all directions
        float sizeInset = 2 * inset;
        float x = round(newBounds.getX()) + inset;
        float y = round(newBounds.getY()) + inset;
        float width = round(newBounds.getWidth()) - sizeInset;
        float height = round(newBounds.getHeight()) - sizeInset;
        newBounds.setRect(x, y, width, height);
        Shape newShape = shapeFactory.create();
        shapeFactory.set(newShape, newBounds);
        return newShape;
    }

    protected static float round(double dub)
    {
        return (float) dub;
    }
}
