/*
 * Handler for format version 12; all parsing comes from MetadataStatementHandlerImpl.
 */
package sb.exim;

public class MetadataStatementHandler12 extends MetadataStatementHandlerImpl {
  public int getVersion() { return 12; }
}
