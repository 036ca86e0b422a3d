/*
 * Reads book metadata from a zip archive whose entries ending in ".rdf" hold RDF/XML. The
 * constructor opens the zip and runs a VersionReader over the first such entry to get a format
 * version. It then uses that version to pick one statement handler, which is reused for every
 * entry: each parse resets it, feeds it the parsed statements, runs its post-processing and
 * returns its map of BookMetadata. ImportItem summaries are built from that metadata. close
 * releases the open zip file.
 */
package sb.exim;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.openrdf.rio.Parser;
import org.openrdf.rio.StatementHandler;
import org.openrdf.rio.rdfxml.RdfXmlParser;

import sb.model.BookMetadata;
import sb.ui.exim.ImportItem;

public class MetadataReader {
  private static final String ACCESS_EXTERNAL_DTD = "javax.xml.accessExternalDTD";

  private final File sefFile;

  private final ZipFile zipFile;

  private final MetadataStatementHandler handler;

  private final VersionReader versionReader = new VersionReader(null);

  private final Integer version;

  public MetadataReader(File sefFile) {
    this.sefFile = sefFile;

    try {
      zipFile = new ZipFile(sefFile);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    // The version must be known before the handler is chosen, because the handler is picked from
    // it; parseVersion gives -1 when the zip has no .rdf entry.
    version = parseVersion();
    handler = MetadataStatementHandlerImpl.getHandler(version);
  }

  public void setSefBacked(boolean sefBacked) {
    handler.setSefBacked(sefBacked);
  }

  /**
   * Each key is an entry name with ".rdf" removed, so "abc.rdf" maps to "abc".
   */
  public Map<String, Map<String, BookMetadata>> readAll() {
    Map<String, Map<String, BookMetadata>> result = new HashMap<>();
    for (Enumeration<? extends ZipEntry> en = zipFile.entries(); en.hasMoreElements(); ) {
      ZipEntry entry = en.nextElement();
      if (entry.getName().endsWith(".rdf")) {
        result.put(parseBookCode(entry), parseZipEntry(entry));
      }
    }
    return result;
  }

  private static String parseBookCode(ZipEntry entry) {
    // replace removes every occurrence and keeps any directory prefix, so "dir/abc.rdf" gives
    // "dir/abc".
    return entry.getName().replace(".rdf", "");
  }

  private static String toRdf(String bookCode) {
    return bookCode + ".rdf";
  }

  public Map<String, BookMetadata> read(String bookCode) {
    return parseZipEntry(zipFile.getEntry(toRdf(bookCode)));
  }

  private Map<String, BookMetadata> parseZipEntry(ZipEntry entry) {
    // Resetting first keeps statements from a previously parsed entry out of this entry's result.
    handler.reset();
    try {
      parseWithHandler(handler, zipFile.getInputStream(entry));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    handler.postReadProcessing();
    return handler.getMetadataMap();
  }

  private int parseVersion() {
    for (Enumeration<? extends ZipEntry> en = zipFile.entries(); en.hasMoreElements(); ) {
      ZipEntry zipEntry = en.nextElement();
      if (zipEntry.getName().endsWith(".rdf")) {
        // Only the first .rdf entry in the zip's enumeration order decides the version for the
        // whole archive.
        parseWithHandler(versionReader, getZipStream(zipEntry));
        return versionReader.getVersion();
      }
    }
    return -1;
  }

  private InputStream getZipStream(ZipEntry zipEntry) {
    try {
      return zipFile.getInputStream(zipEntry);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static void parseWithHandler(StatementHandler statementHandler, InputStream inputStream) {
    // The property is JVM-wide, so its previous value is saved here and restored in the finally
    // block.
    String previousExternalDtd = System.getProperty(ACCESS_EXTERNAL_DTD);
    try {
      // The SAX driver property is not restored afterwards and stays set for the rest of the JVM.
      System.setProperty("org.xml.sax.driver", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
      // external DTDs and external entities are not fetched; internal DOCTYPE subsets still work
      System.setProperty(ACCESS_EXTERNAL_DTD, "");
      Parser parser = new RdfXmlParser();
      parser.setVerifyData(true);
      parser.setStatementHandler(statementHandler);
      parser.parse(inputStream, "");
    } catch (Exception e) {
      // Any failure from the parse, including I/O errors, is rethrown as an ImportException.
      throw new ImportException(e);
    } finally {
      if (previousExternalDtd == null) {
        System.clearProperty(ACCESS_EXTERNAL_DTD);
      } else {
        System.setProperty(ACCESS_EXTERNAL_DTD, previousExternalDtd);
      }
    }
  }

  public Integer getVersion() {
    return version;
  }

  public MetadataStatementHandler getHandler() {
    return handler;
  }

  /**
   * Walks the parent chain starting at token and inserts each node at the front, so the list runs
   * root first: C with parent B, whose parent is A, gives [A, B, C]. An unknown token gives an
   * empty list. The loop ends only if the chain has no cycle.
   */
  public static List<BookMetadata> buildAncestorMap(Map<String, BookMetadata> metadataMap, String token) {
    List<BookMetadata> genes = new LinkedList<>();
    BookMetadata bm = metadataMap.get(token);

    while (bm != null) {
      genes.add(0, bm);
      bm = bm.getParentBookMetadata();
    }

    return genes;
  }

  public ImportItem getImportItem(String bookCode) throws IncompatibleVersionException {
    // Parses the book's whole entry, then takes the metadata stored under the same book code;
    // getImportItem returns null when that code is absent.
    return getImportItem(read(bookCode).get(bookCode));
  }

  public ImportItem getImportItem(BookMetadata md) {
    if(md == null) { return null; }
    ImportItem ret = new ImportItem();
    ret.fileVersion = getVersion();
    ret.file = sefFile;
    ret.title = md.getTitle();
    ret.languageInfo = md.getLanguageInfo();
    ret.layout = md.getLayout();
    ret.identifier = md.getBookCode();

    // The prime book metadata must be non-null here, since its title becomes the shell title.
    BookMetadata pmd = md.getPrimeBookMetadata();
    ret.shellTitle = pmd.getTitle();
    return ret;
  }

  public void close() {
    try {
      zipFile.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }


  /**
   * Passes single-byte reads through to the wrapped stream and ignores close, so the wrapped
   * stream stays open.
   */
  public class ProtectedInputStream extends InputStream {
    private InputStream is;

    public ProtectedInputStream(InputStream is) {
      this.is = is;
    }

    public int read() throws IOException { return is.read(); }
    public void close() { }
  }
}
