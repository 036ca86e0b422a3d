/*
 * Generic persistence contract for ThingyMetadata entities keyed by Long ids, with nothing added.
 */
package sb.dao;

import sb.model.ThingyMetadata;

public interface ThingyMetadataDao  extends GenericDao<ThingyMetadata,Long> {

}
