/*
 * Holds one page size as two immutable floats, narrowing the given doubles at construction;
 * serializable with a fixed version id.
 */
package sb.model;

import java.io.Serializable;

/**
 * The size of one book page, in inches.
 */
public class BookPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float width;
    private final float height;

    public BookPage(double width, double height) {
        // The double-to-float cast drops precision, so the getters return the rounded value.
        this.width = (float) width;
        this.height = (float) height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
