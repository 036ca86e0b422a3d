/*
 * Maps a VARCHAR column to a Layout for Hibernate, writing the layout's name and reading it back
 * through Layout.getInstance. Layouts are treated as immutable, so copying, caching and merging
 * return the same object.
 */
package sb.dao;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

import sb.model.Layout;

/**
 * Stores a {@link Layout} as its name (e.g. "LT-P-2").
 */
public class LayoutUserType implements UserType {

	private static final int[] SQL_TYPES = {Types.VARCHAR};

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@SuppressWarnings("rawtypes")
	public Class returnedClass() {
		return Layout.class;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		String name = rs.getString(names[0]);
		// The stored name is trimmed before the lookup, so padding from a fixed-width column does
		// not change which layout is found.
		return rs.wasNull() || name == null ? null : Layout.getInstance(name.trim());
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, ((Layout) value).getName());
		}
	}

	public boolean equals(Object x, Object y) {
		// Falls back to Layout.equals, so two separate instances with equal values count as
		// unchanged and trigger no update.
		return x == y || (x != null && x.equals(y));
	}

	public int hashCode(Object x) {
		return x.hashCode();
	}

	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) {
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
