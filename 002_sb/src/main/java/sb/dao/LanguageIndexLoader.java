/*
 * Supplies EthnologueLoader with the list resource paths, the delete and insert SQL, and the
 * record mapping for the language_index table. Each source record becomes a surrogate record whose
 * code and country are replaced by keys looked up through the inherited statements.
 */
package sb.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import sb.util.db.Database;

public class LanguageIndexLoader extends EthnologueLoader {

	public LanguageIndexLoader(Database db) {
		super(db);
	}

	@Override
	public String getEthnologuePath() {
		return "sb/dao/LanguageIndex.lst";
	}

	@Override
	public String getInsertString() {
		return "insert into language_index (language_key, language_code_key, " +
				"country_key, name) values (?,?,?,?)";
	}

	@Override
	public void insertRecord(PreparedStatement stmt, String[] values)
			throws SQLException {
		// The first three fields must be integer strings, which getSurrogateRecord produces from
		// the key and the two lookups.
		stmt.setInt(1, Integer.parseInt(values[0]));
		stmt.setInt(2, Integer.parseInt(values[1]));
		stmt.setInt(3, Integer.parseInt(values[2]));
		stmt.setString(4, values[3]);
		stmt.executeUpdate();
	}
	
	@Override
	public String[] getSurrogateRecord(int key, String[] record)
			throws SQLException {
		assert !record[3].equals("D");
		String[] result = new String[4];
		result[0] = String.valueOf(key);
		result[1] = String.valueOf(getKey(getLanguageCodeKeyStmt, record[0].toUpperCase()));
		result[2] = String.valueOf(getKey(getCountryStmt, record[1]));
		result[3] = record[3];
		return result;
	}

	@Override
	public String getSimplePath() {
		return "sb/dao/LanguageIndexSimple.lst";
	}
	
	@Override
	public String getDeleteString(){
		return "delete from language_index";
	}
}
