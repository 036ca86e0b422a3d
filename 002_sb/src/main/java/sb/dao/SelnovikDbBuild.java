/*
 * Builds an H2 database file from two schema scripts and then fills it with a full SIL
 * reference-data load before closing the connection. main takes the file from a VM argument, or
 * uses the installed database path when that argument is absent.
 */
package sb.dao;

import java.io.File;

import org.apache.log4j.Logger;

import sb.Selnovik;
import sb.util.Platform;
import sb.util.db.Database;
import sb.util.db.H2Database;

public class SelnovikDbBuild {

	/**
	 * These are relative paths, so they resolve against the working directory the tool is started
	 * from.
	 */
	public final static String schemaPath = "src/sb/dao/schema-export.sql";
	//TODO: maybe we should just have one schema.sql file
	public final static String schemaPath2 = "src/sb/dao/schema.sql";
	
	public static void main(String[] args) throws Exception {
		String path = Platform.getDatabasePathVmArg();
		File file = null;
		if (path == null) {
			file = Platform.getInstalledDBPath();
		} else {
			file = new File(path);
		}
		Logger.getRootLogger().info(file);
		staticBuild(file);
	}
	
	public static void staticBuild(File dbPath) {
		Selnovik.enableLogging();
		Database db = new H2Database(dbPath);
		// Both scripts are registered before build() and in this order, and the SIL load runs only
		// once build() has returned.
		db.addImportFile(new File(schemaPath));
		db.addImportFile(new File(schemaPath2));
		db.build();
		new SILLoader(db).loadFull();
		db.closeConnection();
	}

}
