package sb.dao;

import java.io.File;
import java.io.IOException;

import sb.util.db.H2Database;

/**
 * A fresh database for tests: built once per JVM by SelnovikDbBuild (schema
 * and SIL data) in a temporary folder, and given to DaoManager. Hibernate
 * connects to one database per JVM, so every test that needs one calls
 * {@link #init()}.
 */
public final class TestDatabase {

	private static File dbPath;

	private TestDatabase() {
	}

	public static synchronized File init() throws IOException {
		if (dbPath == null) {
			final File dir = File.createTempFile("selnovik-db", "");
			if (!dir.delete() || !dir.mkdir()) {
				throw new IOException("Cannot create " + dir);
			}
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					delete(dir);
				}
			});
			dbPath = new File(dir, "14/data");
			SelnovikDbBuild.staticBuild(dbPath);
			DaoManager.setDatabase(new H2Database(dbPath));
		}
		return dbPath;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
