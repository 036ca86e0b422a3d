/*
 * Makes each editor dialog the first time its getter is called and returns that same instance on
 * every later call, so a dialog's fields and position carry over between uses. Every dialog is
 * built with the editor as its owner.
 */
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

    private MetadataDialog metadataDialog;

    private NewBookDialog newBookDialog;

    private BookSetupDialog bookSetupDialog;

    private OptionsDialog optionsDialog;

    private FindReplaceDialog findReplaceDialog;

    public EditorDialogManager(Editor editor) {
        this.editor = editor;
    }

    public FindReplaceDialog getFindReplaceDialog() {
        // Lazy creation: no dialog exists until first asked for, and after that it is never
        // replaced.
        if (findReplaceDialog == null) {
            findReplaceDialog = new FindReplaceDialog(editor);
        }
        return findReplaceDialog;
    }

    public MetadataDialog getMetadataDialog() {
        if (metadataDialog == null) {
            metadataDialog = new MetadataDialog(editor);
        }
        return metadataDialog;
    }

    public NewBookDialog getNewBookDialog() {
        if (newBookDialog == null) {
            newBookDialog = new NewBookDialog(editor);
        }
        return newBookDialog;
    }

    public BookSetupDialog getBookSetupDialog() {
        if (bookSetupDialog == null) {
            bookSetupDialog = new BookSetupDialog(editor);
        }
        return bookSetupDialog;
    }

    public OptionsDialog getOptionsDialog() {
        if (optionsDialog == null) {
            optionsDialog = new OptionsDialog(editor);
        }
        return optionsDialog;
    }
}
