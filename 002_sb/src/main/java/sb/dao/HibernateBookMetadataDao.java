/*
 * Queries book metadata through the current thread's Hibernate session, and the inherited
 * findByCriteria, list and readOnly helpers apply the DAO's read-only setting to the results. The
 * library queries join from Selnovik records to their metadata, so they only see books that have a
 * Selnovik entry. findAllTitles and findAllCollections return plain strings. buildShellGenealogy
 * builds a Swing tree of one book's versions from their parent links.
 */
package sb.dao;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

import sb.model.BookMetadata;
import sb.model.LanguageInfo;
import sb.model.SelnovikUser;

public class HibernateBookMetadataDao extends GenericHibernateDao<BookMetadata, Long> implements BookMetadataDao {

	/**
	 * HQL fragment shared by the library queries: callers put their select clause in front of it
	 * and may add joins or a where clause after it.
	 */
	private static final String IN_LIBRARY = " from Selnovik book join book.bookMetadata bm";

	public BookMetadata findByBookCode(String bookCode) {
		return findUniqueByCriteria(Restrictions.eq("bookCode", bookCode));
	}

	public boolean existsByBookCode(String bookCode) {
		Query query = getSession().createQuery("select count(*) from BookMetadata bm where bm.bookCode = :bookCode");
		query.setParameter("bookCode", bookCode);
		// In HQL, count(*) comes back as a Long, and any count above zero means the code exists.
		return ((Long) query.uniqueResult()).intValue() > 0;
	}

	public List<BookMetadata> findPrime() {
		// A book is prime when its prime reference points to itself or is unset.
		return list(getSession().createQuery(
				"from BookMetadata bm where bm.primeBookMetadata = bm or bm.primeBookMetadata is null order by bm.title"));
	}

	public DefaultMutableTreeNode buildShellGenealogy(String bookCode) {
		BookMetadata root = findByBookCode(bookCode);
		if (root == null) {
			return null;
		}
		// every version of a book shares its prime book, so one query finds the family
		Query query = getSession().createQuery(
				"from BookMetadata bm where bm.primeBookMetadata = :prime order by bm.title");
		query.setParameter("prime", root.getPrimeBookMetadata());
		List<BookMetadata> family = list(query);

		// Nodes are keyed by the metadata objects, so this relies on BookMetadata equals and
		// hashCode. The root is put in first, so if the family list also contains it, the root's
		// node is reused.
		Map<BookMetadata, DefaultMutableTreeNode> nodes = new HashMap<BookMetadata, DefaultMutableTreeNode>();
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
		nodes.put(root, rootNode);
		for (BookMetadata bm : family) {
			if (!nodes.containsKey(bm)) {
				nodes.put(bm, new DefaultMutableTreeNode(bm));
			}
		}
		for (BookMetadata bm : family) {
			BookMetadata parent = bm.getParentBookMetadata();
			// A version is attached under its parent only when that parent is in the family. The
			// root is never attached, so it stays on top, and versions whose parent lies outside
			// the family are left out of the tree.
			if (parent != null && !bm.equals(root) && nodes.containsKey(parent)) {
				nodes.get(parent).add(nodes.get(bm));
			}
		}
		return rootNode;
	}

	public Collection<BookMetadata> findByLibrary() {
		return list(getSession().createQuery("select bm" + IN_LIBRARY));
	}

	@SuppressWarnings("unchecked")
	public Collection<String> findAllTitles() {
		// Titles are not made distinct, so two library books with the same title yield that title
		// twice.
		return getSession().createQuery("select bm.title" + IN_LIBRARY
				+ " where bm.title is not null and bm.title <> ''").list();
	}

	@SuppressWarnings("unchecked")
	public Collection<String> findAllCollections() {
		// distinct collapses a collection name shared by several books into one entry.
		return getSession().createQuery("select distinct bm.collection" + IN_LIBRARY
				+ " where bm.collection is not null").list();
	}

	@SuppressWarnings("unchecked")
	public Collection<LanguageInfo> findUsedLanguages() {
		// The rows are LanguageInfo rather than this DAO's type, so readOnlyList is called
		// directly instead of list.
		return readOnlyList(getSession().createQuery("select distinct li" + IN_LIBRARY
				+ " join bm.languageInfo li").list());
	}

	public Collection<BookMetadata> findByOwner(SelnovikUser owner) {
		// Matches on the owner's user code, not the user object, so owner must not be null.
		return findByCriteria(Restrictions.eq("ownerUserCode", owner.getUserCode()));
	}
}
