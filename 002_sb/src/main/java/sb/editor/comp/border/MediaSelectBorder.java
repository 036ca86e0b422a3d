/*
 * Paints a two-pixel dotted frame inside the given bounds by filling four edge strips with a tiled
 * texture.
 */
package sb.editor.comp.border;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import sb.editor.comp.MultimediaComponentBox;

public class MediaSelectBorder extends SBBorder {
    public MediaSelectBorder(MultimediaComponentBox comp) {
        super(comp);
    }

    protected void render(Graphics2D g2d, Rectangle bounds) {
        // A 2x2 tile with three white pixels and one black pixel at (1,1), so the pattern repeats
        // every two pixels.
        BufferedImage bi = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, 0xffffffff);
        bi.setRGB(1, 0, 0xffffffff);
        bi.setRGB(0, 1, 0xffffffff);
        bi.setRGB(1, 1, 0x00000000);
        TexturePaint blackdots = new TexturePaint(bi, new Rectangle(0, 0, 2, 2));

        // The thickness stays 2 pixels at any zoom. The corner squares are filled twice with the
        // same paint.
        int zoomedThickness = 2;
        g2d.setPaint(blackdots);

        // top
        g2d.fillRect(bounds.x, bounds.y, bounds.width, zoomedThickness);
        // right
        g2d.fillRect(bounds.x + bounds.width - zoomedThickness, bounds.y, zoomedThickness, bounds.height);
        // bottom
        g2d.fillRect(bounds.x, bounds.y + bounds.height - zoomedThickness, bounds.width, zoomedThickness);
        // left
        g2d.fillRect(bounds.x, bounds.y, zoomedThickness, bounds.height);
    }
}
