package sb.ui;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;

import sb.model.MimeType;
import sb.util.SBFileFilter;
import sb.util.bundle.LocaleBundle;

/**
 * Chooses the picture of an image box: a file chooser that shows only the picture files Java can
 * read.
 */
public class ImageFileChooser extends JFileChooser {

    private static final MimeType[] MIME_TYPES = { MimeType.PNG, MimeType.JPEG, MimeType.GIF, MimeType.BMP };

    public ImageFileChooser() {
        SBFileFilter filter = new SBFileFilter(MIME_TYPES);
        addChoosableFileFilter(filter);
        setAcceptAllFileFilterUsed(false);
        setFileFilter(filter);
        setFileSelectionMode(FILES_ONLY);
        setMultiSelectionEnabled(false);
    }

    /**
     * Asks for a picture file.
     *
     * @return the file, null if the user cancelled
     */
    public File chooseFile(Component parent) {
        setDialogTitle(LocaleBundle.loadText("sb.ui.ImageFileChooser.title"));
        if (showOpenDialog(parent) != APPROVE_OPTION) {
            return null;
        }
        return getSelectedFile();
    }

    /**
     * @return the content of a file
     */
    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(16, file.length()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
