/*
 * Handler for format version 11; all parsing comes from the version 12 handler.
 */
package sb.exim;

public class MetadataStatementHandler11 extends MetadataStatementHandler12 {
  public int getVersion() { return 11; }
}
