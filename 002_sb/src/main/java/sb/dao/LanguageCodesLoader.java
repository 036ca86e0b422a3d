/*
 * Supplies EthnologueLoader with the list resource paths, the delete and insert SQL, and the
 * record mapping for the language_code table.
 */
package sb.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import sb.util.db.Database;

public class LanguageCodesLoader extends EthnologueLoader {

	public LanguageCodesLoader(Database db) {
		super(db);
	}

	@Override
	public String getEthnologuePath() {
		return "sb/dao/LanguageCodes.lst";
	}

	@Override
	public String getInsertString() {
		return "insert into language_code (language_code_key, lang_id) values (?,?)";
	}

	@Override
	public String getSimplePath() {
		return "sb/dao/LanguageCodesSimple.lst";
	}

	@Override
	public String[] getSurrogateRecord(int key, String[] values) throws SQLException {
		int countryKey = getKey(getCountryStmt, values[1]);
		return new String[]{Integer.toString(key), values[0].toUpperCase(), Integer.toString(countryKey),
			values[3]};
	}

	@Override
	public void insertRecord(PreparedStatement stmt, String[] values) throws SQLException {
		stmt.setInt(1, Integer.parseInt(values[0]));
		stmt.setString(2, values[1]);
		stmt.executeUpdate();
	}

	@Override
	public String getDeleteString() {
		return "delete from language_code";
	}

}
