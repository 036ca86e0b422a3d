package sb.ui.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sb.biz.BookCreator;
import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.ui.editor.Editor;
import sb.ui.editor.NewBookDialog;
import sb.util.ExceptionHandler;
import sb.util.LocaleManager;

/**
 * Makes a new book, in the library browser and in the editor: the {@link NewBookDialog} asks for its title, language,
 * pages and layout; {@link BookCreator} makes it with its covers and a study guide; it is stored and opened in the
 * editor.
 */
public class NewBookAction extends SBAction {

    private final Editor editor;

    public NewBookAction(Editor editor) {
        this.editor = editor;
        setEnabled(Permissions.isBookCreationAllowed());
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.NewBookAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Window owner = (e != null && e.getSource() instanceof java.awt.Component)
                ? SwingUtilities.getWindowAncestor((java.awt.Component) e.getSource()) : editor;
        NewBookDialog dialog = editor.getEditorDialogManager().getNewBookDialog();
        dialog.initDialog(owner == null ? editor : owner);
        dialog.setVisible(true);
        if (dialog.getModalResult() != 0) {
            return;
        }
        Selnovik book;
        DaoManager.startTransaction();
        try {
            LanguageInfo languageInfo = dialog.getLanguageInfo();
            if (languageInfo.getId() == null) {
                DaoManager.getLanguageInfoDao().makePersistent(languageInfo);
            }
            book = createBook(UserManager.getActiveUser(), dialog.getBookTitle(), languageInfo,
                    dialog.getNumberOfPages(), dialog.getChosenLayout());
            DaoManager.getBookDao().makePersistent(book);
            DaoManager.commitTransaction();
        } catch (RuntimeException ex) {
            DaoManager.rollbackTransaction();
            ExceptionHandler.handle("Creating a new book", ex);
            return;
        }
        Logger.getLogger(NewBookAction.class).info("created book " + book.getBookCode());
        if (editor.getLibraryBrowser().isVisible()) {
            editor.getLibraryBrowser().setVisible(false);
        }
        editor.booksOpened(Collections.singletonList(book.getBookCode()));
    }

    /**
     * Makes a new book of the user: covers, the given number of content pages (made even), the page layout with its
     * common margins where the user keeps common margins, and a study guide where the user may have one.
     *
     * @param languageInfo
     *            the book's language
     * @param pages
     *            the number of content pages wanted
     * @param layout
     *            the page layout
     * @return the new book, not stored yet
     */
    public static Selnovik createBook(SelnovikUser user, String title, LanguageInfo languageInfo, int pages,
            Layout layout) {
        Selnovik book = new BookCreator(user, sb.Selnovik.VERSION).create(LocaleManager.getLocale(), pages,
                languageInfo);
        BookMetadata bm = book.getBookMetadata();
        bm.setTitle(title);
        Booklet content = book.getContent();
        if (!layout.equals(bm.getLayout())) {
            bm.setLayout(layout);
            if (content.isEnableCommonMargin()) {
                content.setTopMargin((float) layout.getCommonTopMargin());
                content.setOutsideMargin((float) layout.getCommonLeftMargin());
                content.setBottomMargin((float) layout.getCommonBottomMargin());
                content.setInsideMargin((float) layout.getCommonRightMargin());
            }
        }
        content.makePageCountEven();
        if (Permissions.isStudyGuideCreationAllowed()) {
            BookCreator.createStudyguide(book);
        }
        book.titleUpdated();
        return book;
    }
}
