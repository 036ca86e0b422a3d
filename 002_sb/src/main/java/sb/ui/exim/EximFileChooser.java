package sb.ui.exim;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import sb.util.SBFileView;
import sb.util.bundle.LocaleBundle;

/**
 * File chooser for SEF files (book import and export). It remembers the last
 * folder used in any chooser of this kind.
 */
public class EximFileChooser extends JFileChooser {

    private static File lastDirectory;

    /**
     * @param fileSelectionMode what may be chosen: JFileChooser.FILES_ONLY,
     *                          DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     */
    public EximFileChooser(int fileSelectionMode) {
        super(lastDirectory);
        setFileSelectionMode(fileSelectionMode);
        setFileView(new SBFileView());
        FileNameExtensionFilter sefFilter = new FileNameExtensionFilter(
                LocaleBundle.loadText("sb.util.SBFileView.sef"), SBFileView.SEF);
        addChoosableFileFilter(sefFilter);
        setFileFilter(sefFilter);
    }

    /**
     * Sets the title of the chooser and the mnemonic of its approve button
     * from a message key.
     *
     * @param key message key
     */
    public void setText(String key) {
        setDialogTitle(LocaleBundle.loadText(key));
        Character hotKey = LocaleBundle.getHotKey(key);
        if (hotKey != null) {
            setApproveButtonMnemonic(hotKey.charValue());
        }
    }

    @Override
    public void approveSelection() {
        File selected = getSelectedFile();
        File directory = selected == null ? getCurrentDirectory() : selected.getAbsoluteFile().getParentFile();
        if (directory != null) {
            lastDirectory = directory;
        }
        super.approveSelection();
    }
}
