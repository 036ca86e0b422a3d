package sb.ui.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import sb.editor.comp.ImageBox;
import sb.model.ImageThingy;
import sb.ui.editor.Editor;

/**
 * A picture as it is printed. The editor's {@link ImageBox} draws a copy of the picture scaled to
 * the pixels of the screen (and keeps it in the thingy); on paper the picture itself is drawn into
 * the box, so that the printer or the PDF file gets all of its resolution.
 */
public class PrintableImageBox extends ImageBox {

    private static final Logger log = Logger.getLogger(PrintableImageBox.class);

    /** The picture read from the data of the thingy, null until it is needed. */
    private BufferedImage picture;

    public PrintableImageBox(Editor editor, ImageThingy thingy) {
        super(editor, thingy);
    }

    @Override
    protected void drawBordersAndFill(Graphics g) {
        fill(g);
        BufferedImage image = getPicture();
        Rectangle inner = getInnerArea();
        if (image == null || inner.width <= 0 || inner.height <= 0) {
            return;
        }
        int width = inner.width;
        int height = inner.height;
        if (getImageThingy().isPreserveAspectRatio()) {
            double scale = Math.min(inner.width / (double) image.getWidth(), inner.height / (double) image.getHeight());
            width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.drawImage(image, inner.x + (inner.width - width) / 2, inner.y + (inner.height - height) / 2, width, height,
                null);
    }

    /**
     * @return the picture of the thingy, null if there is none or it cannot be read
     */
    private BufferedImage getPicture() {
        if (picture == null && !isEmpty()) {
            byte[] data = getThingy().getData();
            if (data != null && data.length > 0) {
                try {
                    picture = ImageIO.read(new ByteArrayInputStream(data));
                } catch (IOException e) {
                    log.warn("Cannot read the picture of " + getThingy(), e);
                }
            }
        }
        return picture;
    }

    /**
     * The picture is read again when the box is painted next.
     */
    @Override
    public void dirty() {
        picture = null;
        repaint();
    }
}
