/*
 * Paints a filled, right-pointing triangle in the component's foreground colour, placed 10 pixels
 * in from the component's right edge and centred vertically. The component bounds and the triangle
 * are both computed on the first paint and then cached, so later paints reuse the first
 * component's size. The x and y arguments are ignored.
 */
package sb.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * An implementation of Icon that draws a triangular position indicator.
 */
public class ArrowIcon implements Icon {

  /**
   * It is used a reference component.
   */
  protected Rectangle r;

  /**
   * The indicator icon.
   */
  protected Polygon polygon;

  public void paintIcon(Component c, Graphics g, int x, int y) {
    // getBounds(null) allocates a new Rectangle; this runs only once, and afterwards the reported
    // icon size follows this cached rectangle.
    if (r == null)  r = c.getBounds(r);
    g.setColor(c.getForeground());
    if (polygon == null) {
      polygon = new Polygon();
      // Example: with a height of 40, the triangle is 20 tall and 16 wide, yy is 10, and the
      // points are (w-26,10), (w-10,20) and (w-26,30).
      int height = Math.round( r.height * (float) 0.50 );
      int width  = Math.round( height * (float) 0.80 );
      int yy  = Math.round( (r.height - height) / (float) 2.0 );
      polygon.addPoint(r.width - 10 - width, yy);
      polygon.addPoint(r.width - 10 , r.height / 2);
      polygon.addPoint(r.width - 10 - width, r.height - yy);
    }
    ((Graphics2D) g).fill(polygon);
  }

  /**
   * Before the first paint there is no cached bounds, so the width is 10.
   */
  public int getIconWidth() {
    return r == null ? 10 : r.width;
  }

  public int getIconHeight() {
    return r == null ? 10 : r.height;
  }
}
