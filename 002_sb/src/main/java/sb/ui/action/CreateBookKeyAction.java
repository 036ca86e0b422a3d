package sb.ui.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import com.selnovik.key.KeyException;
import com.selnovik.key.KeyManager;

import sb.biz.DrmManager;
import sb.biz.Permissions;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Key;
import sb.ui.BookKeyCreationDialog;
import sb.ui.editor.Editor;
import sb.ui.lb.LibraryBrowser;
import sb.util.SBFileView;
import sb.util.bundle.LocaleBundle;

/**
 * Creates a book key for the book selected in the library browser: asks what
 * the key grants ({@link BookKeyCreationDialog}), signs it with
 * {@link KeyManager#signKey(Key)}, stores it and writes it to a key file
 * (.sbk, one key signature per line) to give to the reader of the book.
 * Only registrations that allow key creation
 * ({@link Permissions#isKeyCreationAllowed()}) and only owners of the book
 * may create keys for it.
 */
public class CreateBookKeyAction extends SBAction {

    private final LibraryBrowser lb;

    /**
     * @param editor the editor (the key is made for the library browser's selection)
     * @param lb     the library browser
     */
    public CreateBookKeyAction(Editor editor, LibraryBrowser lb) {
        this.lb = lb;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!Permissions.isKeyCreationAllowed()) {
            return;
        }
        Collection<BookMetadata> selection = lb.getSelectedBookMetadatas();
        if (selection.size() != 1) {
            return;
        }
        BookMetadata bm = selection.iterator().next();
        if (!DrmManager.hasOwnership(bm)) {
            showMessage(LocaleBundle.loadText("sb.ui.action.CreateBookKeyAction.notOwner"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        BookKeyCreationDialog dialog = new BookKeyCreationDialog(lb, bm);
        dialog.setVisible(true);
        Key key = dialog.getKey();
        if (key == null) {
            return;
        }
        File file = chooseKeyFile(bm);
        if (file == null) {
            return;
        }
        try {
            createKey(key, file);
        } catch (KeyException ke) {
            Logger.getLogger(CreateBookKeyAction.class).error("Could not create key", ke);
            showMessage(LocaleBundle.loadText("sb.ui.action.CreateBookKeyAction.error"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        } catch (IOException ioe) {
            Logger.getLogger(CreateBookKeyAction.class).error("Could not write " + file, ioe);
            showMessage(MessageFormat.format(
                    LocaleBundle.loadText("sb.ui.action.CreateBookKeyAction.writeError"), file.getName()),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        DrmManager.clearCache();
        lb.refresh(true);
        showMessage(MessageFormat.format(
                LocaleBundle.loadText("sb.ui.action.CreateBookKeyAction.created"), file.getAbsolutePath()),
                JOptionPane.INFORMATION_MESSAGE);
    }

    private File chooseKeyFile(BookMetadata bm) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(getText());
        chooser.setFileView(new SBFileView());
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                LocaleBundle.loadText("sb.util.SBFileView.sbk"), SBFileView.SBK);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        String name = bm.getTitle() == null ? bm.getBookCode() : bm.getTitle();
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(),
                name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_") + "." + SBFileView.SBK));
        while (chooser.showSaveDialog(lb) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (!SBFileView.SBK.equals(SBFileView.getExtension(file))) {
                file = new File(file.getParentFile(), file.getName() + "." + SBFileView.SBK);
            }
            if (!file.exists() || JOptionPane.showConfirmDialog(lb,
                    MessageFormat.format(LocaleBundle.loadText("sb.ui.exim.ExportFileUI.confirmReplace"),
                            file.getName()), getText(), JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION) {
                return file;
            }
        }
        return null;
    }

    /**
     * Signs the key, stores it (unless the database already holds it) and
     * writes it to the key file: its signature on one line.
     *
     * @throws KeyException if the key cannot be signed
     * @throws IOException  if the key file cannot be written
     */
    public static void createKey(Key key, File keyFile) throws IOException {
        KeyManager.signKey(key);
        storeKey(key);
        writeKeyFile(key, keyFile);
    }

    /**
     * Stores the key unless the database already holds it.
     */
    private static void storeKey(Key key) {
        boolean started = DaoManager.startTransaction();
        try {
            if (DaoManager.getKeyDao().findBySignature(key.getSignature()) == null) {
                DaoManager.getKeyDao().makePersistent(key);
            }
            DaoManager.commitTransaction(started);
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            throw e;
        }
    }

    /**
     * Writes the key file.
     */
    private static void writeKeyFile(Key key, File file) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(key.getSignature());
            writer.write('\n');
        } finally {
            writer.close();
        }
    }

    private String getText() {
        return LocaleBundle.loadText(getActionKey()).replaceAll("\\.\\.\\.", "");
    }

    private void showMessage(String message, int type) {
        JOptionPane.showMessageDialog(lb, message, getText(), type);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.LibraryBrowser.CreateBookKeyAction";
    }
}
