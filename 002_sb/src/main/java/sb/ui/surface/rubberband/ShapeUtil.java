package sb.ui.surface.rubberband;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import sb.widget.SLine2D;

/**
 * Sets the frame of the shapes of page items and makes new shapes of the same kind. Rectangles
 * and ellipses take the frame as it is; a line keeps its direction (horizontal, vertical or one of
 * the two diagonals, see {@link SLine2D#detectDirection(Line2D)}) and is laid into the frame.
 */
public abstract class ShapeUtil {

    /**
     * @param shape a shape of a page item
     * @return the ShapeUtil for that kind of shape
     * @throws IllegalArgumentException for a shape that is neither rectangular nor a line
     */
    public static ShapeUtil get(Shape shape) {
        if (shape instanceof RectangularShape) {
            return new RectangularShapeUtil((RectangularShape) shape);
        } else if (shape instanceof Line2D) {
            return new LineShapeUtil((Line2D) shape);
        }
        throw new IllegalArgumentException("No ShapeUtil for " + shape);
    }

    /**
     * Sets the frame of the given shape.
     */
    public void set(Shape shape, java.awt.Rectangle frame) {
        set(shape, (Rectangle2D) frame);
    }

    /**
     * Sets the frame of the given shape.
     */
    public abstract void set(Shape shape, Rectangle2D frame);

    /**
     * @return a new shape of the kind this ShapeUtil was made for
     */
    public abstract Shape create();

    private static class RectangularShapeUtil extends ShapeUtil {
        private final RectangularShape prototype;

        RectangularShapeUtil(RectangularShape prototype) {
            this.prototype = prototype;
        }

        @Override
        public void set(Shape shape, Rectangle2D frame) {
            ((RectangularShape) shape).setFrame(frame);
        }

        @Override
        public Shape create() {
            return (Shape) prototype.clone();
        }
    }

    private static class LineShapeUtil extends ShapeUtil {
        private final Line2D prototype;

        LineShapeUtil(Line2D prototype) {
            this.prototype = prototype;
        }

        @Override
        public void set(Shape shape, Rectangle2D frame) {
            Line2D line = (Line2D) shape;
            double x1 = frame.getMinX();
            double y1 = frame.getMinY();
            double x2 = frame.getMaxX();
            double y2 = frame.getMaxY();
            switch (SLine2D.detectDirection(line)) {
                case 1: // vertical
                    line.setLine(frame.getCenterX(), y1, frame.getCenterX(), y2);
                    break;
                case 2: // from south-west to north-east
                    line.setLine(x1, y2, x2, y1);
                    break;
                case 8: // from north-west to south-east
                    line.setLine(x1, y1, x2, y2);
                    break;
                default: // horizontal
                    line.setLine(x1, frame.getCenterY(), x2, frame.getCenterY());
                    break;
            }
        }

        @Override
        public Shape create() {
            return (Shape) prototype.clone();
        }
    }
}
