package sb.util;

/**
 * A width and a height in floating point units (the model measures page items in inches).
 */
public class FloatDimension {

    private final float width;

    private final float height;

    public FloatDimension(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
