package sb.exim;

import java.util.EmptyStackException;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sb.model.BookMetadata;
import sb.model.Thingy;

public abstract class BookImportHandlerImpl extends DefaultHandler implements BookImportHandler {

    // ======================================================================
    // INSTANCE VARIABLES
    // ======================================================================
    // -----> PROTECTED
    protected final ImportMapper mapper;
    protected boolean            inGroup;
    protected final Stack<String>      currentPath      = new Stack<String>();
    protected final Stack<Object>      modelObjectStack = new Stack<Object>();
    protected StringBuffer       characterBuffer  = new StringBuffer();

    // ======================================================================
    // INSTANCE METHODS
    // ======================================================================

    protected BookImportHandlerImpl() {
        this.mapper = this.createMapper();
    }

    protected abstract ImportMapper createMapper();

    public ImportMapper getMapper() {
        return this.mapper;
    }

    /**
     * Receive notification of the beginning of a document.
     */
    @Override
    public void startDocument() throws SAXException {
        modelObjectStack.clear();
        currentPath.clear();
        inGroup = false;
        mapper.reset();
    }

    /**
     * Receive notification of the start of an element. This also creates
     * modelObjects.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {

        if (qName.equals("bookexport")) {
            checkVersion(attrs.getValue("version"));
        }

        this.handleStacksStartElement(qName, attrs);

    }

    protected void handleStacksStartElement(String qName, Attributes attrs) throws SAXException {
        currentPath.push(qName);

        if (this.mapper.isModelObject(qName) && !isPoorlyFormedOwnerElementId(qName)) {
            // if the element name may start an element of the model, then push
            // the object onto the model object stack
            modelObjectStack.push(createModelObject(qName, attrs));
        } else if (qName.endsWith("_group")) {
            // keep track of group status
            inGroup = true;
        }
    }

    /**
     * Receive notification of character data inside an element.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        characterBuffer.append(ch, start, length);
    }

    /**
     * Schlurp on the character buffer when we hit a closing tag
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        handleStacksEndElement(qName, characterBuffer.toString());

        characterBuffer = new StringBuffer();
    }

    protected void handleStacksEndElement(String qName, String bufferStr) {
        if (this.mapper.isModelObject(qName) && !isPoorlyFormedOwnerElementId(qName)) {
            Object modelObject = modelObjectStack.pop();
            // link the current modelObject from the top of the stack to the one
            // beneath it
            Object parentObject = modelObjectStack.isEmpty() ? null : modelObjectStack.peek();
            if (parentObject != null) {
                mapper.attach(qName, modelObject, parentObject);
            }
        } else if (qName.endsWith("_group")) {
            // out of group now, so we can set this flag to false
            inGroup = false;
        } else {
            mapToModelObject(qName, bufferStr);
        }
        // don't forget to pop the path stack
        currentPath.pop();
    }

    /**
     * Receive notification of the end of a document.
     */
    @Override
    public void endDocument() throws SAXException {
        // resolve all references to TextThingies
        mapper.relinkTextThingies();
        mapper.relinkStudyLinks();
    }

    /**
     * Map the xml character data to the correct field of the object at the top
     * of the stack and replace the top of the stack with the mapped object.
     * <p>
     * If the stack is empty, a RuntimeException naming the element and value
     * is thrown.
     */
    protected void mapToModelObject(String qName, String bufferStr) {

        if (bufferStr.length() > 0) {
            try {
                Object origObject = modelObjectStack.pop();
                Object mapObject = mapper.map(origObject, qName, bufferStr);
                modelObjectStack.push(mapObject);
            } catch (EmptyStackException e) {
                throw new RuntimeException("Error on -- Element Name: " + qName + " value: " + bufferStr, e);
            } 
        }
    }

    /**
     * Creates a new iteration of a modelObject and returns it. Extending
     * classes my have special code for creating new model objects, which is
     * why this method is protected.
     * 
     * @param qName
     *            Name of the element
     * @param attrs
     *            Attributes belonging to the element
     * @return the new modelObject
     * @throws SAXException
     */
    protected Object createModelObject(String qName, Attributes attrs) throws SAXException {
        return mapper.create(qName, attrs);
    }

    public Map<Thingy, String> getHashValues() {
        return mapper.getHashValuesByThingy();
    }

    protected boolean isPoorlyFormedOwnerElementId(String name) {
        return false; 
    }

    public final static int LOWEST_VALID_VERSION_NUMBER = 7;

    private static void checkVersion(String version) {
        if (Integer.parseInt(version) < LOWEST_VALID_VERSION_NUMBER) {
            throw new IncompatibleVersionException(version);
        }
    }

    public void setBackingMetadata(Map<String, BookMetadata> metadata) {
        mapper.setBackingMetadata(metadata);
    }

    public Map<String, BookMetadata> getBackingMetadata() {
        return mapper.getBackingMetadata();
    }

}
