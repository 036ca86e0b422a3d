/*
 * Builds a small library in the test database once for the class and checks what the browser
 * lists, search, recent-books tab and genealogy tree show for it. The library has one user,
 * English and French language infos, a prime book and two books derived from it. The static fields
 * hold these objects for every test. Each DAO call runs between startTransaction and
 * commitTransaction. book and save build and persist a book, while texts and findList read what a
 * Swing list shows.
 */
package sb.ui.lb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import sb.biz.BookDeleter;
import sb.biz.UserManager;
import sb.biz.genealogy.GenealogyUtil;
import sb.biz.search.Criterion;
import sb.biz.search.SearchImpl;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.ui.editor.BookLabel;
import sb.util.IdGen;
import sb.util.SortTreeModel;

/**
 * The library browser's lists on a library of three books: a prime book and
 * two books derived from it, one of them in French.
 */
public class LibraryBrowserListsTest {

    private static SelnovikUser user;

    private static LanguageInfo english;

    private static LanguageInfo french;

    private static Selnovik prime;

    private static Selnovik schools;

    private static Selnovik atlas;

    @BeforeClass
    public static void fillLibrary() throws Exception {
        // The test database must be ready before any DAO is used.
        TestDatabase.init();
        DaoManager.startTransaction();
        user = new SelnovikUser("H3LBTEST1");
        user.setLanguage("en");
        user.setCountry("US");
        user.defaultUserParms();
        DaoManager.getUserDao().makePersistent(user);
        english = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("eng"),
                DaoManager.getCountryDao().findByCountryCode("US"), "English");
        french = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("fra"),
                DaoManager.getCountryDao().findByCountryCode("FR"), "French");
        DaoManager.getLanguageInfoDao().makePersistent(english);
        DaoManager.getLanguageInfoDao().makePersistent(french);
        DaoManager.commitTransaction();
        UserManager.setActiveUser(user);

        prime = save(book("Rivers of the world", null, english, "Geography", "Nature"));
        schools = save(book("Rivers for schools", prime, english, "Schools", "Nature"));
        // This book's lower-case topic, blank collection and lower-case title are the cases the
        // tests check. Topics differing only in case are merged, blank collections are dropped,
        // and sorting ignores case.
        atlas = save(book("atlas des rivières", prime, french, "geography", " "));
    }

    /**
     * A derived book gets the given parent, plus the parent's own prime metadata as its prime, so
     * all derived books share one prime.
     */
    private static Selnovik book(String title, Selnovik parent, LanguageInfo language, String topic,
            String collection) {
        BookMetadata bm = new BookMetadata(IdGen.book());
        bm.setTitle(title);
        bm.setLayout(Layout.LT_P_2);
        bm.setLanguageInfo(language);
        bm.setOwner(user);
        bm.setSoftwareVersion("2.1");
        bm.addTopic(topic);
        bm.setCollection(collection);
        if (parent != null) {
            bm.setParentBookMetadata(parent.getBookMetadata());
            bm.setPrimeBookMetadata(parent.getBookMetadata().getPrimeBookMetadata());
        }
        return new Selnovik(bm);
    }

    /**
     * Each book is stored in its own transaction, so it is committed before the tabs and searches
     * read it.
     */
    private static Selnovik save(Selnovik book) {
        DaoManager.startTransaction();
        DaoManager.getBookDao().makePersistent(book);
        DaoManager.commitTransaction();
        return book;
    }

    private static List<String> texts(JList list) {
        List<String> result = new ArrayList<String>();
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            // Language entries are compared by display name, for example "English [ENG]"; all
            // other entries by toString.
            result.add(item instanceof LanguageInfo ? ((LanguageInfo) item).getDisplayName() : item.toString());
        }
        return result;
    }

    /**
     * Depth-first search that returns the first JList found, or null. The JList test comes before
     * the recursion because a JList is itself a Container.
     */
    private static JList findList(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JList) {
                return (JList) child;
            }
            if (child instanceof Container) {
                JList list = findList((Container) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void browseTabListsTitleLettersTopicsCollectionsAndLanguages() {
        BrowseTab tab = new BrowseTab(null);
        tab.refresh();
        List<String> letters = texts(tab.getCurrentList(0));
        // The letter list starts with "All Books". "A" comes from the lower-case title "atlas des
        // rivières", and "R" from the two English titles.
        assertEquals("All Books", letters.get(0));
        assertTrue(letters.containsAll(Arrays.asList("A", "R")));

        List<String> topics = texts(tab.getCurrentList(1));
        assertTrue(topics.contains("Schools"));
        int geography = 0;
        for (String topic : topics) {
            geography += topic.equalsIgnoreCase("geography") ? 1 : 0;
        }
        // "Geography" and "geography" must count as a single entry.
        assertEquals("topics that differ in case only are listed once", 1, geography);

        List<String> collections = texts(tab.getCurrentList(2));
        assertTrue(collections.contains("Nature"));
        assertFalse("blank collections are left out", collections.contains(" "));

        List<String> languages = texts(tab.getCurrentList(3));
        assertTrue(languages.containsAll(Arrays.asList("English [ENG]", "French [FRA]")));

        // SearchImpl reads through the DAOs, so its calls sit inside a transaction.
        DaoManager.startTransaction();
        SearchImpl search = new SearchImpl();
        assertEquals("a letter lists the titles that begin with it", codes(prime, schools),
                new HashSet<String>(search.browseByTitle("R")));
        assertEquals(codes(atlas), new HashSet<String>(search.browseByLanguage(french)));
        DaoManager.commitTransaction();
    }

    @Test
    public void searchCriteriaAreAllMet() {
        SearchImpl search = new SearchImpl();
        DaoManager.startTransaction();
        // Title matching ignores case, so "RIVERS" finds the two English books but not "atlas des
        // rivières".
        Criterion title = new Criterion(search.getTitleType(), "RIVERS");
        assertEquals(codes(prime, schools), new HashSet<String>(search.search(Arrays.asList(title))));
        Criterion topic = new Criterion(search.getTopicType(), "school");
        // Given together, the criteria must all hold. "school" matches the topic "Schools",
        // leaving only that book.
        assertEquals(codes(schools), new HashSet<String>(search.search(Arrays.asList(title, topic))));
        Criterion language = new Criterion(search.getLanguageNameType(), "French");
        // No French book has "rivers" in its title, so the combined search finds nothing.
        assertEquals(0, search.search(Arrays.asList(title, language)).size());
        DaoManager.commitTransaction();
    }

    @Test
    public void recentBooksAreTheLastTenWithoutDeletedOnes() {
        // An extra derived book, saved only so it can be put in the recent list and then deleted.
        Selnovik gone = save(book("Rivers that dried up", prime, english, "Geography", "Nature"));
        user.clearRobs();
        // Seven codes of books that were never stored, then four real ones, make ten entries in
        // all.
        for (int i = 0; i < 7; i++) {
            user.addRob(IdGen.book());
        }
        user.addRob(gone.getBookCode());
        user.addRob(prime.getBookCode());
        user.addRob(atlas.getBookCode());
        user.addRob(schools.getBookCode());
        assertEquals(10, user.getRobs().size());
        DaoManager.startTransaction();
        BookDeleter.delete(DaoManager.getBookDao().findByBookCode(gone.getBookCode()));
        DaoManager.commitTransaction();

        RecentBooksTab tab = new RecentBooksTab(null);
        tab.refresh();
        // Only the three books that still exist are shown, with the last one added first. The
        // seven unknown codes and the deleted book are left out.
        assertEquals(Arrays.asList("Rivers for schools", "atlas des rivières", "Rivers of the world"),
                texts(findList(tab)));
        // After refresh, the user's recent list holds only those three codes, in the shown order.
        assertEquals(Arrays.asList(schools.getBookCode(), atlas.getBookCode(), prime.getBookCode()),
                user.getRobs());
    }

    @Test
    public void genealogyShowsThePrimeBookWithItsDerivedBooksSorted() {
        // An empty root whose children are kept sorted by GenComparator.
        SortTreeModel model = new SortTreeModel(new DefaultMutableTreeNode(), new GenealogyUtil.GenComparator());
        DaoManager.startTransaction();
        GenealogyUtil.fillModel(model, user);
        BookLabel primeLabel = BookLabel.create(prime.getBookMetadata(), user);
        DaoManager.commitTransaction();

        TreePath path = GenealogyUtil.findNode((DefaultMutableTreeNode) model.getRoot(), primeLabel);
        // A path count of 2 means root plus one node, so the prime book's node hangs directly
        // under the root.
        assertEquals("a prime book is a shell under the root", 2, path.getPathCount());
        DefaultMutableTreeNode shell = (DefaultMutableTreeNode) path.getLastPathComponent();
        assertEquals(2, shell.getChildCount());
        BookLabel first = (BookLabel) ((DefaultMutableTreeNode) shell.getChildAt(0)).getUserObject();
        BookLabel second = (BookLabel) ((DefaultMutableTreeNode) shell.getChildAt(1)).getUserObject();
        // Ignoring case, "atlas" (a) sorts before "Rivers" (r). A case-sensitive order would put
        // the upper-case R first.
        assertEquals("derived books sorted by title, ignoring case", "atlas des rivières", first.toString());
        assertEquals("Rivers for schools", second.toString());
        assertTrue(first.isAvailable());
        // The tree model must report the same child count as the root node itself.
        assertEquals(model.getChildCount(model.getRoot()), ((DefaultMutableTreeNode) model.getRoot()).getChildCount());
    }

    /**
     * Book codes as a set, so they can be compared with search results regardless of order.
     */
    private static HashSet<String> codes(Selnovik... books) {
        HashSet<String> result = new HashSet<String>();
        for (Selnovik book : books) {
            result.add(book.getBookCode());
        }
        return result;
    }
}
