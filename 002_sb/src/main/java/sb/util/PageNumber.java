package sb.util;

/**
 * The value of a page number field in a text (the "sbpgnm" attribute of the text kit): the
 * numbering type of the field and the time the field was made, which keeps two fields apart.
 */
public class PageNumber {

    private final PageNumberType type;

    private final long created;

    public PageNumber(PageNumberType type, long created) {
        this.type = type;
        this.created = created;
    }

    public PageNumberType getType() {
        return type;
    }
}
