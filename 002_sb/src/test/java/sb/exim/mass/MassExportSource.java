package sb.exim.mass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.selnovik.key.KeyManager;

import sb.biz.DrmManager;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.exim.LegacyDatabaseHandler;
import sb.model.BookMetadata;
import sb.model.ImageThingy;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Level;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.util.IdGen;

/**
 * The installation whose library moves, run in its own JVM with its own new
 * database: a reader with the Reader registration key and two books, then the
 * mass export as <code>LegacyDatabaseHandler -export -file X</code> runs it
 * (it ends the JVM).
 * <p>
 * Arguments: the SEF file, and a properties file that receives the book codes
 * and the key's signature.
 */
public class MassExportSource {

    static final String[] TITLES = {"Rivers of Europe", "Birds <&> Trees"};
    static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 4, 2};

    public static void main(String[] args) throws Exception {
        TestDatabase.init();
        DaoManager.startTransaction();
        SelnovikUser owner = new SelnovikUser("MOVER-" + IdGen.getUID());
        owner.setFirstName("Ann");
        owner.setLastName("Mover");
        owner.setLanguage("en");
        owner.setCountry("US");
        DaoManager.getUserDao().makePersistent(owner);
        Key key = new Key(KeyType.REGISTRATION, Level.SB_READER, null, owner);
        KeyManager.signKey(key);
        DaoManager.getKeyDao().makePersistent(key);
        LanguageInfo english = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("eng"),
                DaoManager.getCountryDao().findByCountryCode("US"), "English");
        DaoManager.getLanguageInfoDao().makePersistent(english);
        DaoManager.commitTransaction();
        UserManager.setActiveUser(owner);
        DrmManager.setUser(owner);

        Properties codes = new Properties();
        codes.setProperty("key", key.getSignature());
        for (int i = 0; i < TITLES.length; i++) {
            Selnovik book = book(owner, english, TITLES[i]);
            DaoManager.startTransaction();
            DaoManager.getBookDao().makePersistent(book);
            DaoManager.commitTransaction();
            codes.setProperty("book" + i, book.getBookCode());
            codes.setProperty("pages" + i, String.valueOf(book.getContent().getPages().size()));
        }
        OutputStream out = new FileOutputStream(args[1]);
        try {
            codes.store(out, "library exported by " + MassExportSource.class.getName());
        } finally {
            out.close();
        }

        LegacyDatabaseHandler.main(new String[] {"-export", "-file", new File(args[0]).getPath()});
    }

    /** One page with a text box holding the title and a picture. */
    static Selnovik book(SelnovikUser owner, LanguageInfo language, String title) {
        BookMetadata bm = new BookMetadata(IdGen.book());
        bm.setTitle(title);
        bm.setLayout(Layout.LT_P_1);
        bm.setLanguageInfo(language);
        bm.setOwner(owner);
        bm.setCreatorUserCode(owner.getUserCode());
        bm.setSoftwareVersion("2.1 (1)");
        bm.setResourceEdition(true);
        Selnovik book = new Selnovik(bm);
        Page page = new Page(IdGen.page(), PageType.CONTENT_PAGE, 1);
        book.getContent().addPage(page);
        TextThingy text = new TextThingy(IdGen.thingy(), text(title));
        text.setX(36);
        text.setY(36);
        text.setWidth(300);
        text.setHeight(100);
        page.addThingy(text);
        ImageThingy picture = new ImageThingy(IdGen.thingy());
        picture.setData(PICTURE);
        picture.setX(36);
        picture.setY(200);
        picture.setWidth(100);
        picture.setHeight(100);
        page.addThingy(picture);
        return book;
    }

    static String text(String title) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><p><t>_"
                + title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</t></p></document>";
    }
}
