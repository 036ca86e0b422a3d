/*
 * Stand-in for kXML 1's org.kxml.parser.XmlParser (kXML 1 is not served by any registry).
 * A pull parser with kXML 1's event types; the parsing itself is handed on to the JDK's
 * StAX parser. DTDs are not read, so no document makes it reach for the network.
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.kxml.Attribute;

public class XmlParser
{
    // kXML 1 event types
    private static final int COMMENT = 1;
    private static final int DOCTYPE = 2;
    private static final int END_DOCUMENT = 8;
    private static final int END_TAG = 16;
    private static final int PROCESSING_INSTRUCTION = 32;
    private static final int START_TAG = 64;
    private static final int TEXT = 128;
    private static final int WHITESPACE = 256;

    private final XMLStreamReader reader;
    private boolean ended;

    public XmlParser(Reader in) throws IOException
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            reader = factory.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }

    /** Reads the next event; after the end of the document it keeps answering END_DOCUMENT. */
    public ParseEvent read() throws IOException
    {
        if (ended)
            return new ParseEvent(END_DOCUMENT, null, null, null);
        try {
            int event = reader.next();
            switch (event) {
                case XMLStreamConstants.START_ELEMENT:
                    List<Attribute> attributes = new ArrayList<Attribute>();
                    for (int i = 0; i < reader.getAttributeCount(); i++)
                        attributes.add(new Attribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i)));
                    return new ParseEvent(START_TAG, reader.getLocalName(), null, attributes);
                case XMLStreamConstants.END_ELEMENT:
                    return new ParseEvent(END_TAG, reader.getLocalName(), null, null);
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                case XMLStreamConstants.SPACE:
                    String text = reader.getText();
                    return new ParseEvent(text.trim().length() == 0 ? WHITESPACE : TEXT, null, text, null);
                case XMLStreamConstants.COMMENT:
                    return new ParseEvent(COMMENT, null, reader.getText(), null);
                case XMLStreamConstants.DTD:
                    return new ParseEvent(DOCTYPE, null, reader.getText(), null);
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                    return new ParseEvent(PROCESSING_INSTRUCTION, reader.getPITarget(), reader.getPIData(), null);
                case XMLStreamConstants.END_DOCUMENT:
                    ended = true;
                    return new ParseEvent(END_DOCUMENT, null, null, null);
                default:
                    return read();
            }
        } catch (XMLStreamException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }
}
