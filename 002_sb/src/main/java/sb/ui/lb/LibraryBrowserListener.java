package sb.ui.lb;

import java.util.Collection;

/**
 * Listens to Library Browser actions like book opening.
 */
public interface LibraryBrowserListener {

    /**
     * Invoked after books are imported.
     * 
     * @param bookCodes
     *            imported book codes
     */
    void booksImported(Collection<String> bookCodes);

    /**
     * Invoked after books are opened.
     * 
     * @param bookCodes
     *            opened book codes
     */
    void booksOpened(Collection<String> bookCodes);

    /**
     * Invoked after books are deleted.
     * 
     * @param bookCodes
     *            deleted book codes
     */
    void booksDeleted(Collection<String> bookCodes);
}
