package sb.exim;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.openrdf.model.BNode;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.rio.rdfxml.RdfXmlWriter;

import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.util.SelnovikConstants;

/**
 * A class which writes out metadata files to output streams
 */

public class BookMetadataWriter {

    /**
     * Source of the metadata; writeMetadata reads it through getBookMetadata on each call.
     */
    private final Selnovik selnovik;
    private final ValueFactory valueFactory;

    public BookMetadataWriter(Selnovik selnovik) {
        this.selnovik = selnovik;
        valueFactory = new ValueFactoryImpl();
    }

    /**
     * An IOException from any write propagates straight out, so endDocument is not reached in that
     * case.
     */
    public void writeMetadata(OutputStream out) throws IOException {

        RdfXmlWriter rdfout = new RdfXmlWriter(out);
        // All six prefixes are registered before startDocument is called: Dublin Core elements and
        // terms, the sb vocabulary, person, Creative Commons and WGS84 geo.
        rdfout.setNamespace("dc", "http://purl.org/dc/elements/1.1/");
        rdfout.setNamespace("dcterms", "http://purl.org/dc/terms/");
        rdfout.setNamespace("sb", "http://selnovik.com/sef/0.1/");
        rdfout.setNamespace("person", "http://pervasive.semanticweb.org/ont/2004/01/person#");
        rdfout.setNamespace("cc", "http://web.resource.org/cc/");
        rdfout.setNamespace("geo", "http://www.w3.org/2003/01/geo/wgs84_pos#");

        rdfout.startDocument();

        // Build the genealogy for this book (all parents)
        BookMetadata bookMetadata = selnovik.getBookMetadata();
        // Ordered root first: for a book C whose parent is B, whose parent is the prime A, the
        // loop below yields [A, B, C].
        List<BookMetadata> genealogy = new ArrayList<BookMetadata>();
        genealogy.add(bookMetadata);

        // Inserting each ancestor at index 0 keeps the nearest parent just before the book and the
        // root at the front.
        BookMetadata parent = bookMetadata.getParentBookMetadata();
        while (parent != null) {
            // The list is kept in order from least to most derived, so add to the beginning of the list
            genealogy.add(0, parent);
            // If the parent has no parent, make sure it is the prime
            if (parent.getParentBookMetadata() == null) {
                // Runs only when assertions are enabled: the topmost ancestor must have the same
                // book code as the book's prime. A book with no parent never enters the loop, so
                // this check is skipped for it.
                assert bookMetadata.getPrimeBookMetadata().getBookCode().equals(parent.getBookCode()) :
                        "This book has no parents, but is not the prime.  IMPOSSIBLE!";
            }
            parent = parent.getParentBookMetadata();
        }

        // Write metadata for each book in the linear genealogy,
        // from most derived to least derived, the primary book being first
        while (genealogy.size() != 0) {
            // Takes the last, most derived entry first. With [A, B, C] the calls are C with [A,
            // B], then B with [A], then A with an empty list, so each book receives exactly its
            // own ancestors, root first.
            BookMetadata bm = genealogy.get(genealogy.size() - 1);
            genealogy.remove(genealogy.size() - 1);
            // bm was removed from genealogy, so now genealogy just contains the parents
            writeBookMetadata(rdfout, bm, genealogy);

        }

        // Called only after every book in the chain has been written.
        rdfout.endDocument();

    }

    /**
     * True only for a non-null string with at least one non-whitespace character; null, "" and "
     * " all give false, so optional fields holding only blanks are skipped.
     */
    private static boolean hasValue(String value) {
        return value != null && value.trim().length() != 0;
    }

    private void writeBookMetadata(RdfXmlWriter rdfout, BookMetadata bookMetadata, List<BookMetadata> genealogy)
            throws IOException {

        // --- BEGIN: urn:selnovik:book:[BOOKCODE] ---
        
        URI bookURI = new URIImpl("urn:selnovik:book:" + bookMetadata.getBookCode().trim());
        // The subject URI is the trimmed book code after the book urn prefix. The cc:Work type and
        // dc:title are written for every book, with no presence check.
        rdfout.writeStatement(bookURI, URIImpl.RDF_TYPE, new URIImpl("http://web.resource.org/cc/", "Work"));
        rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "title"), new LiteralImpl(bookMetadata.getTitle()));

        // language info
        if (bookMetadata.getLanguageInfo() != null) {
            // The language is written as a URI built from the url.langcode setting followed by the
            // language ID. The dialect and country code go in as plain literals, and all three are
            // skipped when there is no language info.
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "language"), new URIImpl(SelnovikConstants
                    .SETTINGS.getString("url.langcode")
                    + bookMetadata.getLanguageInfo().getLanguageCode().getLangID()));
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "languageName"),
                    new LiteralImpl(bookMetadata.getLanguageInfo().getDialect()));
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "languageCountry"),
                    new LiteralImpl(bookMetadata.getLanguageInfo().getCountry().getCountryCode()));
        }

        rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "softwareVersion"), new LiteralImpl(bookMetadata
                .getSoftwareVersion()));
        rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "lastEditedSoftwareVersion"),
                new LiteralImpl(bookMetadata.getLastEditedSoftwareVersion()));
        
        rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "layout"), new LiteralImpl(bookMetadata
                .getLayout().getName()));
        // The file version is always the constant 12; ImportHackHandler applies its negative size
        // repair only to versions below 12.
        rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "fileVersion"), new LiteralImpl(Integer
                .toString(12)));

        if (hasValue(bookMetadata.getIsbn())) {
            // An ISBN is written as an urn:isbn URI under dc:identifier rather than as a literal.
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "identifier"), new URIImpl("urn:isbn:"
                    + bookMetadata.getIsbn()));
        }

        if (hasValue(bookMetadata.getDescription())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "description"), new LiteralImpl(bookMetadata
                    .getDescription()));
        }

        if (hasValue(bookMetadata.getSeries())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "series"), new LiteralImpl(
                    bookMetadata.getSeries()));
        }

        // Unlike the hasValue fields, collection is checked only for null, so an empty or blank
        // string is still written.
        if (bookMetadata.getCollection() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "collection"), new LiteralImpl(
                    bookMetadata.getCollection()));
        }

        // One dc:subject statement per topic, in the collection's iteration order; an empty
        // collection writes none.
        for (String topic : bookMetadata.getTopics()) {
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "subject"), new LiteralImpl(topic));
        }

        // Latitude and longitude are written as a pair under geo:lat and geo:long, and whether
        // they appear depends on the latitude check.
        if (bookMetadata.getAudienceLatitude() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://www.w3.org/2003/01/geo/wgs84_pos#", "lat"), new LiteralImpl(bookMetadata
                    .getAudienceLatitude().toString()));
            rdfout.writeStatement(bookURI, new URIImpl("http://www.w3.org/2003/01/geo/wgs84_pos#", "long"), new LiteralImpl(bookMetadata
                    .getAudienceLongitude().toString()));
        }

        BNode copyrightHolder = null;
        if (hasValue(bookMetadata.getCopyrightHolder())) {
            copyrightHolder = valueFactory.createBNode();
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "rights"), copyrightHolder);
        }

        if (hasValue(bookMetadata.getCredits())) {
            // getCredits goes to sb:credit, and getCreditText below goes to sb:credits.
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "credit"), new LiteralImpl(
                    bookMetadata.getCredits()));

        }

        if (hasValue(bookMetadata.getCreditText())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "credits"), new LiteralImpl(
                    bookMetadata.getCreditText()));

        }

        if (hasValue(bookMetadata.getSubtitle())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "subtitle"), new LiteralImpl(
                    bookMetadata.getSubtitle()));
        }

        if (hasValue(bookMetadata.getLicenseUrl())) {
            // The licence URL is written as a URI resource under cc:license, while the licence
            // text, summary and type below are literals.
            rdfout.writeStatement(bookURI, new URIImpl("http://web.resource.org/cc/", "license"), new URIImpl(bookMetadata.getLicenseUrl()));
        }

        if (hasValue(bookMetadata.getLicense())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "licenseText"), new LiteralImpl(
                    bookMetadata.getLicense()));
        }

        if (hasValue(bookMetadata.getLicenseSummary())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "licenseSummary"), new LiteralImpl(
                    bookMetadata.getLicenseSummary()));
        }

        if (hasValue(bookMetadata.getLicenseType())) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "licenseType"), new LiteralImpl(
                    bookMetadata.getLicenseType()));
        }

        // Both dates are formatted with the shared ISO8601TZ formatter; the last saved date uses
        // dc:date.
        if (bookMetadata.getPublishedDate() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "publishedDate"), new LiteralImpl(
                    SelnovikConstants.ISO8601TZ.format(bookMetadata.getPublishedDate())));
        }

        if (bookMetadata.getLastSavedDate() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "date"), new LiteralImpl(SelnovikConstants.ISO8601TZ
                    .format(bookMetadata.getLastSavedDate())));
        }

        // Checked only for null, so an empty string is still written.
        if (bookMetadata.getLastSavedBy() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "lastSavedBy"), new LiteralImpl(
                    bookMetadata.getLastSavedBy()));
        }
        
        BNode genealogyBNode = null;
        // dc:source is linked only when ancestors exist; the prime book, written last, gets an
        // empty list and so has no source.
        if (genealogy.size() > 0) {           
            genealogyBNode = valueFactory.createBNode();
            
            rdfout.writeStatement(bookURI, new URIImpl("http://purl.org/dc/elements/1.1/", "source"), genealogyBNode);
        }

        // Write creator/owner related info
        writeBookOwner(rdfout, bookURI, bookMetadata);


        // Write Admin related info
        rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "access_level"), new LiteralImpl(bookMetadata.getAccessLevel().name()));
        // Resource edition is written as the literal text true or false, and the access level just
        // above as its enum constant name.
        rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "resource_edition"), new LiteralImpl(bookMetadata.isResourceEdition() ? "true" : "false"));


        // --- BEGIN: urn:selnovik:book:[BOOKCODE]:copyrightHolder ---
        if (hasValue(bookMetadata.getCopyrightHolder())) {
            assert(copyrightHolder != null);
            rdfout.writeStatement(copyrightHolder, URIImpl.RDF_TYPE, new URIImpl("http://web.resource.org/cc/", "Agent"));
            rdfout.writeStatement(copyrightHolder, new URIImpl("http://purl.org/dc/elements/1.1/", "title"), new LiteralImpl(bookMetadata
                    .getCopyrightHolder()));
            if (hasValue(bookMetadata.getCopyrightAddress())) {
                rdfout.writeStatement(copyrightHolder, new URIImpl("http://pervasive.semanticweb.org/ont/2004/01/person#", "address"), new LiteralImpl(
                        bookMetadata.getCopyrightAddress()));
            }
            if (hasValue(bookMetadata.getCopyrightEmail())) {
                rdfout.writeStatement(copyrightHolder, new URIImpl("http://pervasive.semanticweb.org/ont/2004/01/person#", "email"), new LiteralImpl(
                        bookMetadata.getCopyrightEmail()));
            }
            if (hasValue(bookMetadata.getCopyrightUrl())) {
                rdfout.writeStatement(copyrightHolder, new URIImpl("http://pervasive.semanticweb.org/ont/2004/01/person#", "homepage"), new LiteralImpl(
                        bookMetadata.getCopyrightUrl()));
            }
            if (hasValue(bookMetadata.getCopyrightYear())) {
                rdfout.writeStatement(copyrightHolder, new URIImpl("http://purl.org/dc/terms/", "dateCopyrighted"), new LiteralImpl(
                        bookMetadata.getCopyrightYear()));
            }
            // --- END: urn:selnovik:book:[BOOKCODE]:copyrightHolder ---
        }

        // --- BEGIN: urn:selnovik:book:[BOOKCODE]:genealogy ---
        if (genealogy.size() > 0) {
            assert(genealogyBNode != null);
            // The ancestors form an rdf:Seq. counter is pre-incremented, so members are rdf:_1,
            // rdf:_2 and so on, root first; for C with [A, B], _1 is A and _2 is B.
            rdfout.writeStatement(genealogyBNode, URIImpl.RDF_TYPE, URIImpl.RDF_SEQ);

            int counter = 0;
            for (BookMetadata bm : genealogy) {
                rdfout.writeStatement(genealogyBNode, new URIImpl("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
                        "_" + ++counter), identifierToURI(bm.getBookCode()));
            }
            // --- END: urn:selnovik:book:[BOOKCODE]:genealogy
        }

        // --- END: urn:selnovik:book:[BOOKCODE] ---
    }

    /**
     * Being protected, this can be overridden by subclasses. Each of the three fields is skipped
     * only when null, so empty strings are still written.
     */
    protected void writeBookOwner(RdfXmlWriter rdfout, URI bookURI, BookMetadata bookMetadata) throws IOException {
        if (bookMetadata.getCreatorUserCode() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "creatorUserCode"), new LiteralImpl(bookMetadata.getCreatorUserCode()));
        }
        if (bookMetadata.getOwnerUserCode() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "ownerUserCode"), new LiteralImpl(bookMetadata.getOwnerUserCode()));
        }
        if (bookMetadata.getOwnerHashId() != null) {
            rdfout.writeStatement(bookURI, new URIImpl("http://selnovik.com/sef/0.1/", "ownerHashId"), new LiteralImpl(bookMetadata.getOwnerHashId()));
        }
    }

    /**
     * Builds a book URN from the code exactly as given.
     */
    private static URI identifierToURI(String bookCode) {
        return new URIImpl("urn:selnovik:book:" + bookCode);
    }

}
