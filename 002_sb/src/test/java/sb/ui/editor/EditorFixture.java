package sb.ui.editor;

import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Collections;

import sb.biz.BookCreator;
import sb.biz.DrmManager;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Level;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.ui.login.LimitFrame;
import sb.util.IdGen;
import sb.util.LocaleManager;

/**
 * Users and books for the editor's tests, in the test database.
 */
public final class EditorFixture {

    private static SelnovikUser registeredUser;

    private static LanguageInfo english;

    private EditorFixture() {
    }

    /**
     * @return a user registered at the Pro level: the key row is stored here
     *         through the DAO, as the program cannot make one
     */
    public static synchronized SelnovikUser registeredUser() throws Exception {
        if (registeredUser == null) {
            TestDatabase.init();
            LocaleManager.configureLocales();
            DaoManager.startTransaction();
            registeredUser = newUser(LimitFrame.newUserCode());
            english = new LanguageInfo(DaoManager.getLanguageCodeDao().findByLangIdInitialized("eng"),
                    DaoManager.getCountryDao().findByCountryCode("US"), "English");
            DaoManager.getLanguageInfoDao().makePersistent(english);
            Key key = new Key(KeyType.REGISTRATION, Level.SB_PRO, registeredUser.getUserCode(), registeredUser);
            key.setSignature("TEST-" + IdGen.getUID());
            DaoManager.getKeyDao().makePersistent(key);
            DaoManager.commitTransaction();
        }
        return registeredUser;
    }

    /**
     * Creates a user as the registration window does; call inside a
     * transaction.
     */
    public static SelnovikUser newUser(String userCode) {
        return UserManager.createUser("Test", userCode, null, userCode, "1", LocaleManager.getActiveLocalization());
    }

    /**
     * Makes the user the one working with the program.
     */
    public static void activate(SelnovikUser user) {
        UserManager.setActiveUser(user);
        DrmManager.setUser(user);
        Permissions.setRegistrationKey(null);
    }

    /**
     * A book of the registered user, as the new-book job makes it: covers,
     * four content pages and a study guide.
     */
    public static Selnovik newBook() {
        BookMetadata bm = new BookMetadata(IdGen.book());
        bm.setTitle("Editor test");
        bm.setLayout(Layout.LT_P_2);
        bm.setLanguageInfo(english);
        bm.setOwner(registeredUser);
        bm.setCreatorUserCode(registeredUser.getUserCode());
        bm.setSoftwareVersion("2.1");
        Selnovik book = new Selnovik(bm);
        Booklet content = book.getContent();
        content.addPage(new Page(IdGen.page(), PageType.FRONT_COVER, -1));
        content.addPage(new Page(IdGen.page(), PageType.INSIDE_FRONT_COVER, 0));
        for (int i = 1; i <= 4; i++) {
            content.addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, i));
        }
        content.addPage(new Page(IdGen.page(), PageType.INSIDE_BACK_COVER, 0));
        content.addPage(new Page(IdGen.page(), PageType.BACK_COVER, -1));
        BookCreator.createStudyguide(book);
        return book;
    }

    public static void store(Selnovik book) {
        DaoManager.startTransaction();
        DaoManager.getBookDao().makePersistent(book);
        DaoManager.commitTransaction();
    }

    /**
     * @return a new editor for a registered user who may edit; the test is
     *         skipped where there is no display
     */
    public static Editor newEditor() throws Exception {
        assumeFalse("the editor needs a display", GraphicsEnvironment.isHeadless());
        activate(registeredUser());
        return new Editor();
    }

    /**
     * Stores the book and opens it in the editor as the library browser does.
     *
     * @return the book the editor opened
     */
    public static Selnovik open(Editor editor, Selnovik book) {
        store(book);
        editor.booksOpened(Collections.singletonList(book.getBookCode()));
        return editor.getActiveBook();
    }
}
