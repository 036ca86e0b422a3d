package sb.model;

/**
 * An Enum holding all Library types.
 */
public enum LibraryType {
    PUBLIC, PRIVATE
}
