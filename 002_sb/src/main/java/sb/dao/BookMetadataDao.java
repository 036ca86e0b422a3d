package sb.dao;

import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import sb.model.BookMetadata;
import sb.model.LanguageInfo;
import sb.model.SelnovikUser;

public interface BookMetadataDao extends GenericDao<BookMetadata, Long> {

	BookMetadata findByBookCode(String bookCode);

	boolean existsByBookCode(String bookCode);

	/** The metadata of every prime (shell) book. */
	List<BookMetadata> findPrime();

	/**
	 * Builds the tree of versions of a book: the node of the given book, with
	 * the nodes of the books derived from it as children, and so on. Each node
	 * holds a {@link BookMetadata}.
	 *
	 * @return the root node, or null if no book has this code
	 */
	DefaultMutableTreeNode buildShellGenealogy(String bookCode);

	/** The metadata of the books present in the library. */
	Collection<BookMetadata> findByLibrary();

	/** The titles of the books present in the library. */
	Collection<String> findAllTitles();

	/** The collections named by the books present in the library. */
	Collection<String> findAllCollections();

	/** The languages of the books present in the library. */
	Collection<LanguageInfo> findUsedLanguages();

	/** The metadata of the books owned by the user. */
	Collection<BookMetadata> findByOwner(SelnovikUser owner);
}
