package sb.dao;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

import sb.util.db.Database;
import sb.util.db.HibernateUtil;

/**
 * Entry point of the persistence layer: the transactions of the current thread
 * (on top of {@link HibernateUtil}, whose sessions are bound to the thread) and
 * one instance of each DAO.
 * <p>
 * Transactions do not nest: {@link #startTransaction()} begins one only if the
 * thread has none and says whether it did, so that a caller can end only what
 * it began with {@link #commitTransaction(boolean)}.
 */
public class DaoManager {

	private static final SelnovikDao bookDao = new HibernateSelnovikDao();
	private static final BookMetadataDao bookMetadataDao = new HibernateBookMetadataDao();
	private static final CountryDao countryDao = new HibernateCountryDao();
	private static final KeyDao keyDao = new HibernateKeyDao();
	private static final LanguageCodeDao languageCodeDao = new HibernateLanguageCodeDao();
	private static final LanguageInfoDao languageInfoDao = new HibernateLanguageInfoDao();
	private static final LocaleDao localeDao = new HibernateLocaleDao();
	private static final SystemParameterDao systemParameterDao = new HibernateSystemParameterDao();
	private static final ThingyDao thingyDao = new HibernateThingyDao();
	private static final UserDao userDao = new HibernateUserDao();

	private DaoManager() {
	}

	/**
	 * Points the persistence layer at the given database (its path is what
	 * HibernateUtil connects to when it starts). Null leaves the setting as it is.
	 */
	public static void setDatabase(Database database) {
		if (database != null) {
			System.setProperty("selnovik.db.path", database.getDbPath().getAbsolutePath());
		}
	}

	/**
	 * Begins a transaction if the current thread has none.
	 *
	 * @return true if a transaction was begun by this call
	 */
	public static boolean startTransaction() {
		if (isTransactionActive()) {
			return false;
		}
		HibernateUtil.beginTransaction();
		return true;
	}

	/** Commits the transaction of the current thread, if there is one. */
	public static void commitTransaction() {
		if (!isTransactionActive()) {
			return;
		}
		try {
			HibernateUtil.commitTransaction();
		} catch (HibernateException e) {
			abandonFailedTransaction();
			throw new DaoException(e);
		}
	}

	/**
	 * Commits the transaction only if the caller began it.
	 *
	 * @param started what {@link #startTransaction()} returned
	 */
	public static void commitTransaction(boolean started) {
		if (started) {
			commitTransaction();
		}
	}

	/** Rolls back the transaction of the current thread, if there is one. */
	public static void rollbackTransaction() {
		if (isTransactionActive()) {
			HibernateUtil.rollbackTransaction();
		}
	}

	/** Rolls back what the current thread has open and closes all database connections. */
	public static void close() {
		rollbackTransaction();
		HibernateUtil.getSessionFactory().close();
	}

	/**
	 * Switches off the foreign key checks of a table (and of the constraints
	 * that point at it) for the connection's database.
	 */
	public static void disableConstraints(String table) {
		setReferentialIntegrity(table, false);
	}

	/**
	 * Writes the pending changes of the current session, then switches the
	 * foreign key checks of the table back on (existing rows are not checked).
	 */
	public static void enableConstraints(String table) {
		HibernateUtil.getSession().flush();
		setReferentialIntegrity(table, true);
	}

	private static void setReferentialIntegrity(String table, boolean enabled) {
		String sql = "ALTER TABLE " + table + " SET REFERENTIAL_INTEGRITY " + (enabled ? "TRUE" : "FALSE");
		try {
			Statement stmt = HibernateUtil.getConnection().createStatement();
			try {
				stmt.execute(sql);
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(sql, e);
		}
	}

	private static boolean isTransactionActive() {
		return HibernateUtil.getSession().getTransaction().isActive();
	}

	/** After a failed commit: roll the connection back and release the session. */
	private static void abandonFailedTransaction() {
		Session session = HibernateUtil.getSession();
		try {
			Transaction tx = session.getTransaction();
			tx.rollback();
		} catch (HibernateException e) {
			Logger.getLogger(DaoManager.class).warn("Rollback after failed commit", e);
		} finally {
			if (session.isOpen()) {
				session.close();
			}
		}
	}

	public static SelnovikDao getBookDao() {
		return bookDao;
	}

	public static BookMetadataDao getBookMetadataDao() {
		return bookMetadataDao;
	}

	public static CountryDao getCountryDao() {
		return countryDao;
	}

	public static KeyDao getKeyDao() {
		return keyDao;
	}

	public static LanguageCodeDao getLanguageCodeDao() {
		return languageCodeDao;
	}

	public static LanguageInfoDao getLanguageInfoDao() {
		return languageInfoDao;
	}

	public static LocaleDao getLocaleDao() {
		return localeDao;
	}

	public static SystemParameterDao getSystemParameterDao() {
		return systemParameterDao;
	}

	public static ThingyDao getThingyDao() {
		return thingyDao;
	}

	public static UserDao getUserDao() {
		return userDao;
	}
}
