package sb.exim;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import sb.biz.DrmManager;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Keyword;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Level;
import sb.model.MediaThingy;
import sb.model.MimeType;
import sb.model.Page;
import sb.model.PageType;
import sb.model.RepeatType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyMetadata;
import sb.model.Weblink;
import sb.task.LoadAndExportBooksTask;
import sb.ui.action.CreateBookKeyAction;
import sb.util.IdGen;

/**
 * Another Selnovik installation, run in its own JVM with its own new database:
 * a publisher (a registered user whose SB_PRO key row is stored directly)
 * makes a prime book with every kind of item and a restricted version of it,
 * exports both to one SEF file with the library browser's export task, and
 * makes a preview key for the restricted version with the key action.
 * <p>
 * Arguments: the SEF file, the key file, and a properties file that receives
 * the codes of the books.
 */
public class PublisherInstallation {

    static final String PRIME_TITLE = "Clean Water <&> Health";
    static final String VERSION_TITLE = "Clean Water, for schools";
    static final String LESSON_TEXT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><p><t>_Lesson 1: boil the water</t></p></document>";
    static final String INTRO_TEXT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><p align=\"1\"><t b=\"true\">_Drink clean water &lt;always&gt;</t></p></document>";
    static final String FOOTER_TEXT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><p><t>_Water for life</t></p></document>";
    static final byte[] SOUND = {'R', 'I', 'F', 'F', 9, 8, 7, 6, 'W', 'A', 'V', 'E'};
    static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
    static final byte[] FRAMED_PICTURE = {(byte) 0x89, 'P', 'N', 'G', 7, 7};
    static final byte[] VERSION_PICTURE = {(byte) 0x89, 'P', 'N', 'G', 6, 6, 6};
    static final Date PUBLISHED = new Date(1000000000000L);
    static final String PLAIN_ENGLISH = "Plain English";

    /**
     * Runs the publisher's installation in a JVM of its own, its output going to the log.
     *
     * @return its exit code
     */
    public static int run(File sefFile, File keyFile, File codesFile, File log) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder publisher = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), PublisherInstallation.class.getName(),
                sefFile.getPath(), keyFile.getPath(), codesFile.getPath());
        publisher.redirectErrorStream(true);
        publisher.redirectOutput(log);
        return publisher.start().waitFor();
    }

    public static void main(String[] args) throws Exception {
        File sefFile = new File(args[0]);
        File keyFile = new File(args[1]);
        File codesFile = new File(args[2]);

        TestDatabase.init();
        DaoManager.startTransaction();
        SelnovikUser publisher = new SelnovikUser("PUBLISHER-" + IdGen.getUID());
        publisher.setLanguage("en");
        publisher.setCountry("US");
        DaoManager.getUserDao().makePersistent(publisher);
        Key pro = new Key(KeyType.REGISTRATION, Level.SB_PRO, publisher.getUserCode(), publisher);
        pro.setSignature("TEST-REGISTRATION-" + IdGen.getUID());
        DaoManager.getKeyDao().makePersistent(pro);
        LanguageInfo english = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("eng"),
                DaoManager.getCountryDao().findByCountryCode("US"), PLAIN_ENGLISH);
        DaoManager.getLanguageInfoDao().makePersistent(english);
        DaoManager.commitTransaction();
        UserManager.setActiveUser(publisher);
        DrmManager.setUser(publisher);
        Permissions.setRegistrationKey(null);

        Selnovik prime = primeBook(publisher, english);
        Selnovik version = restrictedVersion(publisher, english, prime.getBookMetadata());
        DaoManager.startTransaction();
        DaoManager.getBookDao().makePersistent(prime);
        DaoManager.getBookDao().makePersistent(version);
        DaoManager.commitTransaction();

        LoadAndExportBooksTask export = new LoadAndExportBooksTask(sefFile,
                Arrays.asList(prime.getBookCode(), version.getBookCode()), null);
        export.run();
        if (export.getResult() == null) {
            throw new IllegalStateException("export failed");
        }

        Key preview = new Key(KeyType.BOOK, Level.BOOK_PREVIEW, version.getBookCode());
        CreateBookKeyAction.createKey(preview, keyFile);

        Properties codes = new Properties();
        codes.setProperty("prime", prime.getBookCode());
        codes.setProperty("version", version.getBookCode());
        codes.setProperty("publisher", publisher.getUserCode());
        OutputStream out = new FileOutputStream(codesFile);
        try {
            codes.store(out, "books exported by " + PublisherInstallation.class.getName());
        } finally {
            out.close();
        }
        DaoManager.close();
        System.exit(0);
    }

    private static BookMetadata metadata(SelnovikUser owner, LanguageInfo language, String title) {
        BookMetadata bm = new BookMetadata(IdGen.book());
        bm.setTitle(title);
        bm.setLayout(Layout.LT_P_2);
        bm.setLanguageInfo(language);
        bm.setOwner(owner);
        bm.setCreatorUserCode(owner.getUserCode());
        bm.setSoftwareVersion("2.1 (1)");
        bm.setPublishedDate(PUBLISHED);
        bm.setCopyrightHolder("Water Trust");
        bm.setCopyrightYear("2009");
        bm.addTopic("Health");
        return bm;
    }

    /**
     * Two pages: a text box continued on page 2 (text link), a sound, a line,
     * a group of a rectangle and a picture, a picture with copyright data and
     * an idea; a footer repeated on every page, a keyword and a web link.
     */
    private static Selnovik primeBook(SelnovikUser owner, LanguageInfo language) {
        BookMetadata bm = metadata(owner, language, PRIME_TITLE);
        bm.setResourceEdition(true);
        Selnovik book = new Selnovik(bm);
        Page page1 = new Page(IdGen.page(), PageType.CONTENT_PAGE, 1);
        Page page2 = new Page(IdGen.page(), PageType.CONTENT_PAGE, 2);
        book.getContent().addPage(page1);
        book.getContent().addPage(page2);

        TextThingy intro = new TextThingy(IdGen.thingy(), INTRO_TEXT);
        place(intro, 36, 36, 300, 100);
        intro.setForegroundColor(Color.BLUE);
        page1.addThingy(intro);
        TextThingy continued = new TextThingy(IdGen.thingy());
        place(continued, 36, 36, 300, 400);
        page2.addThingy(continued);
        continued.setLinkParent(intro);
        intro.setLinkChild(continued);

        MediaThingy sound = new MediaThingy(IdGen.thingy(), MediaThingy.AUDIO);
        sound.setMimeType(MimeType.get("wav"));
        sound.setData(SOUND);
        place(sound, 400, 36, 32, 32);
        page1.addThingy(sound);

        GraphicsThingy line = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.LINE);
        line.setLineDirection(1);
        place(line, 36, 150, 300, 2);
        page1.addThingy(line);

        GroupThingy group = new GroupThingy(IdGen.thingy());
        place(group, 36, 200, 200, 200);
        GraphicsThingy frame = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
        place(frame, 36, 200, 200, 200);
        ImageThingy framed = new ImageThingy(IdGen.thingy());
        framed.setData(FRAMED_PICTURE);
        place(framed, 40, 204, 190, 190);
        group.addGroupMember(frame);
        group.addGroupMember(framed);
        page1.addThingy(group);

        ImageThingy picture = new ImageThingy(IdGen.thingy());
        picture.setData(PICTURE);
        picture.setName("Well");
        picture.setPreserveAspectRatio(false);
        ThingyMetadata rights = new ThingyMetadata(picture);
        rights.setCopyrightHolder("Photo Club");
        rights.setCopyrightYear("2008");
        picture.setThingyMetadata(rights);
        place(picture, 300, 300, 100, 80);
        page1.addThingy(picture);

        Idea idea = new Idea(IdGen.idea());
        idea.setName("Why boil water?");
        idea.setDescription("Germs die at 100 degrees");
        idea.setShowInToc(true);
        idea.setY(120);
        page1.addIdea(idea);

        TextThingy footer = new TextThingy(IdGen.thingy(), FOOTER_TEXT);
        place(footer, 36, 700, 300, 20);
        book.getContent().repeatThingy(footer, 1, 2, RepeatType.ODD);

        Keyword keyword = new Keyword(book, "germ");
        keyword.setText("germ");
        keyword.setDescription("A very small living thing");
        keyword.setIdentifyAllOccurrences(true);
        book.addKeyword(keyword);
        Weblink weblink = new Weblink(book, "who");
        weblink.setText("World Health Organization");
        weblink.setUrl("http://who.example/water");
        book.addWeblink(weblink);
        return book;
    }

    /**
     * A version of the prime book that others may not even preview without a
     * key: its content is encrypted in the SEF file.
     */
    private static Selnovik restrictedVersion(SelnovikUser owner, LanguageInfo language, BookMetadata prime) {
        BookMetadata bm = metadata(owner, language, VERSION_TITLE);
        bm.setParentBookMetadata(prime);
        bm.setPrimeBookMetadata(prime);
        bm.setAccessLevel(Level.BOOK_NONE);
        Selnovik book = new Selnovik(bm);
        Page page = new Page(IdGen.page(), PageType.CONTENT_PAGE, 1);
        book.getContent().addPage(page);
        TextThingy lesson = new TextThingy(IdGen.thingy(), LESSON_TEXT);
        place(lesson, 36, 36, 300, 100);
        page.addThingy(lesson);
        ImageThingy picture = new ImageThingy(IdGen.thingy());
        picture.setData(VERSION_PICTURE);
        place(picture, 36, 200, 100, 100);
        page.addThingy(picture);
        return book;
    }

    private static void place(Thingy thingy, float x, float y, float width, float height) {
        thingy.setX(x);
        thingy.setY(y);
        thingy.setWidth(width);
        thingy.setHeight(height);
    }
}
