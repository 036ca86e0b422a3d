package sb.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import sb.biz.Permissions;
import sb.dao.DaoManager;
import sb.model.Booklet;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.ui.editor.EditorFixture;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * A new book as the new-book dialog has it made over BookCreator: titled, with its covers around an even number of
 * content pages, the layout chosen and a study guide; and it is stored.
 */
public class NewBookActionTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    @Test
    public void aNewBookHasItsCoversAnEvenPageCountAndAStudyGuide() throws Exception {
        SelnovikUser user = EditorFixture.registeredUser();
        EditorFixture.activate(user);
        DaoManager.startTransaction();
        LanguageInfo english = DaoManager.getLanguageInfoDao().findAll().get(0);
        DaoManager.commitTransaction();

        Selnovik book = NewBookAction.createBook(user, "Rivers", english, 5, Layout.A4_P_2);

        assertEquals("Rivers", book.getTitle());
        assertEquals(Layout.A4_P_2, book.getBookMetadata().getLayout());
        List<Page> pages = book.getContent().getPages();
        assertEquals(PageType.FRONT_COVER, pages.get(0).getPageType());
        assertEquals(PageType.INSIDE_FRONT_COVER, pages.get(1).getPageType());
        assertEquals(PageType.INSIDE_BACK_COVER, pages.get(pages.size() - 2).getPageType());
        assertEquals(PageType.BACK_COVER, pages.get(pages.size() - 1).getPageType());
        assertEquals("five pages asked for, six made", 6, book.getContent().getContentTypePages().size());
        assertTrue(Permissions.isStudyGuideCreationAllowed());
        Booklet studyGuide = book.getStudyGuide();
        assertNotNull(studyGuide);
        assertEquals(6, studyGuide.getPages().size());

        EditorFixture.store(book);
        DaoManager.startTransaction();
        Selnovik stored = DaoManager.getBookDao().findByBookCodeInitialized(book.getBookCode());
        DaoManager.commitTransaction();
        assertEquals(10, stored.getContent().getPages().size());
        assertNotNull(stored.getStudyGuide());
    }
}
