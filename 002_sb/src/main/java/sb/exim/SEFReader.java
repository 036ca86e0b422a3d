/*
 * Imports books from a SEF zip archive into the stores reached through DaoManager and HashCache.
 * The constructor opens the archive, gives the same file to SefIndex (entry index and book codes)
 * and MetadataReader, and builds one SAX reader that is shared by every parse. For each book,
 * importBook rejects duplicates and picks a handler by file version. It then stores the metadata
 * of the book and its ancestors, parses the book's XML (decrypting it first when needed), and
 * copies thingy data into HashCache. Finally it sets thingy hashes, applies per-version fixes and
 * persists the book. The sefBacked flag turns off the data and metadata writes, and close releases
 * the archive, index and metadata reader.
 */
package sb.exim;

import com.selnovik.key.KeyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Level;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.exim.ImportItem;
import sb.util.ExceptionHandler;
import sb.util.HashCache;

public class SEFReader {
    /**
     * Turned on for the shared reader only in validateToken, and it stays on for any later parse
     * by the same instance.
     */
    protected static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation";

    /**
     * Used to read thingy data entries by their hash name and, during validation, the book XML
     * entries.
     */
    private final ZipFile zipFile;
    protected final MetadataReader metadataReader;
    /**
     * Name index over the same archive; it supplies the book codes and the XML entry lookup used
     * by parseXml.
     */
    protected final SefIndex sefInfo;
    /**
     * When true, thingy data is not copied into HashCache, ancestor metadata is not persisted, and
     * parseXml skips the stored-metadata lookup that decides decryption.
     */
    protected boolean sefBacked;
    /**
     * A single reader reused for every book; parseXml swaps in the content handler of the book
     * being imported.
     */
    protected XMLReader reader;

    public SEFReader(final String fileName) {
        this(new File(fileName));
    }

    /**
     * Defaults sefBacked to false, so imports write thingy data and metadata to the stores.
     */
    public SEFReader(final File file) {
        this(file, false);
    }

    public SEFReader(final File file, boolean sefBacked) {
        // XMLReaderFactory.createXMLReader reads this JVM-wide property to choose the parser
        // class, so it must be set before that call; it also affects every later factory call in
        // the process.
        System.setProperty("org.xml.sax.driver",
                "com.sun.org.apache.xerces.internal.parsers.SAXParser");

        try {
            this.sefBacked = sefBacked;
            zipFile = new ZipFile(file);
            sefInfo = new SefIndex(file);

            metadataReader = new MetadataReader(file);
            metadataReader.setSefBacked(sefBacked);

            reader = XMLReaderFactory.createXMLReader();
            reader.setEntityResolver(new CustomResolver());
            reader.setErrorHandler(new SEFErrorHandler());

        } catch (Exception e) {
            // Any failure, such as an unreadable zip or parser creation, surfaces as an unchecked
            // exception, and no reader object is returned.
            throw new RuntimeException(e);
        }
    }

    public List<String> listBooks() {
        return sefInfo.getBookCodes();
    }

    /**
     * The steps run in a fixed order. The duplicate check comes first, so nothing is stored for an
     * existing book code. Metadata is imported before parsing because parseXml looks up the stored
     * metadata to decide on decryption. writeData runs only after the parse succeeds. Example:
     * token "abc" with fileVersion 12 gets BookImportHandler12 and parses entry "abc.xml".
     */
    public void importBook(String token) throws ImportException {
        if (DaoManager.getBookDao().existsByBookCode(token)) {
            throw new DuplicateBookException(token);
        }

        ImportItem importItem = metadataReader.getImportItem(token);
        BookImportHandler xmlHandler = getImportHandler(importItem.fileVersion);
        // The map holds the book's and its ancestors' metadata keyed by book code, and it is
        // handed over before parsing starts.
        xmlHandler.setBackingMetadata(importBookMetadata(token));

        try {
            parseXml(token, xmlHandler);
            writeData(xmlHandler);
        } catch (IOException e) {
            throw new ImportException(e);
        } catch (SAXException e) {
            throw new ImportException(e);
        }
    }

    /**
     * Thingy data is decrypted under the same condition parseXml uses for the XML: the book lacks
     * full access and the handler version is 12 or higher. setThingyHashes runs after
     * writeZipData, which may rewrite hash values in the map it receives, and persisting the book
     * is the last step.
     */
    protected void writeData(BookImportHandler handler) {
        Selnovik selnovik = handler.getMapper().getBook();

        boolean needDecryption = false;
        // Example: version 11 with partial access gives no decryption; version 12 with partial
        // access decrypts.
        if (!selnovik.getBookMetadata().getAccessLevel().isBookFull() && handler.getVersion() >= 12) {
            needDecryption = true;
        }

        if (!sefBacked) {
            writeZipData(handler.getHashValues(), needDecryption);
        }
        setThingyHashes(handler);
        postImportProcessing(handler, selnovik);

        DaoManager.getBookDao().makePersistent(selnovik);
    }

    /**
     * ImportHackHandler's version checks choose which corrections run. The cast to ImportMapper10
     * happens only when the version is exactly 10. In that case a non-null max-generations value
     * lowers the access level to BOOK_READ, unless the owner hash id is the fixed one also used by
     * getLegacyAccessLevel.
     */
    protected static void postImportProcessing(BookImportHandler handler, Selnovik selnovik) {
        ImportHackHandler hackHandler = new ImportHackHandler();
        if (ImportHackHandler.isKeywordBoldingHackVersion(handler.getVersion())) {
            hackHandler.deboldKeywords(selnovik);
        }

        if (ImportHackHandler.isNegativeWidthHeightVersion(handler.getVersion())) {
            hackHandler.removeNegativeWidthHeightThingies(selnovik);
        }

        if (handler.getVersion() == 10) {
            ImportMapper10 mapper = (ImportMapper10) handler.getMapper();
            if (mapper.getMaxGenerations() != null &&
                    !selnovik.getBookMetadata().getOwnerHashId().equals("OHPUBLIC_KEY-PUBLIC_KEY-1")) {
                selnovik.getBookMetadata().setAccessLevel(Level.BOOK_READ);
            }
        }
    }

    /**
     * Each thingy key gets the hash string it currently maps to; thingies that are not in the map
     * are left unchanged.
     */
    protected static void setThingyHashes(BookImportHandler handler) {
        // Iterates over a copy of the handler's hash map rather than the map itself.
        Map<Thingy, String> dataHashValues = new HashMap<Thingy, String>(handler.getHashValues());
        for (Map.Entry<Thingy, String>  thingyEntry : dataHashValues.entrySet()) {
            thingyEntry.getKey().setDataHash(thingyEntry.getValue());
        }
    }

    protected void writeZipData(Map<Thingy, String> hashes, boolean needDecryption) {
        /*
            if hash exists in the cache, skip it
            else read the data from the zip, decrypt if needed and save it,
            updating the entry when the stored hash differs.
         */
        for (Map.Entry<Thingy, String> entry : hashes.entrySet()) {
            String hash = entry.getValue();
            // A hash that is already cached is skipped without reading the archive, so its bytes
            // are never decrypted or saved again.
            boolean exists = HashCache.exists(hash);

            if (!exists) {
                // Thingy data entries are named by their hash, the same way SEFWriter writes them.
                // A missing entry aborts the import before the book is persisted.
                ZipEntry zipEntry = zipFile.getEntry(hash);
                if (zipEntry == null) {
                    throw new MissingDataException("Not Found in Database: " + hash);
                }

                byte[] bytes = HashCache.streamToBytes(getZipStream(zipEntry));
                if (needDecryption) {
                    // The bytes are read back from the same array afterwards, so the call must
                    // work on it in place.
                    KeyManager.decrypt(bytes);
                }

                String newHash = HashCache.saveData(bytes);
                if (!newHash.equals(hash)) {
                    entry.setValue(newHash);
                }
            }
        }
    }

    /**
     * ImportException must be unchecked, because this method declares no exception, so callers get
     * read failures without a throws clause.
     */
    protected InputStream getZipStream(ZipEntry entry) {
        try {
            return zipFile.getInputStream(entry);
        } catch (IOException e) {
            throw new ImportException("Could not read input file", e);
        }
    }

    /**
     * Only versions 7 to 12 are accepted. Example: 9 gives BookImportHandler9; 13 throws
     * IncompatibleVersionException carrying 13; a null version throws with a format message.
     */
    protected static BookImportHandler getImportHandler(Integer fileVersion) {
        BookImportHandler handler;
        if(fileVersion == null) {
            throw new IncompatibleVersionException("Bad Export File Format");
        } else if(fileVersion == 7) {
        	handler = new BookImportHandler7();
        } else if(fileVersion == 8) {
        	handler = new BookImportHandler8();
        } else if(fileVersion == 9) {
        	handler = new BookImportHandler9();
        } else if(fileVersion == 10) {
            handler = new BookImportHandler10();
        } else if(fileVersion == 11) {
        	handler = new BookImportHandler11();
        } else if(fileVersion == 12) {
            handler = new BookImportHandler12();
        } else {
            throw new IncompatibleVersionException(fileVersion);
        }
		return handler;
	}

    /**
     * This finds all metadata for the book description.
     * It looks for all parents of the selnovik and grabs
     * all the data for the parents.
     * @param bookCode used to find the target book's metadata
     */
    protected Map<String, BookMetadata> importBookMetadata(String bookCode) {
        // The read is keyed by book code, and buildAncestorMap gathers the entries that belong to
        // the target's ancestor chain.
        Map<String, BookMetadata> metadataMap = metadataReader.read(bookCode);
        Collection<BookMetadata> bookMetadatas = MetadataReader.buildAncestorMap(metadataMap, bookCode);

        assert (bookMetadatas.size() == metadataMap.size()) : "some how one or more of the books couldn't find their parents";
        for (BookMetadata bm : bookMetadatas) {
            // Only metadata not already stored is changed and persisted, and never in sefBacked
            // mode. Example: metadata version 9 is both stamped and given a legacy access level;
            // version 11 only gets the legacy level; version 12 is persisted unchanged.
            if (!sefBacked && !DaoManager.getBookMetadataDao().existsByBookCode(bm.getBookCode())) {

                if (metadataReader.getVersion() < 10) {
                    ((MetadataStatementHandler9) metadataReader.getHandler()).stampBook(bm);
                }

                if (metadataReader.getVersion() < 12) {
                    Level level = getLegacyAccessLevel(bm);
                    bm.setAccessLevel(level);
                }

                DaoManager.getBookMetadataDao().makePersistent(bm);
            }
        }
        // Returns the whole map as read, including entries that were already stored and so were
        // not persisted again.
        return metadataMap;
    }

    private static Level getLegacyAccessLevel(BookMetadata bm) {
        // equals is called on the literal, so a null owner hash id falls through to BOOK_EDIT.
        if ("OHPUBLIC_KEY-PUBLIC_KEY-1".equals(bm.getOwnerHashId())) {
            return Level.BOOK_OWNER;
        } else {
            return Level.BOOK_EDIT;
        }
    }

    /**
     * Reads the whole "<bookCode>.xml" entry into memory, decrypts it when needed, and parses it
     * from a byte array. The system id is set to the file name so the parser has a base for
     * relative references and for error locations.
     */
    protected void parseXml(final String bookCode, final BookImportHandler handler) throws IOException, SAXException {
        final String fileName = bookCode + ".xml";
        final ZipEntry bookEntry = sefInfo.getZipEntry(fileName);
        if (bookEntry == null) {
            throw new ImportException("Could not find book's xml file for book id \"" + bookCode + '"');
        }

        // Must come before parse; each import replaces the previous book's handler on the shared
        // reader.
        reader.setContentHandler(handler);
        final InputStream zipStream = getZipStream(bookEntry);
        byte [] bytes = getBytesFromStream(zipStream);
        zipStream.read(bytes);

        BookMetadata bm = null;
        // In sefBacked mode bm stays null, so the XML is never decrypted.
        if (!sefBacked) {
            bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
        }

        //Decrypting content in the export if need be
        if (bm != null && !bm.getAccessLevel().isBookFull() && handler.getVersion() >= 12) {
            KeyManager.decrypt(bytes);
        }

        InputSource inputSource = new InputSource(new ByteArrayInputStream(bytes));
        inputSource.setSystemId(fileName);
        reader.parse(inputSource);
    }

    /**
     * Reads in 8192-byte chunks until read returns -1, growing the result through addData. An
     * IOException ends reading and returns the bytes collected so far. Example: 20000 bytes arrive
     * as 8192, 8192 and 3616, and the result has 20000 bytes.
     */
    protected static byte[] getBytesFromStream(InputStream is) {

        byte [] buff = new byte[8192];
        int readRes=-1;
        byte[] res = new byte[0];

        try {
            readRes = is.read(buff);
            while(readRes>=0) {
                res = addData(res, buff, readRes);
                readRes = is.read(buff);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Builds a new array and leaves both inputs unchanged. Example: a 3-byte source with len 2
     * gives 5 bytes, the source first and then add[0..1].
     */
    public static byte[] addData(byte[] source, byte[] add, int len) {
      byte[] result = new byte[source.length + len];
      System.arraycopy(source, 0, result, 0, source.length);
      System.arraycopy(add, 0, result, source.length, len);
      return result;
    }


    /**
     * Closes this reader's own archive first, then the index and the metadata reader.
     */
    public void close() {
        try {
            zipFile.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        sefInfo.close();
        metadataReader.close();
    }

    /**
     * Checks each book's XML with validation on. An IOException becomes ValidationException, and a
     * SAX error escapes from validateToken as ExportException, so the method returns true or
     * throws and never returns false.
     */
    public boolean validate() throws ValidationException {
        for (String token : sefInfo.getBookCodes()) {
            try {
                validateToken(token);
            } catch (IOException e) {
                throw new ValidationException(e);
            }
        }
        return true;
    }

    /**
     * Takes the entry straight from zipFile. It decrypts whenever the stored metadata lacks full
     * access, whatever the file version, so metadata for every book code must already be stored.
     */
    private void validateToken(final String token) throws IOException {
        String fileName = token + ".xml";

        try {
            InputStream zipStream = getZipStream(zipFile.getEntry(fileName));
            byte [] bytes = getBytesFromStream(zipStream);

            zipStream.read(bytes);

            BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(token);
            if (!bm.getAccessLevel().isBookFull()) {
               KeyManager.decrypt(bytes);
            }

            InputSource inputSource = new InputSource(new ByteArrayInputStream(bytes));

            inputSource.setSystemId(fileName);

            reader.setFeature(FEATURE_VALIDATION, true);
            reader.parse(inputSource);
            
        } catch (SAXException e) {
            throw new ExportException(token, e);
        }
    }

    /**
     * Imports every ".sef" file in the directory given as the first argument inside one
     * transaction. The commit comes only after all files succeed, and any import exception
     * propagates out of main. When listFiles returns null, the method logs and ends without
     * committing or closing.
     */
    public static void main(String[] args) throws Exception {
        final File testSEFDir = new File(args[0]);
        
        ExceptionHandler.getInstance();
        DaoManager.startTransaction();
        
        Logger.getLogger(SEFReader.class).info("Importing from '" + testSEFDir.getAbsolutePath() + '\'');
        File[] files = testSEFDir.listFiles(new SEFFileFilter());

        if (files == null) {
            Logger.getLogger(SEFReader.class).debug("No SEF files found to import");
        } else {
            Logger.getLogger(SEFReader.class).debug("Found " + files.length + " SEF files");
            for (File sefFile : files) {
                Logger.getLogger(SEFReader.class).info("Now importing all books from '" + sefFile.getName() + '\'');
                SEFReader sefReader = new SEFReader(sefFile);
                Collection<String> books = sefReader.sefInfo.getBookCodes();
                for (String bookCode : books) {
                    sefReader.importBook(bookCode);
                }
                sefReader.close();
            }
            Logger.getLogger(SEFReader.class).info("Done!");
            DaoManager.commitTransaction();
            DaoManager.close();
        }
    }

    /**
     * The match is case-sensitive on the ".sef" suffix only.
     */
    private static class SEFFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(".sef");
        }
    }
}
