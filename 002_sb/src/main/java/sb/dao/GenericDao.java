package sb.dao;

import java.io.Serializable;
import java.util.List;

/**
 * Basic data access operations shared by all DAOs.
 *
 * @param <T> the persistent class
 * @param <ID> the type of its identifier
 */
public interface GenericDao<T, ID extends Serializable> {

	T findById(ID id);

	List<T> findAll();

	/** Saves a new or updates (re-attaches) a detached object. */
	T makePersistent(T entity);

	void makeTransient(T entity);

	/**
	 * When set, objects found by this DAO (in the calling thread) are loaded
	 * read-only, so Hibernate does not check them for updates.
	 */
	void setReadOnly(boolean readOnly);
}
