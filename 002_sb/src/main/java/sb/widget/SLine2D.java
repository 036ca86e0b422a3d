/*
 * Classifies a line segment's direction as horizontal, vertical or one of two diagonals.
 */
package sb.widget;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class SLine2D extends Line2D.Double {
	
	public int getLineDirection() {
		return detectDirection(this);
	}
	
	/**
	 * Returns 0 for horizontal, 1 for vertical, 2 for northeast-southwest
	 * and 8 for northwest-southeast lines.
	 */
	public static int detectDirection(Line2D shape) {
		
		Point2D p1 = shape.getP1();
		Point2D p2 = shape.getP2();
		
		if (java.lang.Double.compare(p1.getY(), p2.getY()) == 0)
    		return 0;

		if (java.lang.Double.compare(p1.getX(), p2.getX()) == 0)
    		return 1;		
		
		double delta1 = p1.getX() - p2.getX();
		double delta2 = p1.getY() - p2.getY();
		
		// If the x and y deltas differ in sign the result is 2: (0,10) to (10,0) gives -10 and 10,
		// so 2, while (0,0) to (10,10) gives 8.
		boolean northeast = (delta1 < 0 ^ delta2 < 0);
		return northeast ? 2 : 8;
	}
}
