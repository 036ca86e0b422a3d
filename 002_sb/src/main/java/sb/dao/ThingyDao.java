/*
 * Adds Thingy queries by owner and counts of references to a data hash, along with JDBC variants
 * and a hash-cache cleanup that returns an int.
 */
package sb.dao;

import java.util.Collection;

import sb.model.Thingy;
import sb.model.User;

public interface ThingyDao extends GenericDao<Thingy, Long> {

	int getHashRefCountSqlJdbc(String dataHash);
	
	int getHashRefCount(String dataHash);

	Collection<Thingy> findByOwner(User owner);
	
	int cleanHashCacheJdbc(); 

}
