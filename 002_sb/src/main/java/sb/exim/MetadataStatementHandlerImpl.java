/*
 * Builds one BookMetadata per book from a stream of RDF statements, then links and resolves the
 * books once all statements have been read. Statements about book URNs are sent to a handler for
 * their predicate's namespace, which writes fields straight onto the book's metadata. Statements
 * about blank nodes are stored by node ID, because dc:source and dc:rights only record the node ID
 * and its content is applied later by postReadProcessing. The expected order is reset,
 * handleStatement for each statement, postReadProcessing, then getMetadataMap. When readOnly is
 * set, new records are not persisted; when sefBacked is set, database lookups are skipped.
 */
package sb.exim;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.exception.SQLGrammarException;
import org.openrdf.model.BNode;
import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.rio.StatementHandlerException;

import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Country;
import sb.model.LanguageCode;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Level;
import sb.util.SelnovikConstants;

public abstract class MetadataStatementHandlerImpl implements
        MetadataStatementHandler  {

    private boolean readOnly;
    /**
     * Keyed by book code, which is the book URN with its "urn:selnovik:book:" prefix removed.
     */
    private Map<String, BookMetadata> metadataMap =
        new HashMap<String,BookMetadata>();
    /**
     * Blank-node ID mapped to that node's predicate/value pairs; a repeated predicate on the same
     * node keeps only the last value.
     */
    private Map<String,Map<URI,Value>> bnodes =
        new HashMap<String,Map<URI,Value>>();
    /**
     * Blank-node ID of a dc:rights object mapped to the book that referenced it, resolved in
     * fixupBNodes.
     */
    private Map<String, BookMetadata> needRights =
        new HashMap<String,BookMetadata>();
    private Map<String, BookMetadata> needSource =
        new HashMap<String,BookMetadata>();
    private String fileVersion;
    private boolean sefBacked;

    /**
     * Versions below 10 all share the version 9 handler. For example, 7 gives
     * MetadataStatementHandler9 and 12 gives MetadataStatementHandler12, while 13 throws.
     */
    public static MetadataStatementHandler getHandler(int version) {
        MetadataStatementHandler handler;
        if (version < 10) { handler = new MetadataStatementHandler9(); }
        else if (version == 10) { handler = new MetadataStatementHandler10(); }
        else if (version == 11) { handler = new MetadataStatementHandler11(); }
        else if (version == 12) { handler = new MetadataStatementHandler12(); }
        else {
            throw new IllegalArgumentException("Unknown Version: " + version);
        }
        return handler;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * fileVersion, readOnly and sefBacked are not cleared here.
     */
    public void reset() {
        metadataMap.clear();
        bnodes.clear();
        needRights.clear();
        needSource.clear();
    }

    public Map<String, BookMetadata> getMetadataMap() {
        // Returns a new map, so callers cannot add or remove entries, but the BookMetadata objects
        // in it are the ones this handler keeps updating.
        return new HashMap<String,BookMetadata>(metadataMap);
    }

    /**
     * Statements whose subject is neither a URI nor a blank node are ignored.
     */
    public void handleStatement(Resource subj, URI pred, Value obj)
        throws StatementHandlerException {
        if (subj instanceof URI) {
           handleUri(subj, pred, obj);
        } else if (subj instanceof BNode) { // blank nodes
            handleBNode(subj, pred, obj);
        }
    }

    private void handleBNode(Resource subj, URI pred, Value obj) {
        String id = ((BNode)subj).getID(); // blank node
        // The first statement seen for a node creates its predicate map.
        if (!bnodes.containsKey(id)) {
            bnodes.put(id, new HashMap<URI,Value>());
        }
        bnodes.get(id).put(pred, obj);
    }

    private void handleUri(Resource subj, URI pred, Value obj) {
        // Predicates outside the four namespaces below are ignored, but the book entry has already
        // been created by then.
        if (!isBookURI((URI)subj)) { return; } // only handle book uri's
        String bookCode = bookURIToId((URI)subj);

        if (!metadataMap.containsKey(bookCode)) {
            addBookMetadataToMap(bookCode);
        }
        BookMetadata bm = metadataMap.get(bookCode);

        if (pred.getNamespace().equals("http://purl.org/dc/elements/1.1/")) {
            handleDcNamespace(pred, bm, obj);
        } else if (pred.getNamespace().equals(
                "http://selnovik.com/sef/0.1/")) {
            handleSbNamespace(pred, bm, obj);
        } else if (pred.getNamespace().equals("http://web.resource.org/cc/")) {
            handleCcNamespace(pred, bm, obj);
        } else if (pred.getNamespace().equals(
                "http://www.w3.org/2003/01/geo/wgs84_pos#")) {
            handleGeoNamespace(pred, bm, obj);
        }
    }

    private void handleGeoNamespace(URI pred, BookMetadata bm, Value obj) {
        // new Float throws NumberFormatException if the label is not a number.
        String str = ((Literal) obj).getLabel();
        if (pred.getLocalName().equals("lat")) {
            bm.setAudienceLatitude(new Float(str));
        } else if (pred.getLocalName().equals("long")) {
            bm.setAudienceLongitude(new Float(str));
        }
    }

    private void handleCcNamespace(URI pred, BookMetadata bm, Value obj) {
        if (pred.getLocalName().equals("license")) {
            bm.setLicenseUrl(((URI) obj).getURI());
        }
    }

    protected void handleSbNamespace(URI pred, BookMetadata bm, Value obj) {
        if (pred.getLocalName().equals("softwareVersion")) {
            String ver = ((Literal) obj).getLabel();
            // A blank or null label is stored as "pre-1.2".
            bm.setSoftwareVersion((ver == null || ver.trim().length() == 0) ? "pre-1.2" : ver);
        } else if (pred.getLocalName().equals("series")) {
            bm.setSeries(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("collection")) {
            bm.setCollection(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("subtitle")) {
            bm.setSubtitle(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("licenseText")) {
            bm.setLicense(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("licenseSummary")) {
            bm.setLicenseSummary(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("licenseType")) {
            bm.setLicenseType(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("credit")) {
            bm.setCredits(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("credits")) {
            bm.setCreditText(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("languageName")) {
            handleLanguageName(obj, bm);
        } else if (pred.getLocalName().equals("layout")) {
            handleLayout(obj, bm);
        } else if (pred.getLocalName().equals("languageCountry")) {
            handleLanguageCountry(bm, obj);
        } else if (pred.getLocalName().equals("publishedDate")) {
            Date pubDate = parseDate(obj);
            bm.setPublishedDate(new Timestamp(pubDate.getTime()));
        } else if (pred.getLocalName().equals("lastSavedBy")) {
            bm.setLastSavedBy(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("ownerUserCode")) {
            bm.setOwnerUserCode(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("creatorUserCode")) {
            bm.setCreatorUserCode(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("ownerHashId")) {
            bm.setOwnerHashId(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("fileVersion")) {
            // Stored on the handler rather than on the book, so the last fileVersion statement
            // read wins.
            fileVersion = ((Literal) obj).getLabel();
        } else if (pred.getLocalName().equals("access_level")) {
            setAccessLevel(((Literal) obj).getLabel(), bm);
        } else if (pred.getLocalName().equals("lock_level")) {
            setAccessLevel(((Literal) obj).getLabel(), bm);
        } else if (pred.getLocalName().equals("resource_edition")) {
            bm.setResourceEdition(((Literal) obj).getLabel()
                    .equalsIgnoreCase("true"));
        }
    }

    /**
     * A null string clears the access level.
     */
    private void setAccessLevel(String accessLevelStr, BookMetadata bm) {
        Level level = accessLevelStr == null ? null : Level
                .valueOf(accessLevelStr);
        bm.setAccessLevel(level);
    }

    /**
     * A date that does not match the ISO 8601 format is wrapped in an ImportException, so the
     * error stops the import.
     */
    private Date parseDate(Value obj) {
        try {
            Date pubDate = SelnovikConstants.ISO8601TZ
                    .parse(((Literal) obj).getLabel());
            return pubDate;
        } catch (ParseException e) {
            throw new ImportException(e);
        }
    }

    protected void handleDcNamespace(URI pred, BookMetadata bm, Value obj) {
        if (pred.getLocalName().equals("title")) {
            bm.setTitle(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("language")) {
            String objURI = ((URI) obj).getURI();
            assert objURI.startsWith(SelnovikConstants.SETTINGS
                    .getString("url.langcode"));
            // strip the language code URL prefix
            String langId = objURI.substring(49);


            LanguageInfo langInfo = bm.getLanguageInfo();

            // Books that already have a language code keep it unless a non-blank ID is found here
            // and database lookups are enabled.
            if (langId != null && langId.trim().length() > 0 && !isSefBacked()) {
                LanguageCode langCode = DaoManager
                        .getLanguageCodeDao().findByLangIdInitialized(langId);

                // An unknown language ID is only accepted if a country with code "US" exists;
                // otherwise the import fails. The new code is saved only when not read-only.
                if (langCode == null) {
                    Country us = DaoManager.getCountryDao()
                            .findByCountryCode("US");
                    if (us == null) {
                        throw new RuntimeException("Ethnologue Not Loaded");
                    }
                    langCode = new LanguageCode(langId);
                    if (!readOnly) {
                        DaoManager.getLanguageCodeDao().makePersistent(
                                langCode);
                    }
                }
                langInfo.setLanguageCode(langCode);
            }
        } else if (pred.getLocalName().equals("identifier")) { // isbn
            String objURI = ((URI) obj).getURI();
            assert objURI.startsWith("urn:isbn:");
            // For example, "urn:isbn:123" gives the ISBN "123".
            bm.setIsbn(objURI.substring("urn:isbn:".length()));
        } else if (pred.getLocalName().equals("description")) {
            bm.setDescription(((Literal) obj).getLabel());
        } else if (pred.getLocalName().equals("subject")) {
            String topic = ((Literal) obj).getLabel();
            // Repeated subjects are added only once.
            if (!bm.getTopics().contains(topic)) {
                bm.addTopic(topic);
            }
        } else if (pred.getLocalName().equals("date")) {
            Date saveDate = parseDate(obj);
            bm.setLastSavedDate(new Timestamp(saveDate.getTime()));
        } else if (pred.getLocalName().equals("source")) {
            assert obj instanceof BNode;
            String id = ((BNode)obj).getID();
            // Only the blank-node ID is known at this point, since the node's own statements may
            // come later; fixupBNodes resolves it.
            needSource.put(id, bm);
        } else if (pred.getLocalName().equals("rights")) {
            assert obj instanceof BNode;
            String id = ((BNode)obj).getID();
            needRights.put(id, bm);
        }
    }

    protected void handleLanguageCountry(BookMetadata bm, Value obj) {
        LanguageInfo langInfo = bm.getLanguageInfo();
        String countryId = ((Literal) obj).getLabel();
        // A blank country ID, or SEF-backed mode, leaves the country unchanged. Otherwise an
        // unknown code throws.
        if (countryId.trim().length() > 0 && !isSefBacked()) {
            Country country = DaoManager
                    .getCountryDao().findByCountryCode(countryId);
            if (country == null) {
                throw new ImportException("country not found: " + countryId);
            }
            langInfo.setCountry(country);
        }
    }

    protected void handleLayout(Value obj, BookMetadata bm) {
        String layoutName = ((Literal) obj).getLabel();
        bm.setLayout(Layout.getInstance(layoutName));
    }

    protected void handleLanguageName(Value obj, BookMetadata bm) {
        String dialect = ((Literal) obj).getLabel();
        LanguageInfo langInfo = bm.getLanguageInfo();
        langInfo.setDialect(dialect);
    }

    /**
     * Reuses the stored record when one exists, so imported values overwrite it. A new record gets
     * an empty layout and a LanguageInfo, which the language handlers read and update.
     */
    private void addBookMetadataToMap(String metadataCode) {
        BookMetadata bookMetadata = null;
        if (!isSefBacked()) {
            try {
                bookMetadata = DaoManager.getBookMetadataDao()
                        .findByBookCode(metadataCode);
            } catch (SQLGrammarException se) {
                // schema errors are ignored; a new record is created below
            }
        }
        if (bookMetadata == null) {
            bookMetadata = new BookMetadata(metadataCode);
            bookMetadata.setLayout(Layout.EMPTY);
            bookMetadata.setLanguageInfo(new LanguageInfo());
        }
        metadataMap.put(metadataCode, bookMetadata);
    }

    /**
     * The order matters: fixupBNodes sets parent links, which setResourceEditionForPrimes then
     * checks.
     */
    public void postReadProcessing() {
        fixupBNodes();
        consolidateLanguageInfo();
        setResourceEditionForPrimes();
    }

    /**
     * Any book without a parent is marked as a resource edition, overriding any resource_edition
     * value read from the file.
     */
    private void setResourceEditionForPrimes() {
        for (BookMetadata bm: metadataMap.values()) {
            if (bm.getParentBookMetadata() == null) {
                bm.setResourceEdition(true);
            }
        }
    }

    /**
     * If a matching code, country and dialect already exist in the database, that shared record
     * replaces the book's own. Otherwise the book's own record is saved, unless the handler is
     * read-only or SEF-backed.
     */
    public void consolidateLanguageInfo () {
        for (BookMetadata bm: metadataMap.values()) {
            LanguageInfo bmInfo = bm.getLanguageInfo();
            LanguageInfo existingLangInfo = null;
            if (!isSefBacked()) {
                existingLangInfo = DaoManager.getLanguageInfoDao()
                        .findInitialized(bmInfo.getLanguageCode(),
                                bmInfo.getCountry(), bmInfo.getDialect());
            }
            if (existingLangInfo == null) {
                if (!readOnly && !isSefBacked()) {
                    DaoManager.getLanguageInfoDao().makePersistent(bmInfo);
                }
            } else {
                bm.setLanguageInfo(existingLangInfo);
            }
        }
    }

    /**
     * The dc:source node is an rdf sequence of book URIs. Its first item becomes the prime book,
     * and its last numbered item becomes the parent.
     */
    public void fixupBNodes() {
        for (Map.Entry<String, BookMetadata> entry: needSource.entrySet()) {
            String bnodeId = entry.getKey();
            BookMetadata bookMD = entry.getValue();

            Map<URI,Value> bnodeData = bnodes.get(bnodeId);

            // The rdf:type entry counts in the size, so the last index is size - 1. For example,
            // type plus _1, _2 and _3 gives size 4 and the parent index "_3". Type plus only _1
            // gives "_1", which makes that book both prime and parent.
            String parentIndex = "_" + (bnodeData.size()-1);

            for (Map.Entry<URI,Value> ientry: bnodeData.entrySet()) {
                URI pred = ientry.getKey();
                assert pred.getNamespace().equals(
                        "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

                if (pred.getLocalName().equals("type")) { continue; }

                URI obj = (URI) ientry.getValue();
                String id = bookURIToId(obj);

                // The referenced book must also appear in the same input, or the link is set to
                // null.
                BookMetadata bm = metadataMap.get(id);

                if (pred.getLocalName().equals("_1")) {
                    bookMD.setPrimeBookMetadata(bm);
                }

                if (pred.getLocalName().equals(parentIndex)) {
                    bookMD.setParentBookMetadata(bm);
                }
            }
        }
        for (Map.Entry<String, BookMetadata> entry: needRights.entrySet()) {
            Map<URI,Value> bnodeData = bnodes.get(entry.getKey());
            // A rights node with no statements is skipped.
            if (bnodeData == null) { continue; }
            for (Map.Entry<URI, Value> data: bnodeData.entrySet()) {
                handleBNode(data.getKey(), entry.getValue(),
                        data.getValue());
            }
        }
    }

    protected void handleBNode(URI pred, BookMetadata bm, Object data) {
        if (pred.getLocalName().equals("title")) {
            bm.setCopyrightHolder(((Literal) data).getLabel());
        } else if (pred.getLocalName().equals("address")) {
            bm.setCopyrightAddress(((Literal) data).getLabel());
        } else if (pred.getLocalName().equals("email")) {
            bm.setCopyrightEmail(((Literal) data).getLabel());
        } else if (pred.getLocalName().equals("homepage")) {
            bm.setCopyrightUrl(((Literal) data).getLabel());
        } else if (pred.getLocalName().equals("dateCopyrighted")) {
            bm.setCopyrightYear(((Literal) data).getLabel());
        }
    }

    private static String bookURIToId(URI bookURI) {
        // For example, "urn:selnovik:book:ABC" gives "ABC". Only call this after isBookURI has
        // confirmed the prefix.
        return bookURI.getURI().substring("urn:selnovik:book:".length());
    }

    private static boolean isBookURI(URI bookURI) {
        return bookURI.getURI().startsWith("urn:selnovik:book:");
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isSefBacked() {
        return sefBacked;
    }

    public void setSefBacked(boolean sefBacked) {
        this.sefBacked = sefBacked;
    }
}
