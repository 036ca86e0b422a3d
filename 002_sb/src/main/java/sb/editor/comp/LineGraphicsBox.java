package sb.editor.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;

import sb.editor.comp.border.LineRenderer;
import sb.model.GraphicsThingy;
import sb.ui.editor.Editor;
import sb.ui.surface.rubberband.ShapeUtil;

/**
 * A line on the surface. The line runs through its box in the direction of its thingy: horizontal
 * (0), vertical (1), from the lower left to the upper right corner (2) or from the upper left to the
 * lower right corner (8).
 */
public class LineGraphicsBox extends GraphicsBox {

    public LineGraphicsBox(Editor editor, GraphicsThingy thingy) {
        super(editor, thingy);
        setOutline(getShapeType());
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        super.paintComponent(g);
    }

    /**
     * @return a line in the direction of the thingy
     */
    @Override
    public Shape getShapeType() {
        switch (getGraphicsThingy().getLineDirection()) {
            case 1:
                return new Line2D.Float(0, 0, 0, 1);
            case 2:
                return new Line2D.Float(0, 1, 1, 0);
            case 8:
                return new Line2D.Float(0, 0, 1, 1);
            default:
                return new Line2D.Float(0, 0, 1, 0);
        }
    }

    @Override
    protected ShapeRenderer getRenderer(Graphics g) {
        Shape drawShape = getShapeType();
        ShapeUtil.get(drawShape).set(drawShape, new Rectangle(0, 0, getWidth() - 1, getHeight() - 1));
        return new LineRenderer(drawShape, (Graphics2D) g);
    }
}
