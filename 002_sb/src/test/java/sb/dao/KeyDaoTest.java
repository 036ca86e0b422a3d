/*
 * Checks which key KeyDao picks as the best registration key and the best book key level, using
 * keys whose dates are offsets from now. The two users are stored once per class. Each test stores
 * its keys and metadata through store and storeMetadata, which record every row in stored, and
 * deleteStoredRows removes those rows after the test. Each DAO call runs in a transaction of its
 * own, so every lookup sees what earlier steps committed.
 */
package sb.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import sb.biz.DrmManager;
import sb.model.BookMetadata;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.model.User;
import sb.util.IdGen;

/**
 * The key rules KeyDao answers, on key rows the test stores itself.
 */
public class KeyDaoTest {

	/**
	 * Set once by setUpUsers and never deleted, so the user codes stay valid for every test in the
	 * class.
	 */
	private static SelnovikUser maker;
	private static SelnovikUser colleague;

	/**
	 * Rows in the order they were stored. Deleting them newest first removes keys before the
	 * metadata they name, and a version's metadata before its prime's.
	 */
	private final List<Object> stored = new ArrayList<Object>();

	@BeforeClass
	public static void setUpUsers() throws Exception {
		TestDatabase.init();
		DaoManager.startTransaction();
		maker = new SelnovikUser("KEYUSER01");
		colleague = new SelnovikUser("KEYUSER02");
		DaoManager.getUserDao().makePersistent(maker);
		DaoManager.getUserDao().makePersistent(colleague);
		DaoManager.commitTransaction();
	}

	@After
	public void deleteStoredRows() {
		DaoManager.startTransaction();
		// Goes backwards through stored. Each row is looked up again by id inside this
		// transaction, and that instance is the one made transient.
		for (int i = stored.size() - 1; i >= 0; i--) {
			Object row = stored.get(i);
			if (row instanceof Key) {
				DaoManager.getKeyDao().makeTransient(DaoManager.getKeyDao().findById(((Key) row).getId()));
			} else {
				BookMetadata bm = (BookMetadata) row;
				DaoManager.getBookMetadataDao().makeTransient(DaoManager.getBookMetadataDao().findById(bm.getId()));
			}
		}
		DaoManager.commitTransaction();
	}

	@Test
	public void bestRegistrationKey() {
		// Starts 40 days ago and ended 10 days ago, yet it is still expected as the best key while
		// nothing better exists.
		Key trial = store(KeyType.TRIAL, Level.SB_PRO, maker, null, -40, -10, 0);
		assertEquals("an expired trial still shows the user is on trial", trial, bestRegKey(maker));

		// Ended yesterday, so it is expected not to displace the trial.
		store(KeyType.REGISTRATION, Level.SB_PERSONAL, maker, null, -40, -1, 0);
		assertEquals("an expired registration counts for nothing", trial, bestRegKey(maker));

		// endDays 0 leaves the end date null: an open-ended registration that started yesterday.
		Key access = store(KeyType.REGISTRATION, Level.SB_ACCESS, maker, null, -1, 0, 0);
		assertEquals("a registration beats a trial", access, bestRegKey(maker));

		// The colleague's pro key must not change the maker's answer. With a null user, the pro
		// key from any user is expected to win over the maker's access key.
		Key pro = store(KeyType.REGISTRATION, Level.SB_PRO, colleague, null, -1, 0, 0);
		assertEquals(access, bestRegKey(maker));
		assertEquals("no user chosen yet: the best key of the installation", pro, bestRegKey(null));
	}

	@Test
	public void bestBookKeyLevelAlongTheVersions() {
		BookMetadata prime = storeMetadata(null);
		BookMetadata version = storeMetadata(prime);
		version.setAccessLevel(Level.BOOK_NONE);
		DaoManager.startTransaction();
		// Before any book key exists, the lookup is expected to return null rather than a default
		// level.
		assertNull(DaoManager.getKeyDao().findBestBookKeyLevel(maker, version));
		DaoManager.commitTransaction();

		// Book keys have no user, so store uses the book code as the target. The prime gets a read
		// key at depth 1 and an open edit key at depth 0; the version gets an owner key that
		// expired yesterday.
		store(KeyType.BOOK, Level.BOOK_READ, null, prime.getBookCode(), -1, 0, 1);
		store(KeyType.BOOK, Level.BOOK_EDIT, null, prime.getBookCode(), -1, 0, 0);
		store(KeyType.BOOK, Level.BOOK_OWNER, null, version.getBookCode(), -40, -1, 0);

		DaoManager.startTransaction();
		KeyDao keyDao = DaoManager.getKeyDao();
		// Without a depth argument, the depth 0 edit key decides. With depth 1 only the read key
		// counts, and with depth 2 no key counts.
		assertEquals(Level.BOOK_EDIT, keyDao.findBestBookKeyLevel(maker, prime));
		assertEquals("depth 1 covers the versions made from the book", Level.BOOK_READ,
				keyDao.findBestBookKeyLevel(maker, prime, 1));
		assertNull(keyDao.findBestBookKeyLevel(maker, prime, 2));
		assertNull("expired", keyDao.findBestBookKeyLevel(maker, version));
		DaoManager.commitTransaction();

		// The cache is cleared after setting the user so the level is worked out from the stored
		// keys. The version then reaches read through the prime's depth 1 key.
		DrmManager.setUser(maker);
		DrmManager.clearCache();
		assertEquals(Level.BOOK_READ, DrmManager.getBookKeyLevel(version));
		assertTrue(DrmManager.isReadable(version));
		assertFalse(DrmManager.isEditable(version));
	}

	private static Key bestRegKey(User user) {
		DaoManager.startTransaction();
		Key key = DaoManager.getKeyDao().findBestRegKey(user);
		DaoManager.commitTransaction();
		return key;
	}

	/**
	 * When no target is given and there is a user, the user's code becomes the target. For
	 * example, store(REGISTRATION, SB_ACCESS, maker, null, -1, 0, 0) targets the maker's code,
	 * starts yesterday and has no end date. A unique signature keeps each row distinct.
	 */
	private Key store(KeyType type, Level level, User user, String target, int startDays, int endDays, int depth) {
		Key key = new Key(type, level, target == null && user != null ? user.getUserCode() : target, user);
		key.setStartDate(daysFromNow(startDays));
		key.setEndDate(endDays == 0 ? null : daysFromNow(endDays));
		key.setDepth(depth);
		key.setSignature("TEST-" + IdGen.getUID());
		DaoManager.startTransaction();
		DaoManager.getKeyDao().makePersistent(key);
		DaoManager.commitTransaction();
		stored.add(key);
		return key;
	}

	/**
	 * The parent is set as both parent and prime, so this builds only direct versions of a prime.
	 */
	private BookMetadata storeMetadata(BookMetadata parent) {
		BookMetadata bm = new BookMetadata(IdGen.book());
		bm.setTitle("Key test");
		if (parent != null) {
			bm.setParentBookMetadata(parent);
			bm.setPrimeBookMetadata(parent);
		}
		DaoManager.startTransaction();
		DaoManager.getBookMetadataDao().makePersistent(bm);
		DaoManager.commitTransaction();
		stored.add(bm);
		return bm;
	}

	/**
	 * Calendar.add keeps the time of day, so -1 is this same moment yesterday.
	 */
	private static Date daysFromNow(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}
}
