/*
 * Data access for Selnovik books on top of the generic Hibernate DAO. Saves and deletes run with
 * constraint checks on the thingy table switched off. Loaded books go through setClean, which
 * clears their dirty state and turns dirty checking back on. Existence checks use HQL counts or a
 * plain JDBC query on a separate session. The "Initialized" finders load the whole book graph
 * through Initializer, and getExcludedHashes compares a book's thingy data hashes with those of
 * its ancestor books.
 */
package sb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import sb.biz.UserManager;
import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.util.db.HibernateUtil;

public class HibernateSelnovikDao extends GenericHibernateDao<Selnovik, Long> implements SelnovikDao {

	@Override
	public void makeTransient(Selnovik entity) {
		// Constraint checks on the thingy table are switched off only for the duration of the
		// inherited delete.
		DaoManager.disableConstraints("thingy");
		super.makeTransient(entity);
		DaoManager.enableConstraints("thingy");
	}

	@Override
	public Selnovik makePersistent(Selnovik selnovik) {
		DaoManager.disableConstraints("thingy");
		// Dirty checking is off while the metadata is changed and is turned back on by setClean
		// after the save, so the returned book is marked clean.
		selnovik.setDirtyChecking(false);
		selnovik.getBookMetadata().setLastEditedSoftwareVersion(sb.Selnovik.VERSION_AND_BUILD);
		// Only metadata with no last-saved date is stamped with the active user, so a later save
		// leaves the existing stamp alone.
		if(selnovik.getBookMetadata().getLastSavedDate() == null)
			selnovik.getBookMetadata().stamp(UserManager.getActiveUser());
		super.makePersistent(selnovik);
		setClean(selnovik);
		// Flushing here sends the pending SQL to the database while the thingy constraints are
		// still disabled, before they are re-enabled.
		getSession().flush();
		DaoManager.enableConstraints("thingy");
		return selnovik;
	}

	public Selnovik findByMetadata(BookMetadata bm){
		// A null metadata returns null without a query.
		if(bm==null) return null;
		Selnovik selnovik = (Selnovik) findUniqueByCriteria(Restrictions.eq("bookMetadata", bm));
		setClean(selnovik);
		return selnovik;
	}
	
	/**
	 * Shared by every finder here; a null book is ignored, so finders may pass a missing result
	 * straight through.
	 */
	private static void setClean(Selnovik selnovik){
		if(selnovik!=null){
			selnovik.setClean();
			selnovik.setDirtyChecking(true);
		}
	}
	
	private static void setBooksClean(Collection<Selnovik> shellbooks){
		for(Selnovik selnovik : shellbooks){
			setClean(selnovik);
		}
	}
	
	@Override
	public List<Selnovik> findAll(){
		List<Selnovik> shellbooks = super.findAll();
		setBooksClean(shellbooks);
		return shellbooks;
	}

	public boolean existsById(Long id) throws DaoException {
		String queryString = "select count(*) from Selnovik book where book.id = :id";
		Query query = getSession().createQuery(queryString);
		query.setParameter("id", id);
		// The count query yields one Long row; for an id with no stored book the count is 0,
		// giving false.
		return ((Long)query.iterate().next()).intValue() > 0;
	}

	public boolean existsByBookCode(String bookCode) throws DaoException {
		String queryString = "select count(*) from Selnovik book where book.bookMetadata.bookCode = :bookCode";
		Query query = getSession().createQuery(queryString);
		query.setParameter("bookCode", bookCode);
		return ((Long)query.iterate().next()).intValue() > 0;
	}
	
	@Deprecated
	public boolean existsByMetadataJdbc(BookMetadata bookMetadata) throws DaoException {
		// Metadata without an id has not been stored, so no book can reference it and the query is
		// skipped.
		if(bookMetadata.getId() == null)
			return false;
		String sql = "select 1 from book where BOOK_METADATA_ID = ?";
		// Opens its own session instead of the DAO's current one and closes it in the outer
		// finally.
		Session sess = HibernateUtil.getSessionFactory().openSession();
		Connection conn = sess.connection();
		try {
			conn.setAutoCommit(false);
			PreparedStatement stmt = conn.prepareStatement(sql);
			try{
				stmt.setLong(1, bookMetadata.getId());
				ResultSet rs = stmt.executeQuery();
				try{
					boolean exists = rs.next();
					// The read is committed before returning because auto-commit was turned off
					// above.
					conn.commit();
					return exists;
				}finally{
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} catch (SQLException e) {
			try {
				// A failed rollback is ignored and the original SQLException is wrapped in a
				// DaoException.
				conn.rollback();
			} catch (SQLException e1) {}
			throw new DaoException(e);
		}finally{
			sess.close();
		}
	}
	
	@Override
	public Selnovik findById(Long id) {
		Selnovik selnovik = findById(id, false);
		setClean(selnovik);
		return selnovik;
	}
	
	/**
	 * The HQL uniqueResult yields null when no book has this code, and setClean passes null
	 * through.
	 */
	public Selnovik findByBookCode(String bookCode) throws DaoException {
		String queryString = "from Selnovik book where book.bookMetadata.bookCode = :bookCode";
		Query query = this.getSession().createQuery(queryString);
		query.setParameter("bookCode", bookCode);
		Selnovik selnovik = (Selnovik) query.uniqueResult();
		setClean(selnovik);
		return selnovik;
	}

	/**
	 * Requires that a book with this code exists, because the result of findByMetadata is used
	 * without a null check. Dirty checking is off while Initializer loads the graph, and setClean
	 * re-enables it afterwards.
	 */
	public Selnovik findByBookCodeInitialized(String bookCode){
		BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
		Selnovik selnovik = findByMetadata(bm);
		selnovik.setDirtyChecking(false);
		Logger.getRootLogger().info("Initializing book");
		Initializer.initialize(selnovik);
		Logger.getRootLogger().info("Done Initializing book");
		setClean(selnovik);
		return selnovik;
	}

	public Selnovik findByIdInitialized(Long id){
		Selnovik selnovik = findById(id, false);
		selnovik.setDirtyChecking(false);
		Initializer.initialize(selnovik);
		setClean(selnovik);
		return selnovik;
	}

	/**
	 * Returns the parentId of every thingy on any page of any booklet belonging to the book with
	 * this id.
	 */
	public List<String> getPvIds(Long id) {
		String sql = "select thingy.parentId from Thingy thingy"
				+ " where thingy.page.booklet.selnovik.id = :id";
		Query query = this.getSession().createQuery(sql);
		query.setParameter("id", id);
		return query.list();
	}
	
	/**
	 * Returns each data hash found on a thingy of this book, including repeating thingies, that
	 * also occurs on a thingy of any ancestor book. Each hash is listed at most once. Example: for
	 * a chain where book A has parent B and grandparent C, a hash h present in A and C is found
	 * when C is searched after B and is added once.
	 */
	public List<String> getExcludedHashes(String bookCode){
		List<String> excludedHashes = new LinkedList<String>();
		
		Selnovik selnovik = findByBookCodeInitialized(bookCode);
		BookMetadata bookMetadata = selnovik.getBookMetadata();
		
		List<BookMetadata> parentMetadatas = getParentMetadatas(bookMetadata);
		// A book with no parent cannot share hashes with an ancestor, so it returns the empty list
		// without walking its thingies.
		if(parentMetadatas.isEmpty()){
			return excludedHashes;
		}
		
		Set<Thingy> thingies = selnovik.getAllThingiesAndRepeatingThingies();
		// OUTER: each thingy
		OUTER:
		for(Thingy thingy : thingies){
			String dataHash = thingy.getDataHash();
			
			// skip if there is no hash or it is already excluded
			if(dataHash == null || excludedHashes.contains(dataHash))
				continue OUTER;
			
			// INNER: each parent
			for(BookMetadata metadata : parentMetadatas){
				// Each ancestor book is loaded again for every thingy that is checked; an ancestor
				// with no stored book is skipped.
				Selnovik parentSelnovik = findByMetadata(metadata);
				if(parentSelnovik == null)
					continue;
				
				Set<Thingy> parentThingies = parentSelnovik.getAllThingiesAndRepeatingThingies();
				for(Thingy parentThingy : parentThingies){
					String parentDataHash = parentThingy.getDataHash();
					if(parentDataHash != null && parentDataHash.equals(dataHash)){
						excludedHashes.add(dataHash);
						// A match ends the search for this hash, so no further ancestors or
						// thingies are compared.
						continue OUTER;
					}
				}
			}
		}
		
		return excludedHashes;
	}

	/*
	 * Helper method for getExcludedHashes
	 */
	private static List<BookMetadata> getParentMetadatas(BookMetadata bookMetadata){
		// Follows parent links from the nearest parent upward until it reaches null. For A with
		// parent B and grandparent C, the list is [B, C].
		List<BookMetadata> parentMetadatas = new LinkedList<BookMetadata>();
		
		BookMetadata parentBookMetadata = bookMetadata.getParentBookMetadata();
		while(parentBookMetadata != null){
			parentMetadatas.add(parentBookMetadata);
			parentBookMetadata = parentBookMetadata.getParentBookMetadata();
		}
		
		return parentMetadatas;
	}
}
