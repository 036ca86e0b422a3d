package sb.dao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

import sb.model.BookMetadata;
import sb.model.Key;
import sb.model.KeyComparator;
import sb.model.KeySeries;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.PageItem;
import sb.model.User;

/**
 * Keys stored in the installation. Registration and trial keys belong to a
 * user; book, content and association keys have no user and hold for every
 * user of the installation. "Best" means last in the order of
 * {@link #COMPARATOR} (type, then level) among the keys in force today.
 * <p>
 * The depth of a book key says how many generations of versions below its
 * target book it covers: 0 the book itself only, -1 all of them.
 */
public class HibernateKeyDao extends GenericHibernateDao<Key, Long> implements KeyDao {

	/** Orders keys by type, then by level. */
	public static final Comparator<Key> COMPARATOR = new KeyComparator();

	/** @return true if one of the keys is an SB_PERSONAL (Maker) key */
	public static boolean hasPersonal(List<Key> keys) {
		for (Key key : keys) {
			if (key.getLevel() == Level.SB_PERSONAL) {
				return true;
			}
		}
		return false;
	}

	public List<Key> findByUser(User user) {
		return findByCriteria(userIs(user));
	}

	public List<Key> findByType(KeyType type) {
		return findByCriteria(Restrictions.eq("type", type));
	}

	public List<Key> findByUserAndType(User user, KeyType type) {
		return findByCriteria(userIs(user), Restrictions.eq("type", type));
	}

	public Key findBestByUserAndType(User user, KeyType type) {
		return best(active(findByUserAndType(user, type)));
	}

	public List<Key> find(User user, KeyType type, KeySeries series) {
		List<Key> result = new ArrayList<Key>();
		for (Key key : findByUserAndType(user, type)) {
			if (key.getSeries().equals(series)) {
				result.add(key);
			}
		}
		return result;
	}

	/**
	 * The best registration or trial key of the user, or of the whole
	 * installation when the user is null. Registration keys count while they
	 * are in force; a started trial key counts after its end date as well,
	 * because the program itself decides when a trial is over (the trial
	 * clock) and must still see that the user is on trial.
	 */
	public Key findBestRegKey(User user) {
		Date now = new Date();
		List<Key> candidates = new ArrayList<Key>();
		for (Key key : findRegKeys(user)) {
			if (key.isStartedOn(now) && (key.getType().isTrial() || !key.isExpiredOn(now))) {
				candidates.add(key);
			}
		}
		return best(candidates);
	}

	/** All keys that have not expired. */
	public List<Key> findAllValid() {
		List<Key> result = new ArrayList<Key>();
		for (Key key : findAll()) {
			if (!key.isExpired()) {
				result.add(key);
			}
		}
		return result;
	}

	/**
	 * Trial keys that expired more than the given number of days ago and whose
	 * user has no registration key in force.
	 */
	public List<Key> findExpiredTrialKeys(int days) {
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.DATE, -days);
		Date now = new Date();
		List<Key> result = new ArrayList<Key>();
		for (Key key : findByType(KeyType.TRIAL)) {
			if (key.getEndDate() != null && key.getEndDate().before(limit.getTime())
					&& active(findByUserAndType(key.getUser(), KeyType.REGISTRATION), now).isEmpty()) {
				result.add(key);
			}
		}
		return result;
	}

	public List<Key> findRegKeysByUser(User user) {
		return findByCriteria(userIs(user), Restrictions.in("type", KeyType.getTrialAndRegTypes()));
	}

	public Key findTrialKey(User user, KeySeries series) {
		List<Key> keys = find(user, KeyType.TRIAL, series);
		return keys.isEmpty() ? null : keys.get(0);
	}

	public Key findBySignature(String signature) {
		return findUniqueByCriteria(Restrictions.eq("signature", signature));
	}

	public boolean hasValidKey(User user, KeyType type, Level minLevel, String name) {
		Key best = findBest(user, type, name);
		return best != null && best.getLevel().allowsAccessTo(minLevel);
	}

	public boolean hasAssociationKey(User user, String assocCode) {
		return !getAssociationKeys(user, assocCode).isEmpty();
	}

	public List<Key> getAssociationKeys(User user, String assocCode) {
		return active(findByCriteria(Restrictions.eq("type", KeyType.ASSOCIATION),
				Restrictions.eq("targetCode", assocCode), heldBy(user)));
	}

	public Level findBestBookKeyLevel(User user, BookMetadata content) {
		return findBestBookKeyLevel(user, content, 0);
	}

	/**
	 * @param depth how many generations the book is below the book it was
	 *            derived from that is looked up here (0 for the book itself)
	 */
	public Level findBestBookKeyLevel(User user, BookMetadata content, int depth) {
		return levelOf(findBest(user, KeyType.BOOK, content.getBookCode(), depth));
	}

	public Level findBestContentKeyLevel(User user, PageItem pageItem) {
		return levelOf(findBest(user, KeyType.CONTENT, pageItem.getPrimePageItemCode()));
	}

	public Key findBest(User user, KeyType type, String name) {
		return findBest(user, type, name, 0);
	}

	public Key findBest(User user, KeyType type, String name, int depth) {
		List<Key> keys = findByCriteria(Restrictions.eq("type", type), Restrictions.eq("targetCode", name),
				heldBy(user));
		return best(active(covering(keys, depth)));
	}

	public List<Key> searchByTargetName(String name) {
		return findByCriteria(Restrictions.ilike("targetCode", name, MatchMode.ANYWHERE));
	}

	public List<Key> findByUserAndBookCode(User user, String bookCode, int depth) {
		List<Key> keys = findByCriteria(Restrictions.eq("type", KeyType.BOOK), Restrictions.eq("targetCode", bookCode),
				heldBy(user));
		return covering(keys, depth);
	}

	public void refreshKeys(List<Key> keys, Date purchaseDate) {
		throw new UnsupportedOperationException("key production: keys hold no purchase information");
	}

	public void refreshKey(Key key, Date purchaseDate) {
		throw new UnsupportedOperationException("key production: keys hold no purchase information");
	}

	public boolean equivalentKeyExists(Key key, Date purchaseDate) {
		throw new UnsupportedOperationException("key production: keys hold no purchase information");
	}

	private List<Key> findRegKeys(User user) {
		Criterion regTypes = Restrictions.in("type", KeyType.getTrialAndRegTypes());
		if (user == null) {
			return findByCriteria(regTypes);
		}
		return findByCriteria(regTypes, Restrictions.eq("user", user));
	}

	/** Keys of exactly this user (or the keys without user). */
	private static Criterion userIs(User user) {
		return user == null ? Restrictions.isNull("user") : Restrictions.eq("user", user);
	}

	/** Keys the user may use: his own and those without user. */
	private static Criterion heldBy(User user) {
		Criterion noUser = Restrictions.isNull("user");
		return user == null ? noUser : Restrictions.or(noUser, Restrictions.eq("user", user));
	}

	private static List<Key> covering(List<Key> keys, int depth) {
		List<Key> result = new ArrayList<Key>();
		for (Key key : keys) {
			if (key.getDepth() < 0 || key.getDepth() >= depth) {
				result.add(key);
			}
		}
		return result;
	}

	private static List<Key> active(List<Key> keys) {
		return active(keys, new Date());
	}

	private static List<Key> active(List<Key> keys, Date date) {
		List<Key> result = new ArrayList<Key>();
		for (Key key : keys) {
			if (key.isActiveOn(date)) {
				result.add(key);
			}
		}
		return result;
	}

	private static Key best(List<Key> keys) {
		Key best = null;
		for (Key key : keys) {
			if (best == null || COMPARATOR.compare(key, best) > 0) {
				best = key;
			}
		}
		return best;
	}

	private static Level levelOf(Key key) {
		return key == null ? null : key.getLevel();
	}

}
