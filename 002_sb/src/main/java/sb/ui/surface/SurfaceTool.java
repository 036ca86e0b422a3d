package sb.ui.surface;

import java.awt.Cursor;

/**
 * The tools the user works with on the surfaces besides selecting (no tool): the insert tools
 * make a new item where the user drags or clicks, the study-link tool joins a book item with a
 * study guide item.
 */
public enum SurfaceTool {
    INSERT_IDEA, INSERT_TEXT, INSERT_IMAGE, INSERT_LINE, INSERT_RECTANGLE, INSERT_OVAL, INSERT_AUDIO, INSERT_VIDEO,
    STUDY_LINK;

    /**
     * @return true for a tool that makes a new item
     */
    public boolean isInsertTool() {
        return this != STUDY_LINK;
    }

    /**
     * @return true for a tool whose item gets the size the user drags (an idea spans the page, a
     *         media clip has a fixed size)
     */
    public boolean isSizedByDragging() {
        return this == INSERT_TEXT || this == INSERT_IMAGE || this == INSERT_LINE || this == INSERT_RECTANGLE
                || this == INSERT_OVAL;
    }

    /**
     * @return the cursor shown on the surfaces while the tool is active
     */
    public Cursor getCursor() {
        return isInsertTool() ? Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) : SurfaceCursor.LINK_CURSOR;
    }
}
