/*
 * Supplies an Ethnologue loader with the country resource paths and the insert and delete SQL for
 * the country table; the record getSurrogateRecord builds lines up with the three parameters
 * insertRecord binds.
 */
package sb.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import sb.util.db.Database;

/**
 * Loads the countries: Ethnologue CountryCodes layout, CountryID, Name, Area.
 */
public class CountryLoader extends EthnologueLoader {

	public CountryLoader(Database db) {
		super(db);
	}

	@Override
	public String getEthnologuePath() {
		return "sb/dao/CountryCodes.lst";
	}

	@Override
	public String getSimplePath() {
		return "sb/dao/CountryCodesSimple.lst";
	}

	@Override
	public String getInsertString() {
		return "insert into country (country_key, country_id, name) values (?,?,?)";
	}

	@Override
	public String[] getSurrogateRecord(int key, String[] values) throws SQLException {
		// Only the first two source fields are used, so Area is dropped; key 5 with {"de",
		// "Germany", …} gives {"5", "DE", "Germany"}.
		return new String[]{Integer.toString(key), values[0].toUpperCase(), values[1]};
	}

	@Override
	public void insertRecord(PreparedStatement stmt, String[] values) throws SQLException {
		// The key travels as text, so a non-numeric first field throws NumberFormatException here.
		stmt.setInt(1, Integer.parseInt(values[0]));
		stmt.setString(2, values[1]);
		stmt.setString(3, values[2]);
		stmt.executeUpdate();
	}

	@Override
	public String getDeleteString() {
		return "delete from country";
	}
}
