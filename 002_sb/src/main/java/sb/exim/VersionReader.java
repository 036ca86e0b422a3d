/*
 * Handles RDF statements and records the file version from "fileVersion" statements; the version
 * stays 0 until one arrives, and later ones overwrite it. It also holds its own copy of a metadata
 * map.
 */
package sb.exim;

import java.util.HashMap;
import java.util.Map;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.rio.StatementHandler;
import org.openrdf.rio.StatementHandlerException;

import sb.model.BookMetadata;

public class VersionReader implements StatementHandler {
    private int version;
    private Map<String, BookMetadata> metadataMap;

    public VersionReader(Map<String, BookMetadata> metadataMap) {
        this.setMetadataMap(metadataMap);
    }

	public void handleStatement(Resource resource, URI uri, Value value) throws StatementHandlerException {
		// Matches on the predicate's local name only, in any namespace. Example: the label "12"
		// gives 12; a non-numeric label throws NumberFormatException.
		if(uri.getLocalName().equals("fileVersion")) {
			version = new Integer(((Literal)value).getLabel());
		}
	}
	public int getVersion() {
		return version;
	}

    public Map<String, BookMetadata> getMetadataMap() {
        return metadataMap;
    }

    public void setMetadataMap(Map<String, BookMetadata> metadataMap) {
        // A shallow copy, so later changes to the caller's map are not seen; null stays null.
        this.metadataMap = metadataMap == null ? null : new HashMap<String, BookMetadata>(metadataMap);
    }
}
