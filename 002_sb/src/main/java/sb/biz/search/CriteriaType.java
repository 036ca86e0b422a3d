package sb.biz.search;

public interface CriteriaType {

	/**
	 * @return the id
	 */
	public abstract String getId();

	/**
	 * @param id the id to set
	 */
	public abstract void setId(String id);

	/**
	 * @return the property
	 */
	public abstract String getProperty();

	/**
	 * @param property the property to set
	 */
	public abstract void setProperty(String property);

}
