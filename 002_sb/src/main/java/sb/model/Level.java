package sb.model;

import java.util.LinkedList;
import java.util.List;

/**
 * A Level attached to a key.
 * Declaration order defines the ranking of levels within one level type.
 */
public enum Level
{
    BOOK_NONE(LevelType.BOOK),
    BOOK_PREVIEW(LevelType.BOOK),
    BOOK_READ(LevelType.BOOK),
    BOOK_PRINT(LevelType.BOOK),
    BOOK_EDIT(LevelType.BOOK),
    BOOK_OWNER(LevelType.BOOK),
    CONTENT_OWNER(LevelType.CONTENT),
    SB_READER(LevelType.REGISTRATION),
    SB_ACCESS(LevelType.REGISTRATION),
    SB_PERSONAL(LevelType.REGISTRATION),
    SB_UPGRADE(LevelType.REGISTRATION),
    SB_PRO(LevelType.REGISTRATION),
    ASSOC_OWNER(LevelType.ASSOCIATION);

    private LevelType levelType;

    private Level(LevelType levelType)
    {
        this.levelType = levelType;
    }

    /**
     * Returns whether this level allows access to the given level.
     * @param requiredLevel the given level to consider
     * @return true if access is allowed
     */
    public boolean allowsAccessTo(Level requiredLevel)
    {
    	return !this.isLowerThan(requiredLevel);
    }

    /**
     * Returns whether this level is lower than the given level.
     * @param level the given level to consider
     * @see Enum#compareTo(Enum)
     * @return true if this level is lower than the given level.
     */
    public boolean isLowerThan(Level level)
    {
    	checkTypes(level);
    	return this.compareTo(level) < 0;
    }

    /**
     * Returns the LevelType belonging to the Level.
     * @return LevelType of the instance
     */
    public LevelType getLevelType()
    {
        return this.levelType;
    }

    /**
     * Tests whether this level is any Pro/upgrade level.
     * @return true if level is either {@code SB_PRO} or {@code SB_UPGRADE}.
     * @throws IllegalStateException if this is not a registration level.
     */
    public boolean isProOrUpgrade()
    {
        checkRegType();
        return this == SB_PRO || this == SB_UPGRADE;
    }

    /**
     * Tests whether this level is a Pro level.
     * @return true if level is {@code SB_PRO}.
     * @throws IllegalStateException if this is not a registration level.
     */
    public boolean isPro()
    {
        checkRegType();
        return this == SB_PRO;
    }

    /**
     * Tests whether this level is a Maker level.
     * @return true if level is {@code SB_PERSONAL}.
     * @throws IllegalStateException if this is not a registration level.
     */
    public boolean isMaker()
    {
        checkRegType();
        return this == SB_PERSONAL;
    }

    /**
     * Tests whether this level is an Upgrade level.
     * @return true if level is {@code SB_UPGRADE}.
     * @throws IllegalStateException if this is not a registration level.
     */
    public boolean isUpgrade()
    {
        checkRegType();
        return this == SB_UPGRADE;
    }

    /**
     * Tests whether this level is a Player level.
     * @return true if level is {@code SB_READER}.
     * @throws IllegalStateException if this is not a registration level.
     */
    public boolean isPlayer()
    {
        checkRegType();
        return this == SB_READER;
    }

    /**
     * Tests whether this level is an Access level.
     * @return true if level is {@code SB_ACCESS}.
     * @throws IllegalStateException if this is not a registration level.
     */
    public boolean isAccess()
    {
        checkRegType();
        return this == SB_ACCESS;
    }

    /**
     * Tests whether this level is a BOOK_NONE level.
     * @return true if level is {@code BOOK_NONE}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isBookNone()
    {
        checkBookDrmType();
        return this==BOOK_NONE;
    }

    /**
     * Tests whether this level is a full BOOK_OWNER level.
     * @return true if level is {@code BOOK_OWNER}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isBookFull()
    {
        checkBookDrmType();
        return this==BOOK_OWNER;
    }

    /**
     * Tests whether this level is a BOOK_PRINT level.
     * @return true if level is {@code BOOK_PRINT}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isBookPrint()
    {
        checkBookDrmType();
        return this==BOOK_PRINT;
    }

    /**
     * Tests whether this level is a BOOK_EDIT level.
     * @return true if level is {@code BOOK_EDIT}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isBookEdit()
    {
        checkBookDrmType();
        return this==BOOK_EDIT;
    }

    /**
     * Tests whether this level is a BOOK_READ level.
     * @return true if level is {@code BOOK_READ}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isBookRead()
    {
        checkBookDrmType();
        return this==BOOK_READ;
    }

    /**
     * Tests whether this level is a BOOK_PREVIEW level.
     * @return true if level is {@code BOOK_PREVIEW}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isBookPreview()
    {
        checkBookDrmType();
        return this==BOOK_PREVIEW;
    }

    /**
     * Tests whether this level is a CONTENT_OWNER level.
     * @return true if level is {@code CONTENT_OWNER}.
     * @throws IllegalStateException if this is not a book or content level.
     */
    public boolean isContentOwner()
    {
        checkBookDrmType();
        return this==CONTENT_OWNER;
    }

    private void checkRegType()
    {
        if (getLevelType() != LevelType.REGISTRATION)
            throw new IllegalStateException("method valid only for REGISTRATION type levels.  Actual Type: " + getLevelType());
    }

    private void checkBookDrmType()
    {
        if (getLevelType() != LevelType.BOOK
                && getLevelType() != LevelType.CONTENT)
            throw new IllegalStateException(
                    "method valid only for DRM type levels. Actual Type: " + getLevelType());
    }

    private void checkTypes(Level level)
	{
	    if (this.getLevelType() != level.getLevelType())
	        throw new IllegalArgumentException("types don't match: " + this.getLevelType() + " : " + level.getLevelType());
	}

    /**
     * Returns a list with all levels of the same type higher or equal than the given one.
     * @param minLevel the minimal level to consider
     * @return the list containing only the higher or equal to the given one.
     * @see Enum#compareTo(Enum)
     * @see #isLowerThan(Level)
     * @see #getLevelType()
     */
    public static List<Level> getHigherLevels(Level minLevel)
    {
    	List<Level> levels = new LinkedList<Level>();
    	for (Level level : Level.values())
    	{
    		if (level.getLevelType()==minLevel.getLevelType() && !level.isLowerThan(minLevel))
    			levels.add(level);
    	}
    	return levels;
    }

    public String getLocalizationId()
    {
        if (this == SB_PRO) return "sb.ui.KeyChainDialog.levelNameSbPro";
        if (this == SB_PERSONAL) return "sb.ui.KeyChainDialog.levelNameSbPersonal";
        if (this == SB_UPGRADE) return "sb.ui.KeyChainDialog.levelNameSbUpgrade";
        if (this == SB_READER) return "sb.ui.KeyChainDialog.levelNameSbReader";
        if (this == SB_ACCESS) return "sb.ui.KeyChainDialog.levelNameSbAccess";
        if (this == BOOK_EDIT) return "sb.ui.KeyChainDialog.levelNameBookEdit";
        if (this == BOOK_NONE) return "sb.ui.KeyChainDialog.levelNameBookNone";
        if (this == BOOK_OWNER) return "sb.ui.BookKeyCreationDialog.levelNameBookOwner";
        if (this == BOOK_PREVIEW) return "sb.ui.KeyChainDialog.levelNameBookPreview";
        if (this == BOOK_PRINT) return "sb.ui.KeyChainDialog.levelNameBookPrint";
        if (this == BOOK_READ) return "sb.ui.KeyChainDialog.levelNameBookRead";
        if (this == CONTENT_OWNER) return "sb.ui.KeyChainDialog.levelNameContentOwner";
        if (this == ASSOC_OWNER) return "sb.ui.KeyChainDialog.levelNameAssociationOwner";
        throw new IllegalArgumentException("Invalid key level");
    }

    public static List<Level> getByType(LevelType type)
    {
        List<Level> levels = new LinkedList<Level>();

        for(Level level : Level.values())
            if(level.getLevelType().equals(type))
                levels.add(level);

        return levels;
    }

}
