/*
 * Draws a graphics box as a rectangle. Each render gets a shape from getShapeType, sizes it to the
 * component less one pixel on each axis, and wraps it in a ShapeRenderer.
 */
package sb.editor.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import sb.model.Thingy;
import sb.ui.editor.Editor;
import sb.ui.surface.rubberband.ShapeUtil;

public class RectangleGraphicsBox extends GraphicsBox
{
    public RectangleGraphicsBox(Editor editor, Thingy thingy)
    {
        super(editor, thingy);
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    protected ShapeRenderer getRenderer(Graphics g)
    {
        Shape drawShape = getShapeType();
        ShapeUtil factory = ShapeUtil.get(drawShape);
        // Subtracting one keeps the right and bottom edges inside the component.
        factory.set(drawShape, new Rectangle(0, 0, getWidth() - 1, getHeight() - 1));
        return new ShapeRenderer(drawShape, (Graphics2D) g);
    }
}
