package sb.dao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import sb.util.db.Database;

/**
 * Loads one table of the SIL Ethnologue data (countries, language codes,
 * language names) from a tab-separated class-path file into the database,
 * through the database's open JDBC connection. Each line is a record; the
 * loader gives each record a surrogate key counting from 1, and the subclass
 * turns it into the values of its insert statement.
 */
public abstract class EthnologueLoader {

	private final Database database;

	/** Finds the key of a country by its code (during a load). */
	protected PreparedStatement getCountryStmt;

	/** Finds the key of a language code by its code (during a load). */
	protected PreparedStatement getLanguageCodeKeyStmt;

	public EthnologueLoader(Database database) {
		this.database = database;
	}

	/** Class-path resource of the full data. */
	public abstract String getEthnologuePath();

	/** Class-path resource of a reduced data set. */
	public abstract String getSimplePath();

	public abstract String getInsertString();

	public abstract String getDeleteString();

	/**
	 * Turns a record of the file into the values to insert.
	 *
	 * @param key the surrogate key of the record
	 * @param values the fields of the line
	 */
	public abstract String[] getSurrogateRecord(int key, String[] values) throws SQLException;

	/** Binds the values to the insert statement and executes it. */
	public abstract void insertRecord(PreparedStatement stmt, String[] values) throws SQLException;

	public void loadFull() {
		load(getEthnologuePath());
	}

	public void loadSimple() {
		load(getSimplePath());
	}

	public void delete() throws SQLException {
		Statement stmt = getConnection().createStatement();
		try {
			stmt.executeUpdate(getDeleteString());
		} finally {
			stmt.close();
		}
	}

	/**
	 * Looks up a key with one of the lookup statements.
	 *
	 * @throws SQLException if there is no such code
	 */
	protected int getKey(PreparedStatement stmt, String code) throws SQLException {
		stmt.setString(1, code);
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("No key for code '" + code + "'");
			}
			return rs.getInt(1);
		} finally {
			rs.close();
		}
	}

	private Connection getConnection() {
		return database.getConnection();
	}

	private void load(String path) {
		InputStream in = getClass().getClassLoader().getResourceAsStream(path);
		if (in == null) {
			throw new DaoException("Missing SIL data file " + path);
		}
		int key = 1;
		String line = null;
		try {
			Connection conn = getConnection();
			getCountryStmt = conn.prepareStatement("select country_key from country where country_id = ?");
			getLanguageCodeKeyStmt = conn.prepareStatement(
					"select language_code_key from language_code where lang_id = ?");
			PreparedStatement insert = conn.prepareStatement(getInsertString());
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() == 0) {
						continue;
					}
					insertRecord(insert, getSurrogateRecord(key, line.split("\t")));
					key++;
				}
			} finally {
				insert.close();
				getCountryStmt.close();
				getLanguageCodeKeyStmt.close();
				in.close();
			}
		} catch (SQLException e) {
			throw new DaoException(path + ": record " + key + " [" + line + "]", e);
		} catch (IOException e) {
			throw new DaoException(path, e);
		}
		Logger.getLogger(EthnologueLoader.class).info("Loaded " + (key - 1) + " records from " + path);
	}
}
