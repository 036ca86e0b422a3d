/*
 * Generic persistence contract for Page entities keyed by Long ids, with no extra queries.
 */
package sb.dao;

import sb.model.Page;

public interface PageDao extends GenericDao<Page, Long>{
}
