package sb.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.util.IdGen;

/**
 * Deleting books from the library: the metadata of a deleted version stays
 * while versions derived from it are in the library, and goes with the last
 * of them.
 */
public class DeleteBookTaskTest {

    private static SelnovikUser user;
    private static LanguageInfo english;

    @BeforeClass
    public static void setUpDatabase() throws Exception {
        TestDatabase.init();
        user = new SelnovikUser("DELETER-" + IdGen.getUID());
        user.setLanguage("en");
        user.setCountry("US");
        user.setParameter(SelnovikUser.MAX_ROBS, "10");
        DaoManager.startTransaction();
        DaoManager.getUserDao().makePersistent(user);
        english = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("eng"),
                DaoManager.getCountryDao().findByCountryCode("US"), "English (delete test)");
        DaoManager.getLanguageInfoDao().makePersistent(english);
        DaoManager.commitTransaction();
        UserManager.setActiveUser(user);
    }

    @Test
    public void deletedVersionKeepsItsMetadataWhileVersionsDescendFromIt() {
        Selnovik prime = book("Rivers", null);
        Selnovik version = book("Rivers, revised", prime.getBookMetadata());
        Selnovik grandchild = book("Rivers, for teachers", version.getBookMetadata());
        DaoManager.startTransaction();
        DaoManager.getBookDao().makePersistent(prime);
        DaoManager.getBookDao().makePersistent(version);
        DaoManager.getBookDao().makePersistent(grandchild);
        user.addRob(version.getBookCode());
        DaoManager.getUserDao().makePersistent(user);
        DaoManager.commitTransaction();

        DeleteBookTask task = new DeleteBookTask(Collections.singletonList(version.getBookCode()), null);
        task.run();

        assertEquals(Arrays.asList(version.getBookCode()), task.deletedBookCodes);
        assertFalse(user.getRobs().contains(version.getBookCode()));
        DaoManager.startTransaction();
        assertFalse(DaoManager.getBookDao().existsByBookCode(version.getBookCode()));
        BookMetadata shell = DaoManager.getBookMetadataDao().findByBookCode(version.getBookCode());
        assertNotNull("shell of the deleted version", shell);
        assertEquals(shell, DaoManager.getBookMetadataDao().findByBookCode(grandchild.getBookCode())
                .getParentBookMetadata());
        DaoManager.commitTransaction();

        new DeleteBookTask(Arrays.asList(grandchild.getBookCode(), "NO-SUCH-BOOK"), null).run();

        DaoManager.startTransaction();
        assertNull(DaoManager.getBookMetadataDao().findByBookCode(grandchild.getBookCode()));
        assertNull(DaoManager.getBookMetadataDao().findByBookCode(version.getBookCode()));
        assertTrue(DaoManager.getBookDao().existsByBookCode(prime.getBookCode()));
        DaoManager.commitTransaction();
    }

    private static Selnovik book(String title, BookMetadata parent) {
        BookMetadata bm = new BookMetadata(IdGen.book());
        bm.setTitle(title);
        bm.setLayout(Layout.LT_P_2);
        bm.setLanguageInfo(english);
        bm.setOwner(user);
        bm.setSoftwareVersion("2.1");
        if (parent != null) {
            bm.setParentBookMetadata(parent);
            bm.setPrimeBookMetadata(parent.getPrimeBookMetadata());
        }
        return new Selnovik(bm);
    }
}
