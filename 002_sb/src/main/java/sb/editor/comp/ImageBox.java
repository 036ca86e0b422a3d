package sb.editor.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import sb.editor.comp.border.ImageBorder;
import sb.model.ImageThingy;
import sb.ui.editor.Editor;

/**
 * An image on the surface. The picture (the data of its thingy) is scaled into the box, within the
 * border line, keeping its proportions if the thingy asks for that (then it is centred). The scaled
 * picture is kept in the thingy's cache until the zoom factor or the size of the box changes.
 */
public class ImageBox extends ThingyComponentImpl {

    private static final Logger log = Logger.getLogger(ImageBox.class);

    /** The picture as read from the data, kept while memory allows. */
    private SoftReference<BufferedImage> original;

    /** True if the data of the thingy could not be read as a picture. */
    private boolean unreadable;

    public ImageBox(Editor editor, ImageThingy thingy) {
        super(editor, thingy);
        setBorder(new ImageBorder(this));
        setOpaque(false);
    }

    public ImageThingy getImageThingy() {
        return (ImageThingy) getThingy();
    }

    /**
     * @return true if the box has no picture yet
     */
    public boolean isEmpty() {
        return getThingy().isEmpty();
    }

    /**
     * Forgets the scaled picture, so that it is made again when the box is painted next.
     */
    public void dirty() {
        original = null;
        unreadable = false;
        getImageThingy().clearCached();
        repaint();
    }

    /**
     * The border line is drawn by the border; the box fills its background and draws the picture.
     */
    @Override
    protected void drawBordersAndFill(Graphics g) {
        fill(g);
        BufferedImage image = getScaledImage();
        if (image != null) {
            Rectangle area = getImageArea(image.getWidth(), image.getHeight());
            g.drawImage(image, area.x, area.y, null);
        }
    }

    /**
     * @return the area inside the border line
     */
    protected Rectangle getInnerArea() {
        Insets insets = getBorder() == null ? new Insets(0, 0, 0, 0) : getBorder().getBorderInsets(this);
        return new Rectangle(insets.left, insets.top, Math.max(0, getWidth() - insets.left - insets.right),
                Math.max(0, getHeight() - insets.top - insets.bottom));
    }

    /**
     * @return where a picture of the given size lies: centred in the inner area
     */
    private Rectangle getImageArea(int width, int height) {
        Rectangle inner = getInnerArea();
        return new Rectangle(inner.x + (inner.width - width) / 2, inner.y + (inner.height - height) / 2, width, height);
    }

    /**
     * @return the picture scaled to the box at the current zoom factor, null if there is none
     */
    protected BufferedImage getScaledImage() {
        ImageThingy thingy = getImageThingy();
        float zoom = getZoomFactor();
        Rectangle inner = getInnerArea();
        BufferedImage scaled = (thingy.getScaledImageRef() == null) ? null : thingy.getScaledImageRef().get();
        if (scaled != null && !thingy.needsRerender(zoom, false) && fits(scaled, inner)) {
            return scaled;
        }
        BufferedImage image = getOriginal();
        if (image == null || inner.width <= 0 || inner.height <= 0) {
            return null;
        }
        int width = inner.width;
        int height = inner.height;
        if (thingy.isPreserveAspectRatio()) {
            double scale = Math.min(inner.width / (double) image.getWidth(), inner.height / (double) image.getHeight());
            width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        }
        scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = scaled.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.drawImage(image, 0, 0, width, height, null);
        g2.dispose();
        thingy.setScaledImageRef(new SoftReference<BufferedImage>(scaled), zoom);
        thingy.setFastScaling(false);
        return scaled;
    }

    /**
     * @return true if the scaled picture was made for the given inner area
     */
    private boolean fits(BufferedImage scaled, Rectangle inner) {
        if (getImageThingy().isPreserveAspectRatio()) {
            return (scaled.getWidth() == inner.width && scaled.getHeight() <= inner.height)
                    || (scaled.getHeight() == inner.height && scaled.getWidth() <= inner.width);
        }
        return scaled.getWidth() == inner.width && scaled.getHeight() == inner.height;
    }

    /**
     * @return the picture read from the thingy's data, null if there is none or it cannot be read
     */
    private BufferedImage getOriginal() {
        BufferedImage image = (original == null) ? null : original.get();
        if (image != null || unreadable || isEmpty()) {
            return image;
        }
        byte[] data = getThingy().getData();
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            log.warn("Cannot read the picture of " + getThingy(), e);
        }
        if (image == null) {
            log.warn("No picture in the data of " + getThingy());
            unreadable = true;
            return null;
        }
        original = new SoftReference<BufferedImage>(image);
        return image;
    }
}
