package sb.model;

/**
 * Enum of various KeyLevel types
 */
public enum LevelType
{
    BOOK,
    CONTENT,
    REGISTRATION,
    ASSOCIATION;
    
    public boolean isBookType()
    {
    	return this==BOOK;
    }
}
