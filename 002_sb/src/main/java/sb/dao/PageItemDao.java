/*
 * Adds a PageItem lookup by its code string to generic persistence.
 */
package sb.dao;

import sb.model.PageItem;

public interface PageItemDao extends GenericDao<PageItem, Long> {
	
	public PageItem findByPageItemCode(String pageItemCode);

}
