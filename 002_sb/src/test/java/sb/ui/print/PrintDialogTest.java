package sb.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import sb.biz.DrmManager;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.BookMetadata;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Layout;
import sb.model.Level;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.util.IdGen;
import sb.util.LocaleManager;
import sb.util.bundle.LocaleBundle;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * What the print dialog lets a user print: only books whose keys allow printing, on printers
 * with a registration that allows printing, into PDF files with one that allows printing to PDF.
 */
public class PrintDialogTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    @Test
    public void printingFollowsTheBookKeysAndTheRegistration() throws Exception {
        // Without a display the test is skipped, not failed.
        assumeFalse("the dialog needs a display", GraphicsEnvironment.isHeadless());
        TestDatabase.init();
        // Locales are set up before the users are made, since createUser takes the active
        // localization.
        LocaleManager.configureLocales();
        DaoManager.startTransaction();
        SelnovikUser access = registeredUser("H10ACCESS", Level.SB_ACCESS);
        SelnovikUser pro = registeredUser("H10PRO", Level.SB_PRO);
        DaoManager.commitTransaction();
        // a book other users may read but not print, and a book of the Pro user
        Selnovik readOnly = book(access, Level.BOOK_READ);
        Selnovik own = book(pro, Level.BOOK_READ);

        activate(pro);
        // The Pro user opens the Access user's book, whose level allows reading only.
        PrintDialog dialog = new PrintDialog(null, null, readOnly);
        try {
            dialog.refreshPrinters();
            assertFalse(dialog.btnPrint.isEnabled());
            assertEquals(LocaleBundle.getText("sb.ui.print.PrintDialog.msgBookNotPrintable"), dialog.lblMessage.getText());
            dialog.setBook(own);
            assertTrue(dialog.btnPrint.isEnabled());
            assertTrue(listsPdfFile(dialog));

            // an Access registration prints on printers only
            activate(access);
            // The printers are listed again after the switch, so the list follows the new
            // registration.
            dialog.refreshPrinters();
            dialog.setBook(readOnly);
            assertFalse(listsPdfFile(dialog));
        } finally {
            dialog.dispose();
        }
    }

    private static boolean listsPdfFile(PrintDialog dialog) {
        for (int i = 0; i < dialog.cmbPrinter.getItemCount(); i++) {
            if (dialog.cmbPrinter.getItemAt(i) instanceof PrintDialog.PdfFile) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a user with a registration key of the level, stored here through the DAO
     */
    private static SelnovikUser registeredUser(String code, Level level) throws Exception {
        SelnovikUser user = UserManager.createUser("Test", code, null, code, "1", LocaleManager.getActiveLocalization());
        Key key = new Key(KeyType.REGISTRATION, level, user.getUserCode(), user);
        // A UID makes each key's signature unique.
        key.setSignature("TEST-" + IdGen.getUID());
        DaoManager.getKeyDao().makePersistent(key);
        return user;
    }

    private static void activate(SelnovikUser user) {
        UserManager.setActiveUser(user);
        DrmManager.setUser(user);
        // Cleared on every switch, so no registration key set for the earlier user stays in
        // Permissions.
        Permissions.setRegistrationKey(null);
    }

    /**
     * @return a book of the owner, which other users may use up to the level
     */
    private static Selnovik book(SelnovikUser owner, Level level) {
        BookMetadata metadata = new BookMetadata(IdGen.book());
        metadata.setTitle("Print test");
        metadata.setLayout(Layout.LT_P_2);
        metadata.setOwner(owner);
        metadata.setAccessLevel(level);
        Selnovik book = new Selnovik(metadata);
        book.getContent().addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, 1));
        return book;
    }
}
