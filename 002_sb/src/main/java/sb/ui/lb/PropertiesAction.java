/*
 * Shows the metadata dialog for the book selected in the result pane. The metadata is looked up
 * and passed through Initializer.initialize inside one transaction before the shared dialog from
 * the editor's dialog manager is initialised and shown.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;

import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.BookMetadata;
import sb.ui.action.SBAction;
import sb.ui.editor.Editor;
import sb.ui.metadata.MetadataDialog;

class PropertiesAction extends SBAction {

    private final LibraryBrowser browser;

    private final Editor editor;

    PropertiesAction(LibraryBrowser lb, Editor editor) {
        browser = lb;
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String bookCode = browser.getResultPane().getSelectedBookCode();
        DaoManager.startTransaction();
        BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
        // Initialization happens before the commit, while the transaction is still open.
        Initializer.initialize(bm);
        DaoManager.commitTransaction();
        MetadataDialog metadataDialog = editor.getEditorDialogManager().getMetadataDialog();
        metadataDialog.initDialog(browser, bm, true, 0);
        metadataDialog.setVisible(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.LibraryBrowser.PropertiesAction";
    }
}
