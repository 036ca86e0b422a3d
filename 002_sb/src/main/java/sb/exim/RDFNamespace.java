/*
 * Keeps RDF namespace URI strings as package-private static constants, so only code in this
 * package can reference them.
 */
package sb.exim;

public class RDFNamespace {

    /**
     * Every value ends in '#' or '/', so appending a local name directly yields a full property or
     * class URI.
     */
    static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    static final String DC = "http://purl.org/dc/elements/1.1/";

    static final String DCTERMS = "http://purl.org/dc/terms/";

    static final String SB = "http://selnovik.com/sef/0.1/";

    static final String PERSON = "http://pervasive.semanticweb.org/ont/2004/01/person#";

    static final String CC = "http://web.resource.org/cc/";

    static final String GEO = "http://www.w3.org/2003/01/geo/wgs84_pos#";
}
