/*
 * Saves books, users and metadata into the test database, reads them back through the DAOs and
 * deletes books with BookDeleter. setUpDatabase stores one user and a US English language info,
 * which newBook puts into every book's metadata. Each save, lookup and delete runs in its own
 * transaction, so every assertion reads committed rows. The class also checks country lookup and
 * the way DaoManager begins transactions and ties each one to its thread.
 */
package sb.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import sb.biz.BookDeleter;
import sb.model.BookMetadata;
import sb.model.Country;
import sb.model.ImageThingy;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.util.HashCache;
import sb.util.IdGen;

/**
 * Books, users and their metadata go into a database built by SelnovikDbBuild
 * and come back through the DAOs; deleting a book prunes the metadata no other
 * version needs.
 */
public class PersistenceTest {

	/**
	 * Stored once for the class and shared by every book newBook makes.
	 */
	private static SelnovikUser user;
	private static LanguageInfo english;

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestDatabase.init();
		DaoManager.startTransaction();
		user = new SelnovikUser("PERSIST01");
		DaoManager.getUserDao().makePersistent(user);
		// Combines the language code "eng" with the country "US". It is persisted before use so
		// that saved books can refer to it.
		english = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("eng"),
				DaoManager.getCountryDao().findByCountryCode("US"), "English");
		DaoManager.getLanguageInfoDao().makePersistent(english);
		DaoManager.commitTransaction();
	}

	@Test
	public void bookIsSavedFoundByItsCodeAndDeleted() {
		// The picture is not kept on the item after loading; it comes back only through the item's
		// data hash and HashCache.
		byte[] picture = {1, 2, 3, 4};
		Selnovik book = newBook("Health for all", null);
		book.getBookMetadata().addTopic("Health");
		Page page = new Page(IdGen.page(), PageType.CONTENT_PAGE, 1);
		book.getContent().addPage(page);
		ImageThingy image = new ImageThingy(IdGen.thingy());
		image.setData(picture);
		page.addThingy(image);
		// The code is kept before saving so it can still be used to check the lookups after the
		// delete.
		String code = book.getBookCode();

		DaoManager.startTransaction();
		DaoManager.getBookDao().makePersistent(book);
		DaoManager.commitTransaction();

		DaoManager.startTransaction();
		Selnovik found = DaoManager.getBookDao().findByBookCodeInitialized(code);
		DaoManager.commitTransaction();
		BookMetadata bm = found.getBookMetadata();
		assertEquals("Health for all", bm.getTitle());
		assertEquals(Arrays.asList("Health"), bm.getTopics());
		assertEquals("US", bm.getLanguageInfo().getCountry().getCountryCode());
		assertSame(Layout.LT_P_2, bm.getLayout());
		assertEquals(user.getUserCode(), bm.getOwnerUserCode());
		// newBook sets no saved date, so this shows that the first save fills it in.
		assertNotNull("stamped on first save", bm.getLastSavedDate());
		assertTrue(bm.isPrimeVersion());
		// indexOf looks up the loaded page that equals the page built above, instead of relying on
		// the position it was given.
		Page foundPage = found.getContent().getPages().get(found.getContent().getPages().indexOf(page));
		assertEquals(page.getPageCode(), foundPage.getPageCode());
		assertEquals(1, foundPage.getThingies().size());
		String hash = foundPage.getThingies().iterator().next().getDataHash();
		assertTrue(Arrays.equals(picture, HashCache.getData(hash)));

		DaoManager.startTransaction();
		// The delete is expected to remove both the book and its metadata row, as the two exists
		// checks below show.
		BookDeleter.delete(found.getId());
		DaoManager.commitTransaction();

		DaoManager.startTransaction();
		assertFalse(DaoManager.getBookDao().existsByBookCode(code));
		assertFalse(DaoManager.getBookMetadataDao().existsByBookCode(code));
		DaoManager.commitTransaction();
	}

	@Test
	public void metadataStaysWhileADerivedVersionNeedsIt() {
		Selnovik prime = newBook("Water", null);
		Selnovik version = newBook("Water, for schools", prime.getBookMetadata());
		DaoManager.startTransaction();
		DaoManager.getBookDao().makePersistent(prime);
		DaoManager.getBookDao().makePersistent(version);
		DaoManager.commitTransaction();

		DaoManager.startTransaction();
		// The prime is deleted while a version made from it still exists.
		BookDeleter.delete(DaoManager.getBookDao().findByBookCode(prime.getBookCode()));
		DaoManager.commitTransaction();

		DaoManager.startTransaction();
		// The prime's metadata is expected to stay: it is still the root of the genealogy with the
		// version as its only child, and findPrime still returns it. findByLibrary no longer lists
		// it, because the book itself is gone.
		DefaultMutableTreeNode tree = DaoManager.getBookMetadataDao().buildShellGenealogy(prime.getBookCode());
		assertEquals(prime.getBookMetadata(), tree.getUserObject());
		assertEquals(1, tree.getChildCount());
		assertEquals(version.getBookMetadata(), ((DefaultMutableTreeNode) tree.getChildAt(0)).getUserObject());
		assertTrue(DaoManager.getBookMetadataDao().findPrime().contains(prime.getBookMetadata()));
		assertFalse(DaoManager.getBookMetadataDao().findByLibrary().contains(prime.getBookMetadata()));

		// Once the version is deleted in the same transaction, nothing needs the prime's metadata,
		// so both metadata rows are expected to be gone.
		BookDeleter.delete(DaoManager.getBookDao().findByBookCode(version.getBookCode()));
		DaoManager.commitTransaction();

		DaoManager.startTransaction();
		assertNull(DaoManager.getBookMetadataDao().findByBookCode(version.getBookCode()));
		assertNull(DaoManager.getBookMetadataDao().findByBookCode(prime.getBookCode()));
		DaoManager.commitTransaction();
	}

	@Test
	public void countriesAreFoundByCodeAfterSilLoader() {
		DaoManager.startTransaction();
		// The country rows come from the database build. Lookup is expected to ignore case ("us"
		// returns the same row), and an unknown code returns null.
		Country us = DaoManager.getCountryDao().findByCountryCode("US");
		assertEquals("United States", us.getName());
		assertEquals(us, DaoManager.getCountryDao().findByCountryCode("us"));
		assertNull(DaoManager.getCountryDao().findByCountryCode("XX"));
		DaoManager.commitTransaction();
	}

	@Test
	public void transactionsDoNotNestAndBelongToTheirThread() throws Exception {
		// startTransaction returns true only when it opens a new transaction; a second call on the
		// same thread returns false.
		assertTrue(DaoManager.startTransaction());
		assertFalse(DaoManager.startTransaction());
		DaoManager.getSystemParameterDao().set("TEST_PARAMETER", "kept?");
		// The later null check expects this parameter to be gone after rollbackTransaction, so
		// commitTransaction(false) must not have committed the write.
		DaoManager.commitTransaction(false);

		// A one-element array lets the anonymous thread report its result. join makes sure the
		// thread has finished, and its value is visible, before the assertion.
		final boolean[] otherThreadBegan = new boolean[1];
		Thread loader = new Thread() {
			@Override
			public void run() {
				otherThreadBegan[0] = DaoManager.startTransaction();
				DaoManager.commitTransaction();
			}
		};
		loader.start();
		loader.join();
		// A true result shows the other thread got a transaction of its own, even though this
		// thread still has one open.
		assertTrue(otherThreadBegan[0]);

		DaoManager.rollbackTransaction();
		DaoManager.startTransaction();
		assertNull(DaoManager.getSystemParameterDao().get("TEST_PARAMETER"));
		DaoManager.commitTransaction();
	}

	/**
	 * Every book uses the same layout, language, owner and software version. A version takes its
	 * prime from its parent's prime rather than from the parent itself.
	 */
	private static Selnovik newBook(String title, BookMetadata parent) {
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
