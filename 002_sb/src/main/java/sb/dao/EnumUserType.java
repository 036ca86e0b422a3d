/*
 * Maps a VARCHAR column to a Java enum for Hibernate, storing each constant by its name().
 * Hibernate first calls setParameterValues with the mapping parameters to fix the enum class, and
 * sqlTypes, returnedClass and nullSafeGet then rely on that class. Enum constants are immutable
 * single instances, so copying, caching and merging pass the same object through unchanged.
 */
package sb.dao;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Stores a Java enum as the name of its constant (VARCHAR). The enum class is
 * given by the mapping parameter "enumClassName".
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class EnumUserType implements UserType, ParameterizedType {

	private static final int[] SQL_TYPES = {Types.VARCHAR};

	private Class<? extends Enum> enumClass;

	public void setParameterValues(Properties parameters) {
		String enumClassName = parameters == null ? null : parameters.getProperty("enumClassName");
		try {
			// A missing parameter makes Class.forName throw, and a class that is not an enum makes
			// asSubclass throw; both cases, like an unknown class name, end as a MappingException
			// that names the value.
			enumClass = Class.forName(enumClassName).asSubclass(Enum.class);
		} catch (Exception e) {
			throw new MappingException("enumClassName is not an enum class: " + enumClassName, e);
		}
	}

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	public Class returnedClass() {
		return enumClass;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		String name = rs.getString(names[0]);
		// The stored text is trimmed first, so a padded value such as 'RED  ' still resolves to
		// RED; a name with no matching constant makes Enum.valueOf throw IllegalArgumentException.
		return rs.wasNull() || name == null ? null : Enum.valueOf(enumClass, name.trim());
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, ((Enum) value).name());
		}
	}

	public boolean equals(Object x, Object y) {
		// Identity is enough here because each enum constant is a single instance.
		return x == y;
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
