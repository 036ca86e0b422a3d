package sb.biz.search;

/**
 * A search criterion type: the message key that names it and the property
 * path (in the search query) of the book metadata it matches.
 */
public class BasicCriteriaType implements CriteriaType {

    private String id;

    private String property;

    /**
     * @param id
     *            message key naming the criterion
     * @param property
     *            query path of the matched property, e.g.
     *            <code>bookMetadata.title</code>
     */
    public BasicCriteriaType(String id, String property) {
        this.id = id;
        this.property = property;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
