/*
 * Handlers that turn RDF statements into a map of BookMetadata; per entry MetadataReader calls
 * reset, the parse, postReadProcessing and then getMetadataMap.
 */
package sb.exim;

import java.util.Map;

import org.openrdf.rio.StatementHandler;

import sb.model.BookMetadata;

public interface MetadataStatementHandler extends StatementHandler {
  public int getVersion();
  public String getFileVersion();
  public void postReadProcessing();
  public Map<String, BookMetadata> getMetadataMap();
  public void reset();
  public boolean isReadOnly();
  public void setReadOnly(boolean readOnly);
  public void setSefBacked(boolean sefBacked);
}
