package sb.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sb.biz.PublishValidater;
import sb.biz.PublishValidater.ValidationInfo;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.editor.EditorFixture;
import org.junit.Rule;
import sb.ui.editor.OnEventThread;

/**
 * A book is published only with a title, a language, a copyright holder and year; once published and stored it can
 * no longer be changed in the editor.
 */
public class PublishActionTest {

    @Rule
    public OnEventThread onEventThread = new OnEventThread();

    @Test
    public void theValidaterRefusesABookWithoutTitleLanguageOrCopyright() {
        BookMetadata bm = new BookMetadata("PUBLISHTEST");
        bm.setTitle(" ");
        assertEquals(ValidationInfo.BOOK_TITLE, PublishValidater.validate(bm).invalidField());
        bm.setTitle("Rivers");
        assertEquals(ValidationInfo.LOCALE_LANGUAGE, PublishValidater.validate(bm).invalidField());
        bm.setLanguageInfo(new sb.model.LanguageInfo());
        assertEquals(ValidationInfo.COPYRIGHTHOLDER, PublishValidater.validate(bm).invalidField());
        bm.setCopyrightHolder("Selnovik");
        assertEquals(ValidationInfo.COPYRIGHTYEAR, PublishValidater.validate(bm).invalidField());
        bm.setCopyrightYear("2026");
        assertTrue(PublishValidater.validate(bm).valid());
    }

    @Test
    public void aPublishedBookRefusesEdits() throws Exception {
        Editor editor = EditorFixture.newEditor();
        try {
            Selnovik newBook = EditorFixture.newBook();
            Selnovik book = EditorFixture.open(editor, newBook);
            assertTrue(editor.isEditable(book));
            try {
                PublishAction.publish(editor, book);
                throw new AssertionError("a book without copyright is published");
            } catch (IllegalArgumentException e) {
                assertFalse(book.isPublished());
            }

            book.getBookMetadata().setCopyrightHolder("Selnovik");
            book.getBookMetadata().setCopyrightYear("2026");
            PublishAction.publish(editor, book);

            assertTrue(book.isPublished());
            assertFalse(editor.isEditable(book));
            assertFalse(editor.saveActiveBook());
            assertFalse(editor.getActionManager().getSave().isEnabled());
            assertFalse(editor.getActionManager().getPublish().isEnabled());
            DaoManager.startTransaction();
            Selnovik stored = DaoManager.getBookDao().findByBookCodeInitialized(book.getBookCode());
            DaoManager.commitTransaction();
            assertTrue("stored published", stored.isPublished());
        } finally {
            editor.dispose();
        }
    }
}
