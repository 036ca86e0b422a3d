/*
 * Draws a graphics box as an ellipse. The constructor gives the box an ellipse outline. Each
 * render builds a fresh ellipse fitted to the component and wraps it in a ShapeRenderer.
 * Antialiasing and quality hints are set before the superclass paints, so the curved edge is
 * smoothed.
 */
package sb.editor.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import sb.model.GraphicsThingy;
import sb.ui.editor.Editor;
import sb.ui.surface.rubberband.ShapeUtil;

/**
 * An oval on the surface.
 */
public class OvalGraphicsBox extends GraphicsBox
{

    public OvalGraphicsBox(Editor editor, GraphicsThingy thingy)
    {
        super(editor, thingy);
        setOutline(new Ellipse2D.Float());
    }

    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(
                       RenderingHints.KEY_ANTIALIASING,
                       RenderingHints.VALUE_ANTIALIAS_ON);
        
                    g2.setRenderingHint(
                       RenderingHints.KEY_RENDERING,
                       RenderingHints.VALUE_RENDER_QUALITY);
    	
    	super.paintComponent(g);
    }

    /**
     * Returns a new ellipse on each call, so reshaping one result does not affect another.
     */
    public Shape getShapeType()
    {
        return new Ellipse2D.Float();
    }

    protected ShapeRenderer getRenderer(Graphics g)
    {
        Shape drawShape = getShapeType();
        ShapeUtil factory = ShapeUtil.get(drawShape);

        // One pixel is taken off each axis so the edge stays inside the bounds; for example, a
        // 100x50 box gets a 99x49 ellipse placed at 0,0.
        factory.set(drawShape, new Rectangle(0,0,getWidth()-1, getHeight()-1));
        return new ShapeRenderer(drawShape, (Graphics2D) g);
    }
}
