/*
 * Converts between lists of Group objects and the settings.xml document. On import it is the SAX
 * handler: startDocument clears the result, each group element starts a new selected Group, and
 * later option and column elements are added to that latest group. On export, createSettingsDoc
 * builds a DOM with a versioned application root, one group element per Group and, through
 * fillGroup, one element per entry.
 */
package sb.util.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import sb.Selnovik;
import sb.model.ColumnSetting;

public class SettingsBuilder extends DefaultHandler {
    public static final String NODE_APPLICATION = "application"; //$NON-NLS-1$
    public static final String NODE_GROUP = "group"; //$NON-NLS-1$
    public static final String NODE_OPTION = "option"; //$NON-NLS-1$
    public static final String NODE_COLUMN = "column"; //$NON-NLS-1$
    public static final String ATTR_NAME = "name"; //$NON-NLS-1$
    public static final String ATTR_VALUE = "value"; //$NON-NLS-1$
    public static final String ATTR_WIDTH = "width"; //$NON-NLS-1$
    public static final String ATTR_POSITION = "position"; //$NON-NLS-1$
    public static final String ATTR_VERSION = "version"; //$NON-NLS-1$
    public static final String PREFERENCES = "preferences_1_0.dtd"; //$NON-NLS-1$
    /**
     * Parsed groups; getSettings returns this same list, and every parse clears it at the start.
     */
    private List<Group> result = new LinkedList<Group>();
    /**
     * Group most recently opened; option and column elements are added to it, so they must follow
     * a group element.
     */
    private Group data;
    protected DocumentBuilder documentBuilder; 
    
    public SettingsBuilder(){
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (final ParserConfigurationException e) {
            Logger.getRootLogger().error("", e); //$NON-NLS-1$    
        }
    }

    public void startDocument() throws SAXException {
        result.clear();
    }

    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        if (qName.equals(SettingsBuilder.NODE_GROUP)) {
            final String name = attributes.getValue(SettingsBuilder.ATTR_NAME);
            // The name attribute must be a SettingsGroup constant name, or valueOf throws
            // IllegalArgumentException; every imported group starts selected.
            data = new Group(SettingsGroup.valueOf(name), true);
            result.add(data);
        } else if (qName.equals(SettingsBuilder.NODE_OPTION)) {
            final String name = attributes.getValue(SettingsBuilder.ATTR_NAME);
            final String value = attributes.getValue(SettingsBuilder.ATTR_VALUE);
            data.getOptions().add(new Option(name, value));
        } else if (qName.equals(SettingsBuilder.NODE_COLUMN)) {
            final String name = attributes.getValue(SettingsBuilder.ATTR_NAME);
            final String width = attributes.getValue(SettingsBuilder.ATTR_WIDTH);
            final String position = attributes.getValue(SettingsBuilder.ATTR_POSITION);
            // Width and position must be integer text, or parseInt throws NumberFormatException
            // and the parse ends.
            final ColumnSetting column = new ColumnSetting(null, name);
            column.setWidth(Integer.parseInt(width));
            column.setPosition(Integer.parseInt(position));
            data.getOptions().add(column);
        }
    }

    public InputSource resolveEntity(final String publicId, final String systemId)
            throws IOException, SAXException {
        // Every entity request gets the preferences_1_0.dtd resource from the classpath, whatever
        // its ids, with DTD_URL as the system id.
        final InputStream inStream = this.getClass().getClassLoader()
                .getResourceAsStream(SettingsBuilder.PREFERENCES);
        final InputSource src = new InputSource(inStream);
        src.setSystemId(Settings.DTD_URL);
        return src;
    }
    
    public void error(final SAXParseException e) throws SAXException {
        // Rethrowing turns recoverable parser errors, such as validation failures, into a failed
        // parse; DefaultHandler would otherwise ignore them.
        throw e;
    }
    
    /**
     * Returns parsed data
     * @return list of {@link Group}
     */
    public List<Group> getSettings(){
        return result;
    }
    
    
    protected Document createSettingsDoc(final List<Group> groups){
        final Document document = documentBuilder.newDocument();
        
        final Element appl = document.createElement(NODE_APPLICATION);
        appl.setAttribute(SettingsBuilder.ATTR_VERSION, Selnovik.VERSION_AND_BUILD);
        
        for (final Group group : groups) {
            final Element groupNode = document.createElement(SettingsBuilder.NODE_GROUP);
            // The group name is written with toString and read back with SettingsGroup.valueOf, so
            // the two must produce the same text.
            groupNode.setAttribute(SettingsBuilder.ATTR_NAME, group.getValue().toString());
            SettingsBuilder.fillGroup(document, groupNode, group);
            appl.appendChild(groupNode);
        }
        
        document.appendChild(appl);
        return document;
    }
    
    protected static void fillGroup(final Document document, final Element groupNode, final Group group){                
        for (Object object : group.getOptions()) {
            // Options become option elements and ColumnSetting entries become column elements with
            // integer width and position; other entry types are skipped.
            if (object instanceof Option) {
                Option option = (Option)object;
                final Element node = document.createElement(NODE_OPTION);
                node.setAttribute(SettingsBuilder.ATTR_NAME, option.getName());
                node.setAttribute(SettingsBuilder.ATTR_VALUE, option.getValue());
                groupNode.appendChild(node);
            } else if (object instanceof ColumnSetting){
                final ColumnSetting column = (ColumnSetting)object;
                final Element node = document.createElement(NODE_COLUMN);
                node.setAttribute(SettingsBuilder.ATTR_NAME, column.getName());
                node.setAttribute(SettingsBuilder.ATTR_WIDTH, Integer.toString(column.getWidth()));
                node.setAttribute(SettingsBuilder.ATTR_POSITION, Integer.toString(column.getPosition()));
                groupNode.appendChild(node);
            }
        }
    }
    
}
