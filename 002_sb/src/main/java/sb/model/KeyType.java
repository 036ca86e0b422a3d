package sb.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a type of key (set of features). Each type corresponds to a
 * {@link LevelType}.
 * 
 */
public enum KeyType {
    TRIAL(LevelType.REGISTRATION),
    REGISTRATION(LevelType.REGISTRATION),
    BOOK(LevelType.BOOK),
    CONTENT(LevelType.CONTENT),
    ASSOCIATION(LevelType.ASSOCIATION);

    private LevelType levelType;

    KeyType(LevelType levelType) {
        this.levelType = levelType;
    }

    /**
     * @return <code>true</code> if this item is a trial or registration
     */
    public boolean isRegistrationType() {
        return levelType == LevelType.REGISTRATION;
    }

    /**
     * @return <code>true</code> if this item is a registration
     */
    public boolean isRegistration() {
        return this == REGISTRATION;
    }

    /**
     * @return <code>true</code> if this item is a trial
     */
    public boolean isTrial() {
        return this == TRIAL;
    }

    /**
     * @return <code>true</code> if this item is a book
     */
    public boolean isBook() {
        return this == BOOK;
    }

    /**
     * @return <code>true</code> if this item is a content
     */
    public boolean isContent() {
        return this == CONTENT;
    }

    /**
     * @return <code>true</code> if this item is an association
     */
    public boolean isAssociation() {
        return this == ASSOCIATION;
    }

    public boolean isBookOrContent() {
        return this == CONTENT || this == BOOK;
    }

    public static List<KeyType> getTrialAndRegTypes() {
        List<KeyType> types = new LinkedList<KeyType>();
        types.add(TRIAL);
        types.add(REGISTRATION);
        return types;
    }

    /**
     * @return the applicable level type
     */
    public LevelType getLevelType() {
        return levelType;
    }

    public Level getDefaultAccessLevel() {
        if (isRegistrationType()) {
            return Level.SB_ACCESS;
        }
        if (isBook()) {
            return Level.BOOK_EDIT;
        }
        if (isContent()) {
            return Level.CONTENT_OWNER;
        }
        if (isAssociation()) {
            return Level.ASSOC_OWNER;
        }
        return null;
    }
}
