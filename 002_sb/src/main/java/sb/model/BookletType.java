package sb.model;

/**
 * BookletType is an enumeration of Booklet types: Book or Study Guide.
 */
public enum BookletType {

    SG, BOOK;

    public boolean isStudyGuide() {
        return this == SG;
    }

    public boolean isBook() {
        return this == BOOK;
    }
}
