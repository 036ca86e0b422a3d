/*
 * Runs a publisher's installation in another JVM, which writes an SEF file with two books, a
 * preview key file and a properties file with the two book codes. publishAndImport then creates a
 * reader in this JVM's test database, lists the SEF's books with LoadMetadataTask and imports each
 * one through SEFReader in its own transaction. The tests share these imported books and files.
 * They check the imported content and genealogy, the encrypted entries in the file, what happens
 * when a book is already in the library, the key level a book key grants, and the refusal of an
 * altered key file.
 */
package sb.exim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.selnovik.key.KeyException;
import com.selnovik.key.KeyManager;

import sb.biz.BookDeleter;
import sb.biz.DrmManager;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.Keyword;
import sb.model.Layout;
import sb.model.Level;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.RepeatType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.model.Weblink;
import sb.ui.exim.ImportItem;
import sb.ui.exim.LoadMetadataTask;
import sb.util.HashCache;
import sb.util.IdGen;

/**
 * A publisher's installation (another JVM with its own new database, see
 * {@link PublisherInstallation}) exports two books to one SEF file and makes a
 * preview key for the restricted one; this database, which has never held
 * them, imports them as a reader would.
 */
public class BookExchangeTest {

    /**
     * A class rule, so the exchange folder and its files last for every test in the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static because publishAndImport sets them once and all the tests read them.
     */
    private static File sefFile;
    private static File keyFile;
    private static String primeCode;
    private static String versionCode;
    private static SelnovikUser reader;

    @BeforeClass
    public static void publishAndImport() throws Exception {
        File dir = folder.newFolder("exchange");
        sefFile = new File(dir, "water.sef");
        keyFile = new File(dir, "water-preview.sbk");
        File codesFile = new File(dir, "codes.properties");
        File log = new File(dir, "publisher.log");
        // The publisher's exit code must be 0. On failure the message includes the whole log.
        int exit = PublisherInstallation.run(sefFile, keyFile, codesFile, log);
        assertEquals("publisher's installation failed, see " + log + ":\n" + read(log), 0, exit);
        // The publisher writes the book codes it generated under the keys "prime" and "version".
        Properties codes = new Properties();
        InputStream in = new FileInputStream(codesFile);
        codes.load(in);
        in.close();
        primeCode = codes.getProperty("prime");
        versionCode = codes.getProperty("version");

        TestDatabase.init();
        DaoManager.startTransaction();
        reader = new SelnovikUser("READER-" + IdGen.getUID());
        reader.setLanguage("en");
        reader.setCountry("US");
        DaoManager.getUserDao().makePersistent(reader);
        // The prime must be absent before the import, so whatever the tests find later came from
        // the SEF file.
        assertFalse(DaoManager.getBookMetadataDao().existsByBookCode(primeCode));
        DaoManager.commitTransaction();
        // Both managers get the reader, so the import and the later key checks run as this user.
        UserManager.setActiveUser(reader);
        DrmManager.setUser(reader);

        // run is called directly on this thread; the two items are expected to be the prime and
        // its version.
        LoadMetadataTask metadata = new LoadMetadataTask(null, null, Collections.singletonList(sefFile));
        metadata.run();
        List<ImportItem> items = metadata.getImportItems();
        assertEquals(2, items.size());
        // One reader serves every import and is closed in finally even if an import throws.
        SEFReader sefReader = new SEFReader(sefFile);
        try {
            for (ImportItem item : items) {
                DaoManager.startTransaction();
                sefReader.importBook(item.identifier);
                DaoManager.commitTransaction();
            }
        } finally {
            sefReader.close();
        }
    }

    @Test
    public void bookComesBackWithItsPagesItemsAndDescription() {
        Selnovik book = load(primeCode);
        BookMetadata bm = book.getBookMetadata();
        assertEquals(PublisherInstallation.PRIME_TITLE, bm.getTitle());
        assertTrue("eng".equalsIgnoreCase(bm.getLanguageInfo().getLanguageCode().getLangID()));
        assertEquals("US", bm.getLanguageInfo().getCountry().getCountryCode());
        assertEquals(PublisherInstallation.PLAIN_ENGLISH, bm.getLanguageInfo().getDialect());
        assertSame(Layout.LT_P_2, bm.getLayout());
        // Compared as milliseconds, because the loaded date may be of a different Date class.
        assertEquals(PublisherInstallation.PUBLISHED.getTime(), bm.getPublishedDate().getTime());
        assertNotNull(bm.getLastSavedDate());
        assertEquals(Collections.singletonList("Health"), new ArrayList<String>(bm.getTopics()));
        assertEquals("Water Trust", bm.getCopyrightHolder());

        List<Page> pages = book.getContent().getPages();
        assertEquals(2, pages.size());
        Page page1 = pages.get(0);
        // only fails unless exactly one item of this exact class is on the page. Its class test is
        // exact, so subclasses are not counted.
        TextThingy intro = only(page1, TextThingy.class);
        assertEquals(PublisherInstallation.INTRO_TEXT, intro.getDataAsString());
        TextThingy continued = only(pages.get(1), TextThingy.class);
        // assertSame requires the link to point at the very same loaded object, not just an equal
        // one.
        assertSame("text link", intro, continued.getLinkParent());
        MediaThingy sound = only(page1, MediaThingy.class);
        assertArrayEquals(PublisherInstallation.SOUND, sound.getData());
        assertEquals("wav", sound.getMimeType().getPrimaryExtension());
        GraphicsThingy line = only(page1, GraphicsThingy.class);
        assertTrue(line.isLine());
        GroupThingy group = only(page1, GroupThingy.class);
        assertEquals(2, group.getGroupMembers().size());
        for (Thingy member : group.getGroupMembers()) {
            if (member instanceof ImageThingy) {
                assertArrayEquals(PublisherInstallation.FRAMED_PICTURE, member.getData());
            } else {
                assertEquals(GraphicsThingy.RECT, ((GraphicsThingy) member).getGraphicType());
            }
        }
        ImageThingy picture = only(page1, ImageThingy.class);
        assertArrayEquals(PublisherInstallation.PICTURE, picture.getData());
        assertEquals("Photo Club", picture.getThingyMetadata().getCopyrightHolder());
        Idea idea = page1.getIdeas().iterator().next();
        assertEquals("Why boil water?", idea.getName());

        // The footer repeat is expected on odd pages up to page 2.
        ThingyRepeatPattern footer = book.getContent().getThingyRepeatPatterns().iterator().next();
        assertEquals(RepeatType.ODD, footer.getRepeatType());
        assertEquals(2, footer.getRepeatEnd());
        assertEquals(PublisherInstallation.FOOTER_TEXT, ((TextThingy) footer.getThingy()).getDataAsString());
        Keyword keyword = book.getKeywords().iterator().next();
        assertEquals("germ", keyword.getName());
        assertTrue(keyword.isIdentifyAllOccurrences());
        Weblink weblink = book.getWeblinks().iterator().next();
        assertEquals("http://who.example/water", weblink.getUrl());

        // The version's parent and prime must both be the imported prime metadata.
        BookMetadata version = load(versionCode).getBookMetadata();
        assertEquals("genealogy", bm, version.getParentBookMetadata());
        assertEquals(bm, version.getPrimeBookMetadata());
        assertTrue(bm.isPrimeVersion());
    }

    @Test
    public void restrictedBookIsEncryptedInTheFileAndReadableAfterImport() throws IOException {
        ZipFile zip = new ZipFile(sefFile);
        try {
            // The prime's XML is readable in the zip, while the restricted version's XML contains
            // no "<bookexport", which shows it is stored encrypted.
            assertTrue(new String(entry(zip, primeCode + ".xml"), "UTF-8").contains("<bookexport"));
            assertFalse(new String(entry(zip, versionCode + ".xml"), "UTF-8").contains("<bookexport"));
            // The entry is named by the hash of the plain picture. It has the same length as the
            // picture but different bytes, so its content is encrypted.
            byte[] stored = entry(zip, HashCache.getHash(PublisherInstallation.VERSION_PICTURE));
            assertEquals(PublisherInstallation.VERSION_PICTURE.length, stored.length);
            assertFalse(java.util.Arrays.equals(PublisherInstallation.VERSION_PICTURE, stored));
        } finally {
            zip.close();
        }

        Selnovik version = load(versionCode);
        // The access level is none, yet the imported text and picture come back in plain form.
        assertSame(Level.BOOK_NONE, version.getBookMetadata().getAccessLevel());
        Page page = version.getContent().getPages().get(0);
        assertEquals(PublisherInstallation.LESSON_TEXT, only(page, TextThingy.class).getDataAsString());
        assertArrayEquals(PublisherInstallation.VERSION_PICTURE, only(page, ImageThingy.class).getData());
    }

    @Test
    public void bookAlreadyInTheLibraryIsSkippedOrReplaced() {
        // The title is changed locally first, so the test can tell whether an import overwrote the
        // book.
        DaoManager.startTransaction();
        DaoManager.getBookMetadataDao().findByBookCode(primeCode).setTitle("Our own notes");
        DaoManager.commitTransaction();

        SEFReader sefReader = new SEFReader(sefFile);
        try {
            DaoManager.startTransaction();
            try {
                // The import is expected to throw DuplicateBookException. Rolling back closes the
                // transaction opened above.
                sefReader.importBook(primeCode);
                fail("the import must not overwrite a book of the library by itself");
            } catch (DuplicateBookException skipped) {
                DaoManager.rollbackTransaction();
            }
            // The local title survives the refused import.
            assertEquals("Our own notes", load(primeCode).getTitle());

            // replace, as ImportTask does: delete the book, then import it
            DaoManager.startTransaction();
            // Delete and import share one transaction, so the book is replaced in a single step.
            BookDeleter.delete(DaoManager.getBookDao().findByBookCode(primeCode));
            sefReader.importBook(primeCode);
            DaoManager.commitTransaction();
        } finally {
            sefReader.close();
        }
        // After the replacement, the publisher's title is back.
        assertEquals(PublisherInstallation.PRIME_TITLE, load(primeCode).getTitle());
    }

    @Test
    public void bookKeyOpensTheRestrictedBookToItsLevelOnly() {
        // The cache is cleared before each check, so DrmManager reads the keys as they are stored
        // now.
        DrmManager.clearCache();
        assertFalse(DrmManager.bookDrmAllows(metadata(versionCode), Level.BOOK_PREVIEW));

        // After the key is imported, preview is allowed, while read and print stay refused.
        KeyManager.importSBKFile(keyFile);
        DrmManager.clearCache();

        BookMetadata version = metadata(versionCode);
        assertSame(Level.BOOK_PREVIEW, DrmManager.getBookKeyLevel(version));
        assertTrue(DrmManager.bookDrmAllows(version, Level.BOOK_PREVIEW));
        assertFalse(DrmManager.bookDrmAllows(version, Level.BOOK_READ));
        assertFalse(DrmManager.bookDrmAllows(version, Level.BOOK_PRINT));
    }

    @Test
    public void alteredKeyFileIsRefused() throws IOException {
        // One character in the middle of the signature is flipped, to 'B' if it is 'A' and to 'A'
        // otherwise, so it always differs. For a signature of length 10 this changes index 5. The
        // result is written back as US-ASCII with a line end.
        String signature = read(keyFile).trim();
        int middle = signature.length() / 2;
        char changed = signature.charAt(middle) == 'A' ? 'B' : 'A';
        File altered = folder.newFile("altered.sbk");
        FileOutputStream out = new FileOutputStream(altered);
        out.write((signature.substring(0, middle) + changed + signature.substring(middle + 1) + "\n").getBytes("US-ASCII"));
        out.close();
        try {
            KeyManager.importSBKFile(altered);
            fail("an altered key was accepted");
        } catch (KeyException expected) {
            DaoManager.startTransaction();
            assertNull(DaoManager.getKeyDao().findBySignature(
                    signature.substring(0, middle) + changed + signature.substring(middle + 1)));
            DaoManager.commitTransaction();
        }
    }

    private static <T extends Thingy> T only(Page page, Class<T> kind) {
        T found = null;
        for (Thingy thingy : page.getThingies()) {
            if (thingy.getClass() == kind) {
                assertNull("one " + kind.getSimpleName() + " on the page", found);
                found = kind.cast(thingy);
            }
        }
        assertNotNull("no " + kind.getSimpleName() + " on the page", found);
        return found;
    }

    /**
     * The finally block commits after the lookup, and the initialized book is then used outside
     * any transaction. metadata below works the same way.
     */
    private static Selnovik load(String bookCode) {
        DaoManager.startTransaction();
        try {
            return DaoManager.getBookDao().findByBookCodeInitialized(bookCode);
        } finally {
            DaoManager.commitTransaction();
        }
    }

    private static BookMetadata metadata(String bookCode) {
        DaoManager.startTransaction();
        try {
            return DaoManager.getBookMetadataDao().findByBookCode(bookCode);
        } finally {
            DaoManager.commitTransaction();
        }
    }

    /**
     * The entry must exist, and its whole content is read into a byte array.
     */
    private static byte[] entry(ZipFile zip, String name) throws IOException {
        assertNotNull("no entry " + name, zip.getEntry(name));
        return HashCache.streamToBytes(zip.getInputStream(zip.getEntry(name)));
    }

    /**
     * Reads the whole file as UTF-8; it is used for the publisher's log and the key file.
     */
    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(HashCache.streamToBytes(in), "UTF-8");
        } finally {
            in.close();
        }
    }
}
