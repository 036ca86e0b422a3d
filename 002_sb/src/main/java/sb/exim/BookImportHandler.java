package sb.exim;

import java.util.Map;

import org.xml.sax.ContentHandler;

import sb.model.BookMetadata;
import sb.model.Thingy;

/**
 * Defines expected behaviour for book import handlers.  Each
 * handler is specific to a particular format version.
 */
public interface BookImportHandler extends ContentHandler
{

    public int getVersion();

    public ImportMapper getMapper();

    Map<Thingy, String> getHashValues();

    public void setBackingMetadata(Map<String, BookMetadata> backingMetadata);

    public Map<String, BookMetadata> getBackingMetadata();


}
