package sb.exim;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler for the book XML of SEF files: warnings are logged,
 * errors (such as validation errors) and fatal errors stop the parse.
 */
public class SEFErrorHandler implements ErrorHandler {

    public void warning(SAXParseException e) {
        Logger.getLogger(SEFErrorHandler.class).warn(describe(e), e);
    }

    public void error(SAXParseException e) throws SAXException {
        Logger.getLogger(SEFErrorHandler.class).error(describe(e));
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        Logger.getLogger(SEFErrorHandler.class).error(describe(e));
        throw e;
    }

    private static String describe(SAXParseException e) {
        return e.getSystemId() + " line " + e.getLineNumber() + " column "
                + e.getColumnNumber() + ": " + e.getMessage();
    }
}
