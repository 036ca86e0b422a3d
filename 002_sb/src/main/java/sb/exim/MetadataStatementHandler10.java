/*
 * Handler for format version 10; all parsing comes from the version 11 handler.
 */
package sb.exim;

public class MetadataStatementHandler10 extends MetadataStatementHandler11 {
  public int getVersion() { return 10; }
}
