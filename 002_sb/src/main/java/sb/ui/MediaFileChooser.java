package sb.ui;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import sb.biz.media.JmfPlayer;
import sb.model.MediaThingy;
import sb.model.MimeType;
import sb.ui.editor.Editor;
import sb.util.SBFileFilter;
import sb.util.bundle.LocaleBundle;

/**
 * Chooses the clip of an audio or video box: a file chooser that shows only the files of the
 * media types its subclass names, with the kind of media and the hint on file sizes beside the
 * list. The chosen file must be a clip the media player can play; its data and type go into the
 * media thingy.
 */
public abstract class MediaFileChooser extends JFileChooser {

    private static final Logger log = Logger.getLogger(MediaFileChooser.class);

    protected final Editor editor;

    private SBFileFilter filter;

    public MediaFileChooser(Editor editor) {
        this.editor = editor;
        setFileSelectionMode(FILES_ONLY);
        setMultiSelectionEnabled(false);
    }

    /**
     * @return the title of the chooser
     */
    protected abstract String getTitle();

    /**
     * @return the icon of the kind of media
     */
    protected abstract ImageIcon getMediaIcon();

    /**
     * @return the media types offered
     */
    protected abstract MimeType[] getMimeTypes();

    /**
     * @return the hint on the size of the files, shown beside the list
     */
    public abstract String getFileSizeLimitText();

    /**
     * @param extn the extension of a file
     * @return the media type of files with that extension
     */
    protected abstract MimeType getMimeType(String extn);

    private void prepare() {
        if (filter != null) {
            return;
        }
        filter = new SBFileFilter(getMimeTypes());
        addChoosableFileFilter(filter);
        setAcceptAllFileFilterUsed(false);
        setFileFilter(filter);
        JLabel hint = new JLabel("<html>" + getFileSizeLimitText() + "</html>", getMediaIcon(), SwingConstants.LEFT);
        hint.setVerticalTextPosition(SwingConstants.TOP);
        JPanel accessory = new JPanel(new BorderLayout());
        accessory.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        accessory.setPreferredSize(new java.awt.Dimension(160, 60));
        accessory.add(hint, BorderLayout.NORTH);
        setAccessory(accessory);
    }

    /**
     * Asks for the clip of a media thingy and puts it into the thingy.
     *
     * @param thingy the audio or video thingy
     * @param undoable false if the change is not to be told to the undo of the editor
     */
    public void addMedia(MediaThingy thingy, boolean undoable) {
        prepare();
        setDialogTitle(getTitle());
        if (showOpenDialog(editor) != APPROVE_OPTION || getSelectedFile() == null) {
            return;
        }
        File file = getSelectedFile();
        if (!filter.accept(file) || !JmfPlayer.isValidFile(file, thingy.isAudio())) {
            showMessage("sb.ui.MediaFileChooser.unsupported", file);
            return;
        }
        byte[] data;
        try {
            data = ImageFileChooser.readFile(file);
        } catch (IOException e) {
            log.warn("cannot read " + file, e);
            showMessage("sb.ui.MediaFileChooser.unreadable", file);
            return;
        }
        MimeType mimeType = getMimeType(getExtension(file));
        editor.getPageItemsHandler().setEventsEnabled(undoable);
        try {
            editor.getPageItemsHandler().setData(thingy, data, mimeType);
        } finally {
            editor.getPageItemsHandler().setEventsEnabled(true);
        }
        editor.getSelectionProcessor().processSelectionChange();
    }

    private static String getExtension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private void showMessage(String key, File file) {
        JOptionPane.showMessageDialog(editor, java.text.MessageFormat.format(LocaleBundle.getText(key), file.getName()),
                getTitle(), JOptionPane.WARNING_MESSAGE);
    }
}
