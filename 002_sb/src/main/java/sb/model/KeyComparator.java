/*
 * Comparator ordering keys by their KeyType and, only when the types tie, by their Level, each
 * through its own compareTo.
 */
package sb.model;

import java.util.Comparator;

/**
 * Orders keys by their type, then by their level.
 * 
 */
public class KeyComparator implements Comparator<Key> {

    public int compare(Key key, Key key2) {
        KeyType type1 = key.getType();
        KeyType type2 = key2.getType();
        Level level1 = key.getLevel();
        Level level2 = key2.getLevel();
        int typeCompare = type1.compareTo(type2);
        // Any difference in type decides; null keys or types throw NullPointerException.
        if (typeCompare != 0) {
            return typeCompare;
        }
        return level1.compareTo(level2);
    }

}
