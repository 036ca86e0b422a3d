/*
 * An enum of selectable line styles, each with a display name and a width in points. Three lookups
 * work off the constants: getIndex maps each constant to a fixed integer from 0 to 15, getByIndex
 * scans values() for a matching index, and getByName scans for an exact display name. Both reverse
 * lookups return null when nothing matches.
 */
package sb.model;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Line style definition.
 */
public enum LineStyle {
    NONE("None", 0),
    QUARTER_POINT("1|4 point", 1.0F),
    HALF_POINT("1|2 point", 1.0F),
    THREE_QUARTER_POINT("3|4 point", 1.0F),
    ONE_POINT("1 point", 1.0F),
    ONE_AND_HALF_POINT("1.5 point", 1.5F),
    TWO_AND_QUARTER_POINT("2.25 point", 2.25F),
    THREE_POINT("3 point", 3.0F),
    FOUR_AND_QUARTER("4.25 point", 4.25F),
    SIX_POINT("6 point", 6.0F),
    TEN_POINT("10 point", 10.0F),
    THREE_POINT_MULTI("3 point multi", 3.0F),
    FOUR_AND_QUARTER_MULTI_UP("4.25 point multi up", 4.25F),
    FOUR_AND_QUARTER_MULTI_DOWN("4.25 point multi down", 4.25F),
    SIX_POINT_MULTI("6 point multi", 6.0F),
    DASHED_ONE_POINT("1 point dashed", 1.0F);

    /**
     * Display name, such as "1.5 point"; getByName matches against it exactly and with case
     * sensitivity.
     */
    private String name;
    /**
     * Width in points. Several constants share a width and differ only by name; for example,
     * THREE_POINT and THREE_POINT_MULTI are both 3.0.
     */
    private float size;

    LineStyle(String name, float size) {
        this.name = name;
        this.size = size;
    }


    public float getSize() {
        return size;
    }

    public String toString() {
        return new ToStringBuilder(this).
                append("name", getName()).
                append("description", getName()).
                append("size", getSize()).
                toString();
    }


    /**
     * Gets lineStyle name.
     *
     * @return Value of name.
     */
    public String getName() {
        return name;
    }

    /**
     * The numbers come from this chain, not from ordinal(), though they currently follow
     * declaration order. A constant added without its own branch reaches the
     * IllegalArgumentException, and getByIndex would then throw while scanning past it.
     */
    public int getIndex() {
        if (this == NONE) {
            return 0;
        } else if (this == QUARTER_POINT) {
            return 1;
        } else if (this == HALF_POINT) {
            return 2;
        } else if (this == THREE_QUARTER_POINT) {
            return 3;
        } else if (this == ONE_POINT) {
            return 4;
        } else if (this == ONE_AND_HALF_POINT) {
            return 5;
        } else if (this == TWO_AND_QUARTER_POINT) {
            return 6;
        } else if (this == THREE_POINT) {
            return 7;
        } else if (this == FOUR_AND_QUARTER) {
            return 8;
        } else if (this == SIX_POINT) {
            return 9;
        } else if (this == TEN_POINT) {
            return 10;
        } else if (this == THREE_POINT_MULTI) {
            return 11;
        } else if (this == FOUR_AND_QUARTER_MULTI_UP) {
            return 12;
        } else if (this == FOUR_AND_QUARTER_MULTI_DOWN) {
            return 13;
        } else if (this == SIX_POINT_MULTI) {
            return 14;
        } else if (this == DASHED_ONE_POINT) {
            return 15;
        } else {
            throw new IllegalArgumentException("Index Not known: " + this);
        }
    }

    /**
     * Linear scan that calls getIndex on every constant. Any index outside 0..15, such as 16 or
     * -1, finds nothing and returns null.
     */
    public static LineStyle getByIndex(int index) {
        for (LineStyle lineStyle : LineStyle.values()) {
            if (lineStyle.getIndex() == index) {
                return lineStyle;
            }
        }
        return null;
    }

    /**
     * Exact match on the display name, so "1.5 point" gives ONE_AND_HALF_POINT, while "1.5 Point"
     * or a null name gives null.
     */
    public static LineStyle getByName(String name) {
        for (LineStyle lineStyle : LineStyle.values()) {
            if (lineStyle.getName().equals(name)) {
                return lineStyle;
            }
        }
        return null;
    }
}
