/*
 * Wipes and refills reference data in a Database through three table loaders: countries, language
 * codes and, optionally, the language index. Both load paths first delete the existing rows, index
 * first, then languages, then countries, which is the reverse of the order they then load in.
 * Loader failures are rethrown as DaoException. main runs a full load against the platform's H2
 * database with autocommit off, and passing "-noindex" as the first argument skips the index.
 */
package sb.dao;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import sb.util.Platform;
import sb.util.db.Database;
import sb.util.db.H2Database;

public class SILLoader {

	private final boolean includeIndex;
	private final CountryLoader countryLoader;
	private final LanguageCodesLoader languageLoader;
	/**
	 * Stays null when includeIndex is false, and every use is guarded by that flag.
	 */
	private LanguageIndexLoader languageIndexLoader;

	public SILLoader(Database database){
		this(database,true);
	}
	
	public SILLoader(Database database,boolean includeIndex) {
		this.includeIndex = includeIndex;
		countryLoader = new CountryLoader(database);
		languageLoader = new LanguageCodesLoader(database);
		if (includeIndex){
			languageIndexLoader = new LanguageIndexLoader(database);
		}		
	}
	

	public static void main(String[] args) {
		boolean noIndex = args.length > 0 && args[0].equals("-noindex");
		Database db = new H2Database(Platform.getDatabasePath());
		Logger.getRootLogger().info("Importing SIL:" + db.getDbPath());
		db.openConnection();
		try {
			// With autocommit off, the delete and all loads are committed together by the commit
			// after loadFull.
			db.getConnection().setAutoCommit(false);
			db.getConnection().commit();
			new SILLoader(db,!noIndex).loadFull();
			db.getConnection().commit();
			db.getConnection().close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void loadFull() {
		// Deletion runs before the try, so a DaoException it throws is not wrapped a second time.
		delete();
		try {
			countryLoader.loadFull();
			languageLoader.loadFull();
			if (includeIndex){
				languageIndexLoader.loadFull();
			}
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}

	public void delete(){
		try {
			// The index is cleared before the tables it loads after.
			if (includeIndex) languageIndexLoader.delete();			
			languageLoader.delete();
			countryLoader.delete();
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	public void loadSimple() {
		delete();
		try {
			countryLoader.loadSimple();
			languageLoader.loadSimple();
			if (includeIndex){
				languageIndexLoader.loadSimple();
			}
		} catch (Exception e) {
			throw new DaoException(e);
		}
	}
}
