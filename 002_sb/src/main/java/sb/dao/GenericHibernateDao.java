package sb.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

import sb.util.db.HibernateUtil;

/**
 * Hibernate implementation of {@link GenericDao}, working on the session bound
 * to the current thread ({@link HibernateUtil#getSession()}); callers run it
 * inside a transaction started by {@link DaoManager#startTransaction()}.
 */
public abstract class GenericHibernateDao<T, ID extends Serializable> implements GenericDao<T, ID> {

	private final Class<T> persistentClass;

	/** Read-only flag, per thread: background loaders set it for themselves. */
	private final ThreadLocal<Boolean> readOnly = new ThreadLocal<Boolean>();

	@SuppressWarnings("unchecked")
	public GenericHibernateDao() {
		Class<?> type = getClass();
		while (type.getSuperclass() != GenericHibernateDao.class) {
			type = type.getSuperclass();
		}
		Type superType = type.getGenericSuperclass();
		this.persistentClass = (Class<T>) ((ParameterizedType) superType).getActualTypeArguments()[0];
	}

	protected Session getSession() {
		return HibernateUtil.getSession();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly.set(Boolean.valueOf(readOnly));
	}

	protected boolean isReadOnly() {
		return Boolean.TRUE.equals(readOnly.get());
	}

	public T findById(ID id) {
		return findById(id, false);
	}

	@SuppressWarnings("unchecked")
	public T findById(ID id, boolean lock) {
		if (id == null) {
			return null;
		}
		try {
			T entity;
			if (lock) {
				entity = (T) getSession().get(persistentClass, id, LockMode.UPGRADE);
			} else {
				entity = (T) getSession().get(persistentClass, id);
			}
			return readOnly(entity);
		} catch (HibernateException e) {
			throw new DaoException(e);
		}
	}

	public List<T> findAll() {
		return findByCriteria();
	}

	public T makePersistent(T entity) {
		try {
			getSession().saveOrUpdate(entity);
		} catch (HibernateException e) {
			throw new DaoException(e);
		}
		return entity;
	}

	public void makeTransient(T entity) {
		try {
			getSession().delete(entity);
		} catch (HibernateException e) {
			throw new DaoException(e);
		}
	}

	/** Finds the objects that meet all the given criteria (each once). */
	@SuppressWarnings("unchecked")
	protected List<T> findByCriteria(Criterion... criterion) {
		Criteria crit = createCriteria(criterion);
		crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		try {
			return readOnlyList(crit.list());
		} catch (HibernateException e) {
			throw new DaoException(e);
		}
	}

	/** Finds the one object that meets all the given criteria, or null. */
	@SuppressWarnings("unchecked")
	protected T findUniqueByCriteria(Criterion... criterion) {
		Criteria crit = createCriteria(criterion);
		try {
			return readOnly((T) crit.uniqueResult());
		} catch (HibernateException e) {
			throw new DaoException(e);
		}
	}

	protected Criteria createCriteria(Criterion... criterion) {
		Criteria crit = getSession().createCriteria(persistentClass);
		for (Criterion c : criterion) {
			crit.add(c);
		}
		return crit;
	}

	/** Lists a query that returns objects of this DAO's class. */
	@SuppressWarnings("unchecked")
	protected List<T> list(Query query) {
		try {
			return readOnlyList(query.list());
		} catch (HibernateException e) {
			throw new DaoException(e);
		}
	}

	/** Marks an object this DAO found as read-only if the DAO is read-only. */
	protected <X> X readOnly(X entity) {
		if (entity != null && isReadOnly()) {
			Object target = entity;
			if (entity instanceof HibernateProxy) {
				LazyInitializer initializer = ((HibernateProxy) entity).getHibernateLazyInitializer();
				target = initializer.isUninitialized() ? null : initializer.getImplementation();
			}
			if (target != null && getSession().contains(target)) {
				getSession().setReadOnly(target, true);
			}
		}
		return entity;
	}

	protected <X> List<X> readOnlyList(List<X> entities) {
		if (isReadOnly()) {
			for (X entity : entities) {
				readOnly(entity);
			}
		}
		return entities;
	}
}
