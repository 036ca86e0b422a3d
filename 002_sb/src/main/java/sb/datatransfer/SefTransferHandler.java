/*
 * Turns files dropped on the library browser into imports. hasFiles lets canImport accept either
 * Java's file list flavor or the text/uri-list flavor, and getFiles turns either into a list of
 * File. importData sorts the files by extension, hands .sbk files to the SBKTransferHandler it
 * owns and SEF files to the browser's importSEF, and ignores the rest. SBKTransferHandler uses the
 * same two static helpers.
 */
package sb.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

import sb.ui.lb.LibraryBrowser;
import sb.util.SBFileView;

/**
 * Takes files dropped on the library browser: SEF files are imported like
 * files chosen with the import button, book key files (.sbk) are handed to
 * {@link SBKTransferHandler}.
 */
public class SefTransferHandler extends TransferHandler {

    /** Flavor of file lists on X11 desktops */
    private static DataFlavor uriListFlavor;

    static {
        // The flavor is built once for the class; if that fails the field stays null, which both
        // helpers test before using it, and only the Java file list flavor is recognised.
        try {
            uriListFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException e) {
            Logger.getLogger(SefTransferHandler.class).error("", e);
        }
    }

    private final LibraryBrowser lb;

    private final SBKTransferHandler keyHandler;

    public SefTransferHandler(LibraryBrowser lb) {
        this.lb = lb;
        // The key handler shares this browser, so key imports refresh it and show their messages
        // over it.
        this.keyHandler = new SBKTransferHandler(lb);
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        return hasFiles(transferFlavors);
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        List<File> files = getFiles(t);
        List<File> sefFiles = new LinkedList<File>();
        List<File> keyFiles = new LinkedList<File>();
        for (File file : files) {
            String extension = SBFileView.getExtension(file);
            if (SBFileView.SEF.equals(extension)) {
                sefFiles.add(file);
            } else if (SBFileView.SBK.equals(extension)) {
                keyFiles.add(file);
            }
        }
        // Keys are imported before SEF files. The result is true if any SEF file was given or all
        // key files were imported: a drop of one SEF file and one corrupted key file still returns
        // true.
        boolean imported = false;
        if (!keyFiles.isEmpty()) {
            imported = keyHandler.importKeyFiles(keyFiles);
        }
        if (!sefFiles.isEmpty()) {
            lb.importSEF(sefFiles);
            imported = true;
        }
        return imported;
    }

    /**
     * @return whether the flavors carry a list of files
     */
    static boolean hasFiles(DataFlavor[] flavors) {
        for (DataFlavor flavor : flavors) {
            if (DataFlavor.javaFileListFlavor.equals(flavor)
                    || (uriListFlavor != null && uriListFlavor.equals(flavor))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the files carried by the transferable (none if it carries none)
     */
    static List<File> getFiles(Transferable t) {
        List<File> files = new LinkedList<File>();
        try {
            // When both flavors are offered the Java file list wins, so each file is read once.
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                for (Object file : (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor)) {
                    files.add((File) file);
                }
            } else if (uriListFlavor != null && t.isDataFlavorSupported(uriListFlavor)) {
                String uriList = (String) t.getTransferData(uriListFlavor);
                // Both CR and LF are delimiters, so empty lines never reach the loop. The length
                // test then catches lines of blanks only, and lines starting with # are comments
                // of the uri-list format.
                StringTokenizer lines = new StringTokenizer(uriList, "\r\n");
                while (lines.hasMoreTokens()) {
                    String line = lines.nextToken().trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    try {
                        // A URI that is not an absolute file URI, such as an http one, makes File
                        // throw IllegalArgumentException; such lines are logged and skipped.
                        files.add(new File(new URI(line)));
                    } catch (URISyntaxException e) {
                        Logger.getLogger(SefTransferHandler.class).info("Not a file: " + line);
                    } catch (IllegalArgumentException e) {
                        Logger.getLogger(SefTransferHandler.class).info("Not a file: " + line);
                    }
                }
            }
        } catch (UnsupportedFlavorException e) {
            Logger.getLogger(SefTransferHandler.class).error("", e);
        } catch (IOException e) {
            Logger.getLogger(SefTransferHandler.class).error("", e);
        }
        // The result is never null: on a read failure the list is empty, since each branch fails
        // before adding anything.
        return files;
    }
}
