package sb.ui.undo.edits.link;

import javax.swing.undo.CompoundEdit;

/**
 * The links that broke because boxes or pages were deleted, together with
 * the deletion itself when there is one: undone together, in reverse order,
 * so that the deleted things come back first and are linked again. Its name
 * is that of its last edit (the deletion).
 */
public class UnlinkByDelete extends CompoundEdit {
}
