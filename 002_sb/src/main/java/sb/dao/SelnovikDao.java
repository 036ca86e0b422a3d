package sb.dao;

import java.util.List;

import sb.model.BookMetadata;
import sb.model.Selnovik;

public interface SelnovikDao extends GenericDao<Selnovik,Long> {

	Selnovik findByMetadata(BookMetadata md); 

	boolean existsById(Long id) throws DaoException;

	boolean existsByBookCode(String bookCode) throws DaoException;

	boolean existsByMetadataJdbc(BookMetadata md) throws DaoException;
	
	Selnovik findByBookCode(String code) throws DaoException;
	
	Selnovik findByBookCodeInitialized(String bookCode);
	
	Selnovik findByIdInitialized(Long bookId);

	/**
	 * Get the unique list of PV IDs for all page views in a Selnovik.
	 */
	List<String> getPvIds(Long selnovikId);
	
	/**
	 * Get the unique list of excluded data hashes for a book.
	 */
	public List<String> getExcludedHashes(String bookCode);

}
