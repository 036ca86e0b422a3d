package sb.ui.editor;

import javax.swing.JLabel;

import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.util.bundle.LocaleBundle;

/**
 * A book as the library browser lists it: its title and an icon of its
 * state (editable, read only, or not in the library - a metadata "shell"
 * kept for the genealogy). Two labels are equal when they show the same
 * book code.
 */
public class BookLabel extends JLabel {

    private static final String ICON_EDITABLE = "sb.ui.editor.BookLabel.editable";

    private static final String ICON_READ_ONLY = "sb.ui.editor.BookLabel.readOnly";

    private static final String ICON_UNAVAILABLE = "sb.ui.editor.BookLabel.unavailable";

    private final BookMetadata bm;

    private final boolean available;

    /**
     * @param bm
     *            the book's metadata
     * @param readOnly
     *            whether the active user may only read the book
     * @param available
     *            whether the book is in the library
     */
    public BookLabel(BookMetadata bm, boolean readOnly, boolean available) {
        this.bm = bm;
        this.available = available;
        setText(bm.getTitle());
        String iconKey;
        if (!available) {
            iconKey = ICON_UNAVAILABLE;
        } else if (readOnly) {
            iconKey = ICON_READ_ONLY;
        } else {
            iconKey = ICON_EDITABLE;
        }
        setIcon(LocaleBundle.getImageIcon(iconKey));
    }

    /**
     * Makes the label of a book for a user: whether the book is in the
     * library and whether the user's keys allow editing it. Call within a
     * transaction.
     */
    public static BookLabel create(BookMetadata bm, SelnovikUser user) {
        boolean available = DaoManager.getBookDao().existsByMetadataJdbc(bm);
        boolean readOnly = isReadOnly(bm, user);
        return new BookLabel(bm, readOnly, available);
    }

    /**
     * @return true if the user's best key for the book does not allow
     *         editing it. Call within a transaction.
     */
    public static boolean isReadOnly(BookMetadata bm, SelnovikUser user) {
        Level bestKeyLevel = DaoManager.getKeyDao().findBestBookKeyLevel(user, bm);
        return !bm.keyAllows(user, bestKeyLevel, Level.BOOK_EDIT);
    }

    public BookMetadata getBm() {
        return bm;
    }

    /**
     * @return true if the book is in the library (and can be opened)
     */
    public boolean isAvailable() {
        return available;
    }

    public String getTitle() {
        return bm.getTitle();
    }

    /**
     * @return the title: trees and lists show a label by its text form
     */
    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BookLabel)) {
            return false;
        }
        String code = bm.getBookCode();
        String otherCode = ((BookLabel) obj).bm.getBookCode();
        return code == null ? otherCode == null : code.equals(otherCode);
    }

    @Override
    public int hashCode() {
        String code = bm.getBookCode();
        return code == null ? 0 : code.hashCode();
    }
}
