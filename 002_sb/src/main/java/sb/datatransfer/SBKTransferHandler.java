package sb.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

import com.selnovik.key.KeyException;
import com.selnovik.key.KeyManager;

import sb.biz.DrmManager;
import sb.model.Key;
import sb.ui.lb.LibraryBrowser;
import sb.util.SBFileView;
import sb.util.bundle.LocaleBundle;

/**
 * Takes book key files (.sbk) dropped on the library browser: their keys are
 * imported, the DRM cache is cleared and the browser refreshed, so that the
 * books the keys open show as available.
 */
public class SBKTransferHandler extends TransferHandler {

    private final LibraryBrowser lb;

    public SBKTransferHandler(LibraryBrowser lb) {
        this.lb = lb;
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        return SefTransferHandler.hasFiles(transferFlavors);
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        List<File> keyFiles = new LinkedList<File>();
        for (File file : SefTransferHandler.getFiles(t)) {
            if (SBFileView.SBK.equals(SBFileView.getExtension(file))) {
                keyFiles.add(file);
            }
        }
        return !keyFiles.isEmpty() && importKeyFiles(keyFiles);
    }

    /**
     * Imports the keys of the files and tells the user the outcome.
     *
     * @return whether all files were imported
     */
    public boolean importKeyFiles(List<File> keyFiles) {
        List<Key> keys = new LinkedList<Key>();
        try {
            for (File file : keyFiles) {
                keys.addAll(KeyManager.importSBKFile(file));
            }
        } catch (KeyException e) {
            Logger.getLogger(SBKTransferHandler.class).error("", e);
            DrmManager.clearCache();
            lb.refresh(true);
            JOptionPane.showMessageDialog(lb,
                    LocaleBundle.getText("sb.datatransfer.SBKTransferHandler.CorruptedKey"),
                    LocaleBundle.getText("sb.datatransfer.SBKTransferHandler.Title"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        DrmManager.clearCache();
        lb.refresh(true);
        Logger.getLogger(SBKTransferHandler.class).info("Imported " + keys.size() + " keys");
        JOptionPane.showMessageDialog(lb,
                LocaleBundle.getText("com.selnovik.key.KeyManager.KeyFileImported"),
                LocaleBundle.getText("sb.datatransfer.SBKTransferHandler.Title"),
                JOptionPane.INFORMATION_MESSAGE);
        return true;
    }
}
