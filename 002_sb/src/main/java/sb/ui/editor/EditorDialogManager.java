package sb.ui.editor;

import sb.ui.FindReplaceDialog;
import sb.ui.editor.options.OptionsDialog;
import sb.ui.metadata.MetadataDialog;

/**
 * Hands out the editor's dialogs, each made once and kept. Each dialog comes
 * with the job that needs it.
 */
public class EditorDialogManager {

    /** The owner of the dialogs. */
    protected final Editor editor;

    public EditorDialogManager(Editor editor) {
        this.editor = editor;
    }

    public FindReplaceDialog getFindReplaceDialog() {
        throw new UnsupportedOperationException("find and replace (issue 11)");
    }

    public MetadataDialog getMetadataDialog() {
        throw new UnsupportedOperationException("metadata (issue 13)");
    }

    public NewBookDialog getNewBookDialog() {
        throw new UnsupportedOperationException("new book (issue 13)");
    }

    public BookSetupDialog getBookSetupDialog() {
        throw new UnsupportedOperationException("book setup (issue 13)");
    }

    public OptionsDialog getOptionsDialog() {
        throw new UnsupportedOperationException("options (issue 15)");
    }
}
