/*
 * Stores string values under unique parameter names. get returns null for an unknown name, set
 * updates an existing parameter or creates one, and remove does nothing when the name is absent.
 */
package sb.dao;

import org.hibernate.criterion.Restrictions;

import sb.model.SystemParameter;

public class HibernateSystemParameterDao extends GenericHibernateDao<SystemParameter, Long> implements SystemParameterDao {
	private SystemParameter findByName(String name) throws DaoException {
		return findUniqueByCriteria(Restrictions.eq("name", name));
	}
	
	public String get(String key) {
		SystemParameter parm = findByName(key);
		if (parm == null) return null;
		return parm.getValue();
	}

	public void set(String key, String value) {
		SystemParameter parm = findByName(key);
		// A missing name creates a new parameter; both paths then set the value and save it.
		if (parm == null) {
			parm = new SystemParameter(key, value);
		}
		parm.setValue(value);
		makePersistent(parm);
	}

	public void remove(String key) {
		SystemParameter parm = findByName(key);
		if (parm == null) return;
		makeTransient(parm);
	}
}
