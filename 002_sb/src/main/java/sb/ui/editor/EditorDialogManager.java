/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class EditorDialogManager {
    private static final String JOB = "the editor window (issue 9)";
    public EditorDialogManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.FindReplaceDialog getFindReplaceDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.metadata.MetadataDialog getMetadataDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.NewBookDialog getNewBookDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookSetupDialog getBookSetupDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.options.OptionsDialog getOptionsDialog() {
        throw new UnsupportedOperationException(JOB);
    }
}
