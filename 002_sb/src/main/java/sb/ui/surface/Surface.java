/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public interface Surface {
    default float getZoomFactor() { throw new UnsupportedOperationException("showing a book (issue 8)"); }
    default sb.editor.comp.PageItemComponent getPageItemComponent(sb.model.Thingy arg0) { throw new UnsupportedOperationException("showing a book (issue 8)"); }
    default boolean isUndoable() { throw new UnsupportedOperationException("showing a book (issue 8)"); }
    default boolean isInteractionEnabled() { throw new UnsupportedOperationException("showing a book (issue 8)"); }
    default sb.model.Page getPage() { throw new UnsupportedOperationException("showing a book (issue 8)"); }
    default int getWidth() { throw new UnsupportedOperationException("showing a book (issue 8)"); }
    default boolean isShowBoundaries() { throw new UnsupportedOperationException("showing a book (issue 8)"); }
}
