/*
 * Adds string key-value access to system parameters: get, set and remove by key.
 */
package sb.dao;

import sb.model.SystemParameter;

public interface SystemParameterDao extends GenericDao<SystemParameter, Long> {
	String get(String key);
	
	void set(String key, String val);
	
	void remove(String key);
}
