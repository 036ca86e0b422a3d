package sb.dao;

import java.util.Date;
import java.util.List;

import sb.model.BookMetadata;
import sb.model.Key;
import sb.model.KeySeries;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.PageItem;
import sb.model.User;

public interface KeyDao extends GenericDao<Key, Long> {

    public List<Key> findByUser(User user);
    public List<Key> findByType(KeyType type);
    
    public List<Key> findByUserAndType(User user, KeyType type);
    public Key findBestByUserAndType(User user, KeyType type);
	public List<Key> find(User user, KeyType type, KeySeries series);
    
    public Key findBestRegKey(User user);
    
    public List<Key> findAllValid();
    
    /** Expired trial keys, no other valid reg key, 
     * older than specified number of days
     * @param days
     * @return
     */
	public List<Key> findExpiredTrialKeys(int days);
	public List<Key> findRegKeysByUser(User user);
    
    public Key findTrialKey(User user, KeySeries series);
    public Key findBySignature(String signature);
	
	/** Indicates whether the user owns a valid key of the given type and minimum level for the specified target
	 * @param user
	 * @param name Content or book code associated to the key.
	 * @return true if the user has a valid key.
	 */
	public boolean hasValidKey(User user, KeyType type, Level minLevel, String name);
	
	/** Indicates whether the user has a key associated to the given association.
	 * @param user
	 * @param assocCode Association code associated to the key.
	 * @return true if the user has a key.
	 */
	public boolean hasAssociationKey(User user, String assocCode);
	
	/** For validation: finds the best book key level the specified user has for the specified book.
	 * @param user
	 * @param content
	 * @return level name of valid book key. If no valid key, null.
	 */
	public Level findBestBookKeyLevel(User user, BookMetadata content);
	public Level findBestBookKeyLevel(User user, BookMetadata content, int viewMonths);
	
	/** For validation: finds the best content key level the specified user has for the specified content.
	 * @param user
	 * @param pageItem
	 * @return level name of valid content key. If no valid key, null.
	 */
	public Level findBestContentKeyLevel(User user, PageItem pageItem);

	public Key findBest(User user, KeyType type, String name);
	public Key findBest(User user, KeyType type, String name, int viewMonths);
	
	public List<Key> searchByTargetName(String name);
	
	/** Finds the user's keys to the given book and its parents.
	 * @param user
	 * @param bookCode Book code associated to the key and its parents.
	 * @return keys found to this book and its parent books.
	 */
	public List<Key> findByUserAndBookCode(User user, String bookCode, int depth);
	
	/** For production; Sets the members (purchase info) of the given and all equivalent keys.
	 * @param keys
	 * @param purchaseDate
	 */
	public void refreshKeys(List<Key> keys, Date purchaseDate);
	/** For production; Sets the members (purchase info) of the given and all equivalent keys.
	 * @param key
	 * @param purchaseDate
	 */
	public void refreshKey(Key key, Date purchaseDate);
	/**
	 * QC only! Indicates whether a given or equivalent key exists 
	 * with the specified purchase date.
	 * @param key
	 * @param purchaseDate
	 * @return true if exists.
	 */
	public boolean equivalentKeyExists(Key key, Date purchaseDate);
	
	public List<Key> getAssociationKeys(User user, String assocCode);
}
