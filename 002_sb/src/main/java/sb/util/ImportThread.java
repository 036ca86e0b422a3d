package sb.util;

import com.selnovik.key.KeyException;
import com.selnovik.key.KeyManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.biz.DrmManager;
import sb.ui.editor.Editor;
import sb.ui.lb.LibraryBrowser;
import sb.util.bundle.LocaleBundle;

public class ImportThread extends InstanceThread {

    protected Editor editor;

    /**
     * Constructs a new Import thread of Selnovik instances.
     *
     * @param editor       the editor the received files should be imported into.
     * @param group        a thread group for this thread.
     * @param clientSocket a socket for communication with other versions of the application.
     */
    public ImportThread(Editor editor, ThreadGroup group, Socket clientSocket) {
        super(group, clientSocket);
        setName("ImportThread");
        this.editor = editor;
    }

    /**
     * Brings the application to front on a "TOFRONT" request, otherwise reads file paths line by line and imports the
     * <tt>.sbk</tt> key files and <tt>.sef</tt> files into the running Selnovik instance.
     *
     * @param reader a way to message other instances of the application.
     */
    @Override
    protected void handle(BufferedReader reader) throws IOException {

        if (editor == null || reader == null) return;

        Component focusOwner = FocusManager.getCurrentManager().getPermanentFocusOwner();
        Window activeWindow = focusOwner == null ? getShownWindow() : SwingUtilities.getWindowAncestor(focusOwner);

        String param = reader.readLine();

        if ("TOFRONT".equals(param)) {
            if (activeWindow != null) moveAppToFront(activeWindow);
        } else {

            // Categorize input files extensions
            List<File> sefFiles = new ArrayList<File>(0);
            List<File> sbkFiles = new ArrayList<File>(0);

            while (param != null) {
                if (param.endsWith(".sef")) sefFiles.add(new File(param)); else
                if (param.endsWith(".sbk")) sbkFiles.add(new File(param));
                param = reader.readLine();
            }

            if (activeWindow != null && (activeWindow instanceof Editor ||
                    activeWindow instanceof LibraryBrowser)) {

                moveAppToFront(activeWindow);

                // Import keys
                if (sbkFiles.size() > 0) {
                    try {
                        for(File file : sbkFiles) KeyManager.importSBKFile(file);
                        DrmManager.clearCache();

                        editor.getEditorStateManager().configureUIState();
                        String title = LocaleBundle.getText("com.selnovik.key.KeyManager.KeyFileImported");
                        JOptionPane.showMessageDialog(activeWindow, title);
                    } catch (KeyException e) {
                        Logger.getLogger(getClass()).error("", e);
                        String title = LocaleBundle.getText("sb.datatransfer.SBKTransferHandler." +
                                "CorruptedKey");
                        JOptionPane.showMessageDialog(activeWindow, title, "Keys import",
                                JOptionPane.WARNING_MESSAGE);
                    }
                }

                // Import sef files
                if (sefFiles.size() > 0) {
                    editor.getLibraryBrowser().setImportFiles(sefFiles);
                    editor.getLibraryBrowser().display();
                }

            } else Toolkit.getDefaultToolkit().beep();
        }
    }
}
