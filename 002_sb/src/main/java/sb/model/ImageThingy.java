/*
 * Holds an image item with a persisted preserve-aspect-ratio flag, plus a transient cache of a
 * scaled rendering kept through a soft reference so memory pressure can reclaim it. Callers store
 * the scaled image together with its zoom factor and scaling mode, then ask needsRerender whether
 * a new request makes that cache stale. Replacing the image data drops the cached reference.
 */
package sb.model;

import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import sb.util.IdGen;

@Entity
@DiscriminatorValue(value = "IM")
public class ImageThingy extends Thingy {
    @Column(name = "preserve_aspect_ratio")
    protected boolean                      preserveAspectRatio = true;

    // Helper variables for caching the scaled version of the image.
    @Transient
    private SoftReference<BufferedImage>   scaledImageRef;

    @Transient
    private float                          scaledImageZoomFactor;

    @Transient
    private boolean                        fastScaling;

    ImageThingy() {
    }

    public ImageThingy(String identifier) {
        super(identifier);
    }

    @Override
    public void setData(byte[] data) {
        super.setData(data);
        // The cached scaled image was built from the old bytes, so it must be dropped.
        clearCached();
    }

    @Override
    public Thingy getClone() {
        ImageThingy thingy = new ImageThingy(IdGen.thingy());
        super.copyTo(thingy);
        return thingy;
    }

    public boolean isPreserveAspectRatio() {
        return preserveAspectRatio;
    }

    public void setPreserveAspectRatio(boolean preserve) {
        checkDirty(this.preserveAspectRatio, preserve);
        this.preserveAspectRatio = preserve;
    }

    public void clearCached() {
        scaledImageRef = null;
    }

    public float getScaledImageZoomFactor() {
        return scaledImageZoomFactor;
    }

    public SoftReference<BufferedImage> getScaledImageRef() {
        return scaledImageRef;
    }

    /**
     * The zoom factor is stored next to the reference because needsRerender compares requests
     * against it.
     */
    public void setScaledImageRef(SoftReference<BufferedImage> scaledImageRef, float zoomFactor) {
        this.scaledImageRef = scaledImageRef;
        this.scaledImageZoomFactor = zoomFactor;
    }

    public boolean isFastScaling() {
        return fastScaling;
    }

    public void setFastScaling(boolean fastScaling) {
        this.fastScaling = fastScaling;
    }

    /**
     * A rerender is needed if the scale differs, or if the cache was fast-scaled but full quality
     * is now requested. For example, a cache at 1.5 built fast, with a request for 1.5 not fast,
     * gives true. The reverse case, a full-quality cache with a fast request, gives false.
     */
    public boolean needsRerender(float scale, boolean _fastScaling) {
        return !(Float.compare(scaledImageZoomFactor, scale) == 0 && !(!_fastScaling && fastScaling));
    }
}
