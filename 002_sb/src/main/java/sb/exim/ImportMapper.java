/*
 * Declares what an importer needs from a mapper that builds a book model from SAX events: creating
 * objects from an element name and attributes, mapping buffered text onto them, attaching them to
 * a parent, relinking, and exposing the book, thingy hash values and backing metadata.
 */
package sb.exim;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.model.Thingy;

public interface ImportMapper {

    public abstract void reset();

    public abstract Object create(String qName, Attributes attrs) throws SAXException;

    public abstract Object map(Object origObject, String qName, String bufferStr);

    public abstract boolean isModelObject(String qName);

    public abstract Map<Thingy, String> getHashValuesByThingy();

    public abstract Selnovik getBook();

    public abstract void relinkTextThingies();

    public abstract void relinkStudyLinks();

    public abstract void attach(String qName, Object modelObject, Object parentObject);

    public abstract void setBackingMetadata(Map<String, BookMetadata> metadata);

    public abstract Map<String, BookMetadata> getBackingMetadata();

}
