/*
 * Decides what the current user may do with books and page items by combining key levels from the
 * key DAO with the permission checks on BookMetadata, PageItem and Thingy. All state is static:
 * one user and two caches, one of book key levels per book metadata and one of content key levels
 * per book and prime page item code. Lookups fill the caches on first use and store null results
 * too. setUser empties both caches when the user changes, so cached levels belong to the current
 * user.
 */
package sb.biz;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Key;
import sb.model.Level;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.Thingy;

public class DrmManager {

    /**
     * Best book key level per metadata; a stored null means no key was found anywhere in the
     * ancestry, which containsKey still counts as cached.
     */
    private static Map<BookMetadata, Level> bookKeyLevels = new HashMap<>();
    /**
     * Inner maps are keyed by prime page item code, so items sharing a prime code share one cached
     * level.
     */
    private static Map<BookMetadata, Map<String, Level>> contentKeyLevelsByBook = new HashMap<>();
    private static SelnovikUser user = null;

    public static void setUser(SelnovikUser user) {
        // Comparison is by reference, so passing a different but equal user object still clears
        // the caches.
        if (DrmManager.user != user) {
            DrmManager.user = user;
            clearCache();
        }
    }

    public static void clearCache() {
        bookKeyLevels.clear();
        contentKeyLevelsByBook.clear();
    }

    private static SelnovikUser getUser() {
        return DrmManager.user;
    }

    /**
     * Walks from the given metadata up through its parents, asking for the best level at each
     * depth, where depth counts steps from the starting book. The first non-null level wins, so
     * nearer versions take priority. Example: no key on a clone but one on its parent stops the
     * loop after the lookup at depth 1.
     */
    public static Level getBookKeyLevel(BookMetadata bookMetadata) {
        if (!bookKeyLevels.containsKey(bookMetadata)) {
            boolean trxStarted = DaoManager.startTransaction();
            int depth = 0;
            Level level = null;
            BookMetadata curBookMetadata = bookMetadata;
            while (level == null && curBookMetadata != null) {
                level = DaoManager.getKeyDao().findBestBookKeyLevel(getUser(), curBookMetadata, depth);
                BookMetadata parent = curBookMetadata.getParentBookMetadata();
                // The parent is reloaded by id through the DAO before the next lookup rather than
                // used as returned by getParentBookMetadata.
                curBookMetadata = parent == null ? null : DaoManager.getBookMetadataDao().findById(parent.getId());
                depth++;
            }
            DaoManager.commitTransaction(trxStarted);
            // Caching null means a book without keys is not queried again until clearCache or a
            // user change.
            bookKeyLevels.put(bookMetadata, level);
        }
        return bookKeyLevels.get(bookMetadata);
    }

    /**
     * Returns a list of all applicable keys, in order of priority.
     * For example, if given a clone, it should return a list including keys
     * to the original, the first ancestor of this clone, and the
     * first ancestor of that clone.
     * @param bookMetadata the bookMetadata of a book. NOTE THIS CAN BE A SHELL OR CLONE
     * It should be the most specific book version this user is using.
     * @return a list of all applicable keys, in order of priority.
     */
    public static List<Key> getBookKeys(BookMetadata bookMetadata) {
        // Keys are appended level by level, so all depth 0 keys come before depth 1 keys and so
        // on, giving the priority order.
        List<Key> keys = new LinkedList<>();
        boolean trxStarted = DaoManager.startTransaction();
        int depth = 0;
        BookMetadata curBookMetadata = bookMetadata;
        while (curBookMetadata != null) {
            // Unlike getBookKeyLevel, the lookup here is by book code rather than by metadata.
            List<Key> levelKeys = DaoManager.getKeyDao().findByUserAndBookCode(getUser(), curBookMetadata.getBookCode(), depth);
            keys.addAll(levelKeys);
            BookMetadata parent = curBookMetadata.getParentBookMetadata();
            curBookMetadata = parent == null ? null : DaoManager.getBookMetadataDao().findById(parent.getId());
            depth++;
        }
        DaoManager.commitTransaction(trxStarted);
        return keys;
    }

    /**
     * Counts steps from bm up to the ancestor whose book code equals the key's target code.
     * Example: a key targeting the grandparent misses at depths 0 and 1 and returns 2. Reaching
     * the end of the chain without a match throws.
     */
    public static int getBookDepthFromKey(BookMetadata bm, Key key) {
        int depth = 0;
        BookMetadata curMetadata = bm;
        while (curMetadata != null) {
            if (curMetadata.getBookCode().equals(key.getTargetCode())) {
                return depth;
            }
            // Only reading the parent reference is wrapped in the transaction; the findById reload
            // happens after the commit.
            boolean trxStarted = DaoManager.startTransaction();
            BookMetadata parent = curMetadata.getParentBookMetadata();
            DaoManager.commitTransaction(trxStarted);
            curMetadata = (parent == null) ? null : DaoManager.getBookMetadataDao().findById(parent.getId());
            depth++;
        }
        throw new IllegalArgumentException("Key does not apply to this book");
    }

    public static boolean bookDrmAllows(BookMetadata bookMetadata, Level drmLevel) {
        Level bookKeyLevel = DrmManager.getBookKeyLevel(bookMetadata);
        // A null metadata allows any level; the cached level lookup still runs before that check.
        return (bookMetadata == null) || (bookMetadata.keyAllows(getUser(), bookKeyLevel, drmLevel));
    }

    public static boolean hasOwnership(BookMetadata bm) {
        if (bm == null) {
            return true;
        }
        Level bookKeyLevel = DrmManager.getBookKeyLevel(bm);
        return bm.keyAllows(getUser(), bookKeyLevel, Level.BOOK_OWNER);
    }

    public static boolean isEditable(BookMetadata bookMetadata) {
        Level bookKeyLevel = DrmManager.getBookKeyLevel(bookMetadata);
        return (bookMetadata == null) || bookMetadata.isEditable(getUser(), bookKeyLevel);
    }

    public static boolean isEditable(Selnovik selnovik) {
        return (selnovik == null) || isEditable(selnovik.getBookMetadata());
    }

    public static boolean isReadable(BookMetadata bm) {
        return bm.keyAllows(getUser(), getBookKeyLevel(bm), Level.BOOK_READ);
    }

    /**
     * An empty list counts as editable; the loop stops at the first item that is not.
     */
    public static boolean isEditable(List<PageItem> pageItems) {
        for (PageItem pi : pageItems) {
            if (!isEditable(pi)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Markup is allowed when the item is editable or, failing that, when its book is unpublished
     * and its creator user code matches the current user's, even without a content key.
     */
    public static boolean isTextboxMarkupAllowed(PageItem pageItem) { 
        if (pageItem == null) {
            return true;
        }
        if (isEditable(pageItem)) {
            return true;
        }
        Selnovik book = pageItem.getBook();
        return (book != null && !book.isPublished() && book.getBookMetadata().getCreatorUserCode() != null && book.getBookMetadata().getCreatorUserCode().equals(DrmManager.getUser().getUserCode()));
    }

    public static boolean isEditable(PageItem pageItem) {
        // An item with no book has no key to check and is treated as editable.
        if (pageItem == null || pageItem.getBook() == null) {
            return true;
        }
        BookMetadata bm = pageItem.getBook().getBookMetadata();
        Level contentKeyLevel = getContentKeyLevel(pageItem);
        Level bookKeyLevel = DrmManager.getBookKeyLevel(bm);
        // Both the content level for the item and the book level for its book are handed to the
        // item, which makes the decision.
        return pageItem.isEditable(getUser(), contentKeyLevel, bookKeyLevel);
    }

    public static boolean hasOwnership(PageItem pageItem) {
        // Only Thingy items carry content ownership; any other page item, and null, counts as
        // owned.
        if (!(pageItem instanceof Thingy)) {
            return true;
        }
        Thingy thingy = (Thingy) pageItem;
        return thingy.keyAllows(getUser(), getContentKeyLevel(pageItem), Level.CONTENT_OWNER);
    }

    /**
     * Returns null for an item with no book. Otherwise the level is looked up once per book and
     * prime page item code, using whichever item first asks; null results are cached as well.
     */
    public static Level getContentKeyLevel(PageItem pageItem) {
        if (pageItem.getBook() == null) {
            return null;
        }
        BookMetadata bookMetadata = pageItem.getBook().getBookMetadata();
        if (!contentKeyLevelsByBook.containsKey(bookMetadata)) {
            // The inner map is created lazily the first time a book is seen.
            Map<String, Level> levels = new HashMap<>();
            contentKeyLevelsByBook.put(bookMetadata, levels);
        }
        String primeThingyCode = pageItem.getPrimePageItemCode();
        Map<String, Level> contentKeyLevels = contentKeyLevelsByBook.get(bookMetadata);
        if (!contentKeyLevels.containsKey(primeThingyCode)) {
            boolean trxStarted = DaoManager.startTransaction();
            Level bestKey = DaoManager.getKeyDao().findBestContentKeyLevel(getUser(), pageItem);
            DaoManager.commitTransaction(trxStarted);
            contentKeyLevels.put(primeThingyCode, bestKey);
        }
        return contentKeyLevels.get(primeThingyCode);
    }
    
    /**
     * Same rule as isEditable(List) but for any collection; empty gives true.
     */
    public static boolean isAllObjectsEditable( Collection<PageItem> pageItems ) {
        for ( PageItem pageItem : pageItems ) {
            if (!isEditable(pageItem)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * True only when every item passes hasOwnership; an empty collection gives true.
     */
    public static boolean isOwned(Collection<PageItem> pageItems) {
        for (PageItem pageItem : pageItems) {
            if (!hasOwnership(pageItem)) {
                return false;
            }
        }
        return true;
    }
}
