package sb.ui.exim;

import java.io.File;

import sb.model.LanguageInfo;
import sb.model.Layout;

/**
 * A book found in a SEF file, described by its metadata, as offered for
 * import.
 */
public class ImportItem {

    /** Version of the SEF file the book is in */
    public Integer fileVersion;

    /** The SEF file */
    public File file;

    /** Title of the book */
    public String title;

    /** Language of the book */
    public LanguageInfo languageInfo;

    /** Page layout of the book */
    public Layout layout;

    /** Book code */
    public String identifier;

    /** Title of the prime book (shell) the book is derived from */
    public String shellTitle;

    @Override
    public String toString() {
        return title + " (" + identifier + ")";
    }
}
