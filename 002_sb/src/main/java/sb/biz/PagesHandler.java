package sb.biz;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import sb.editor.comp.PageItemComponent;
import sb.model.Booklet;
import sb.model.Idea;
import sb.model.Level;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.ui.UnableDeletePageException;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;
import sb.ui.editor.ViewModeToolbar;
import sb.ui.editor.outline.OutlineEditorTreeModel;
import sb.ui.editor.toolbar.BookNavigationToolBar;
import sb.ui.editor.toolbar.PageNavigationToolBar;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.StudyGuideSurface;
import sb.ui.surface.Surface;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.TableTopSurface;
import sb.ui.text.view.Chain;
import sb.ui.undo.edits.InsertDeletePageEdit;
import sb.ui.undo.edits.InsertDeletePagesEdit;
import sb.ui.undo.edits.link.UnlinkByDelete;
import sb.util.IdGen;
import sb.util.bundle.LocaleBundle;

/**
 * This class handles navigation, insertion and deletion of the book pages and study guide pages.
 * 
 *  
 */
public class PagesHandler {
    /**
     * The editor which this object belongs to.
     */
    protected Editor editor;

    /**
     * This variable indicates whether page turning is allowed or not.
     */
    protected boolean navigation = true;

    /**
     * Creates an object that will handle the pages of the book shown in the given editor.
     * 
     * @param editor
     *            The editor that this handler belongs to
     */
    public PagesHandler(Editor editor) {
        this.editor = editor;
    }

    /**
     * States whether page turning is allowed or not.
     * 
     * @return Whether page turning is allowed
     */
    public boolean isNavigation() {
        return navigation;
    }

    /**
     * Sets whether page turning is allowed or not.
     * 
     * @param navigation
     */
    public void setNavigation(boolean navigation) {
        this.navigation = navigation;
    }

    /**
     * Turns to the page with the given index. For a BookletPageSurface the book page is shown, for a StudyGuideSurface
     * the study guide page is shown.
     * 
     * @param newInd
     *            The index of the page to go to
     * @param surfaceType
     *            Either BookletPageSurface or StudyGuideSurface
     */
    public void turn(int newInd, Class surfaceType) {
        if (!navigation) {
            return;
        }
        //accept any possible change in the spellchecker or content
        editor.getTextEditsManager().acceptChanges();
        editor.getTextEditsManager().clearContent(false);
        int pageIndex = newInd;

        // DRM check: without ownership and BOOK_READ rights only the first pages and the last page can be shown.
        Selnovik selnovik = editor.getActiveBook();
        // The limit applies only when there is no ownership, a book state exists and BOOK_READ is
        // not granted. Then indices from 5 up are refused except the last page of the booklet
        // being turned: with 20 content pages, 3 and 19 turn but 7 returns silently, after the
        // text edits above were already accepted and cleared.
        if (!DrmManager.hasOwnership(selnovik.getBookMetadata()) && editor.getBookState() != null) {
            if (!DrmManager.bookDrmAllows(selnovik.getBookMetadata(), Level.BOOK_READ)) {
                int lastindex = selnovik.getContent().getPages().size() - 1;
                if (surfaceType.equals(StudyGuideSurface.class)) {
                    lastindex = selnovik.getStudyGuide().getPages().size() - 1;
                }

                // only the pages below index 5 and the last page may be turned to
                if (newInd >= 5 && newInd != lastindex) {
                    return;
                }
            }
        }

        SurfaceManager surfaceManager = editor.getSurfaceManager();
        if (surfaceType.equals(BookletPageSurface.class)) {
            // Book pairs are addressed by their odd west index: 4 becomes 3 and 3 stays. Index 0
            // becomes -1, which is rendered as is and makes the paste step below pick the east
            // surface.
            pageIndex = (pageIndex % 2 == 0) ? pageIndex - 1 : pageIndex;
            TableTopSurface tableTop;
            if (editor.isFullScreen()) {
                tableTop = surfaceManager.getBookTableTopSurfaceFS();
            } else {
                tableTop = surfaceManager.getBookTableTopSurface();
            }
            BookletState state = editor.getContentState(selnovik);
            editor.getRenderer().renderBookPage(selnovik.getContent(), state, pageIndex, tableTop);
            if (editor.isFullScreen()) {
                editor.getFullScreenWindow().getToolbar().refreshGotoField(pageIndex);
                editor.getFullScreenWindow().getToolbar().setButtonStatus(pageIndex);
            }
            editor.getBookNavigationToolBar().refreshGotoField(pageIndex);
            editor.getBookNavigationToolBar().setButtonStatus(pageIndex);

            // unselect any previous selected row in tree
            if (editor.getOutlineEditorTree(true) != null) {
                editor.getOutlineEditorTree(true).setSelectionRow(-1);
            }
            if (!editor.getSelectionModel().isSelectionOnTabletop()) {
                editor.getSelectionModel().deselectAll();
            }
            editor.getSelectionProcessor().processSelectionChange();
            // Set pasteSurface on new page. Just setting the pasteSurface to the east surface will not work
            // if we are on the last page...
            if (pageIndex >= 0 && editor.getEastPageIndex() != pageIndex) {
                if (pageIndex >= selnovik.getContent().getPages().size() - 1 || editor.getWestPageIndex() == pageIndex) {
                    // this is the last page, set focus to west page
                    surfaceManager.getWestBookPageSurface().requestFocus();
                    editor.getPasteHandler().setPasteSurface(surfaceManager.getWestBookPageSurface());
                }
            } else {
                surfaceManager.getEastBookPageSurface().requestFocus();
                editor.getPasteHandler().setPasteSurface(surfaceManager.getEastBookPageSurface());
            }
        } else if (surfaceType.equals(StudyGuideSurface.class)) {
            // Single-sided study guides keep the index. Double-sided ones use the book's
            // even-to-odd rule, with -1 raised to 0.
            pageIndex = surfaceManager.isSGDoubleSided() ? (pageIndex % 2 == 0) ? pageIndex - 1 : pageIndex : pageIndex;
            if (pageIndex < 0) {
                pageIndex = 0;
            }
            // An index past the end skips rendering, but the paste reset and repaint at the end
            // still run.
            if (pageIndex < selnovik.getStudyGuide().getPages().size()) {
                BookletState state = editor.getStudyGuideState(selnovik);
                Page page = selnovik.getStudyGuide().getPages().get(pageIndex);
                state.setWestPageIndex(pageIndex);
                state.setActivePage(page);
                // The table top is sized from the content booklet plus margins: 8.5 by 11 inches
                // becomes 9.0 by 11.25.
                editor.getSurfaceManager().getSgTableTopSurface().fitBookSize(
                    (float) (selnovik.getContent().getWidthInInches() + 0.5),
                    (float) (selnovik.getContent().getHeightInInches() + .25));
                if (surfaceManager.isSGDoubleSided()) {
                    TableTopSurface tableTop;
                    if (editor.isFullScreen()) {
                        tableTop = surfaceManager.getSgTableTopSurfaceFS();
                    } else {
                        tableTop = surfaceManager.getSgTableTopSurface();
                    }
                    editor.getRenderer().renderBookPage(selnovik.getStudyGuide(), state, pageIndex, tableTop);
                } else {
                    StudyGuideSurface studyGuideSurface;
                    if (editor.isFullScreen()) {
                        studyGuideSurface = surfaceManager.getStudyGuideSurfaceFS();
                    } else {
                        studyGuideSurface = surfaceManager.getStudyGuideSurface();
                    }
                    editor.getRenderer().renderStudyGuidePage(page, studyGuideSurface);
                }

                editor.getStudyGuidePanel().getNavigationToolBar().refreshGotoField(pageIndex);
                editor.getStudyGuidePanel().getNavigationToolBar().setButtonStatus(pageIndex);
                editor.getSelectionModel().deselectAll();
                editor.getStudyGuidePanel().processUIState();
                editor.getSelectionProcessor().processSelectionChange();
                // unselect any previous selected row in tree
                if (editor.getOutlineEditorTree(false) != null) {
                    editor.getOutlineEditorTree(false).setSelectionRow(-1);
                }
                editor.getStudyGuidePanel().repaint();

                // set the paste surface and focus to the surface of the new page
                if (editor.isLayoutView()) {
                    Surface surface = editor.getSurfaceManager().getSurfaceForPage(page);
                    editor.getPasteHandler().setPasteSurface(surface);

                    if (surface != null) {
                        ((Component) surface).requestFocus();
                    }
                }
            }
        }
        // These resets run for every surface type, including calls that rendered nothing.
        editor.getPasteHandler().resetLocations();
        editor.setActiveTextbox(null);
        editor.repaint();
    }

    /**
     * This method turns the page to the given page. The page can either be a book page or a study guide page. In case of a
     * book page, the correct page of the pair is turned
     * 
     * @param requestedPage
     *            The page to turn to
     * @return The surface showing the page, or null
     */
    public Surface turn(Page requestedPage) {
        Selnovik selnovik = requestedPage.getBook();
        Surface result = null;
        if (selnovik != null) {
            Class pageType;
            int pageIndex;
            if (requestedPage.isBookPage()) {
                pageType = BookletPageSurface.class;
                pageIndex = selnovik.getContent().getPages().indexOf(requestedPage);
            } else {
                pageType = StudyGuideSurface.class;
                pageIndex = selnovik.getStudyGuide().getPages().indexOf(requestedPage);
            }
            // A page not found in its booklet's list falls back to its own page number.
            if (pageIndex == -1) {
                pageIndex = requestedPage.getPageNumber();
            }
            // With navigation off this call does nothing, yet the surface lookup below still runs.
            turn(pageIndex, pageType);

            result = editor.getSurfaceManager().getSurfaceForPage(requestedPage);
        }
        return result;
    }

    public void turn(PageItem pageItem) {
        Selnovik activeSelnovik = editor.getActiveBook();
        // If 'pageItem' is null do nothing
        if (!navigation || pageItem == null || activeSelnovik == null) {
            return;
        }

        // Get the booklet to which the pageitem belongs.
        Booklet booklet = pageItem.getBooklet();
        if (booklet == null) { // no booklet, we're done
            return;
        }
        boolean turnInContent = booklet.isBook();

        // In pattern view a content item only becomes the active pattern item. No page is turned
        // and the view mode is left alone.
        if (editor.isPatternView() && turnInContent) {
            if (editor.getPvModel().setActivePageItem(pageItem)) {
                editor.getPvModel().fireModelChanged();
            }
        } else {
            boolean needPageTurn = false;
            // Get the pageNumber on which the pageItem resides
            int newPageIndex;
            if (pageItem instanceof Thingy) {
                Thingy thingy = (Thingy) pageItem;
                newPageIndex = getPageIndex(booklet, thingy);
            } else {
                newPageIndex = booklet.getPages().indexOf(pageItem.getPage());
            }
            // TableTopSurface serves as the "nothing to show" value. A thingy that is neither
            // content nor study guide leaves it set, and the method ends without turning or
            // changing the view mode.
            Class surfaceType = TableTopSurface.class;
            // If the booklet is a book, check if the even or odd page of
            // the pageNumber is needed.
            if ((pageItem instanceof Thingy)) {
                Thingy thingy = getParentForThingy((Thingy) pageItem);
                if (thingy.isContent()) {
                    surfaceType = BookletPageSurface.class;
                    int oldPageIndex = editor.getContentState().getWestPageIndex();
                    if (thingy.isRepeating()) {
                        // Don't turn the page if the repeating component is already shown
                        PageItemComponent pic = editor.getSurfaceManager().getRenderedComponent(thingy);
                        if (pic != null) {
                            return;
                        }

                        // Check if old index within range of repeating pattern
                        if (oldPageIndex < thingy.getThingyRepeatPattern().getRepeatStart()) {
                            newPageIndex = thingy.getThingyRepeatPattern().getRepeatStart();
                        } else if (oldPageIndex > thingy.getThingyRepeatPattern().getRepeatEnd()) {
                            newPageIndex = thingy.getThingyRepeatPattern().getRepeatEnd();
                        }
                        // repeats start a page later because they are on the east side...
                        newPageIndex++;
                    } else if (isThingyLinked(thingy)) {
                        // Don't turn the page if the linked chain is already shown
                        PageItemComponent comp = editor.getSurfaceManager().getRenderedComponent(thingy);
                        if (comp != null) {
                            return;
                        }
                    }
                    // only if newpageIndex not equal oldPageIndex or oldPageIndex+1
                    if (newPageIndex != oldPageIndex && newPageIndex != oldPageIndex + 1) {
                        needPageTurn = true;
                    }
                    if (newPageIndex % 2 == 0) {
                        newPageIndex--;
                    }
                } else if (thingy.isStudyGuide()) {
                    surfaceType = StudyGuideSurface.class;
                    int oldPageIndex = editor.getBookState().getStudyGuideState().getActivePageIndex();
                    if (isThingyLinked(thingy)) {
                        // Don't turn the page if the linked chain is already shown
                        PageItemComponent comp = editor.getSurfaceManager().getRenderedComponent(thingy);
                        if (comp != null) {
                            return;
                        }
                    } else if (thingy.getPageSafe() != null) {
                        newPageIndex = activeSelnovik.getStudyGuide().getPages().indexOf(thingy.getPageSafe());
                    }
                    needPageTurn = newPageIndex != oldPageIndex;
                }
            } else {
                int oldPageIndex;
                if (turnInContent) {
                    surfaceType = BookletPageSurface.class;
                    oldPageIndex = editor.getContentState().getWestPageIndex();
                    // The index is made odd before the comparison, so with west 3 a target on page
                    // 4 becomes 3 and causes no turn.
                    if (newPageIndex % 2 == 0) {
                        newPageIndex--;
                    }
                } else {
                    surfaceType = StudyGuideSurface.class;
                    if (editor.getSurfaceManager().isSGDoubleSided()) {
                        oldPageIndex = editor.getBookState().getStudyGuideState().getWestPageIndex();
                        if (newPageIndex % 2 == 0) {
                            newPageIndex--;
                        }
                    } else {
                        oldPageIndex = editor.getBookState().getStudyGuideState().getActivePageIndex();
                    }
                }
                if (newPageIndex != oldPageIndex) {
                    needPageTurn = true;
                }
            }

            // The view mode is widened to Both even when no turn is needed, so that the target's
            // booklet is visible.
            if (!surfaceType.equals(TableTopSurface.class)) {
                if (booklet.isBook()) {
                    // If the component will be displayed on a book page
                    if (editor.getViewModeToolbar().getViewMode().equals(ViewModeToolbar.ViewMode.StudyGuide)) {
                        // switch to showing book and study guide
                        editor.getViewModeToolbar().setViewMode(ViewModeToolbar.ViewMode.Both);
                    }
                } else {
                    if (editor.getViewModeToolbar().getViewMode().equals(ViewModeToolbar.ViewMode.Book)) {
                        // If it will be displayed on the study guide surface
                        editor.getViewModeToolbar().setViewMode(ViewModeToolbar.ViewMode.Both);
                    }
                }
                if (needPageTurn) {
                    turn(newPageIndex, surfaceType);
                }
            }
        }
    }

    /**
     * Deletes the page shown on the given surface from the displayed book in the editor. If the page contains thingies, a
     * message is shown asking the user to confirm the deletion. Gives an UnableDeletePageException if the page cannot be
     * deleted because it is a cover or the only content page of the book.
     * 
     * @param surface
     *            The surface showing the page to delete
     * @param undoable
     *            A boolean that indicates whether the deletion is undoable
     */
    public void delete(Surface surface, boolean undoable) throws UnableDeletePageException {
        Selnovik selnovik = editor.getActiveBook();
        if (selnovik == null || surface == null || surface.getPage().getBooklet() == null) {
            return;
        }
        // if book/page cannot be modified, deleting not allowed
        if (!DrmManager.isEditable(selnovik)) {
            return;
        }

        // accept any possible change in the spellchecker or content
        editor.getTextEditsManager().acceptChanges();

        int result = 0;
        boolean inBook = surface.getPage().isBookPage();
        BookletState state;
        Booklet booklet;
        if (inBook) {
            state = editor.getContentState(selnovik);
            booklet = selnovik.getContent();
        } else {
            state = editor.getStudyGuideState(selnovik);
            booklet = selnovik.getStudyGuide();
        }
        List<Page> pages = booklet.getPages();
        Page pageToDelete = surface.getPage();
        // Which rules apply depends on whether the page is the west or the east page of the shown
        // pair. Covers are always refused. A west page numbered 2 is refused only while the
        // booklet has exactly six pages, and an east page numbered 1 is always refused.
        if (pageToDelete.equals(state.getWestPage())) {
            Page westPage = state.getWestPage();
            if (westPage != null) {
                if (westPage.getPageType().isCover()) {
                    throw new UnableDeletePageException(LocaleBundle.loadText("sb.ui.ConfirmDeleteDialog.CannotDeleteCover"));
                } else if (pages.size() == 6 && westPage.getPageNumber() == 2) {
                    throw new UnableDeletePageException(LocaleBundle.loadText("sb.biz.PagesHandler.CantDeletePage1"));
                }
            }
        } else {
            Page eastPage = state.getEastPage();
            if (eastPage != null) {
                if (eastPage.getPageType().isCover()) {
                    throw new UnableDeletePageException(LocaleBundle.loadText("sb.ui.ConfirmDeleteDialog.CannotDeleteCover"));
                } else if (eastPage.getPageNumber() == 1) {
                    throw new UnableDeletePageException(LocaleBundle.loadText("sb.biz.PagesHandler.CantDeletePage1"));
                }
            }
        }
        // The page at size - 3 counts as the last one here, e.g. index 7 in a list of 10. When the
        // booklet has an auto-inserted page, that page is kept if it is empty; if it has content
        // it may be deleted after the usual checks.
        boolean isLastPage = pages.indexOf(pageToDelete) == (pages.size() - 3);
        boolean isAutoInsertedPage = booklet.isPageAutoInserted() && isLastPage;
        if (isAutoInsertedPage) {
            if (pageToDelete.isEmpty()) {
                String message = LocaleBundle.loadText("sb.biz.PagesHandler.CantDeleteAutoinserted");
                String title = LocaleBundle.loadText("sb.biz.PagesHandler.Title");
                JOptionPane.showMessageDialog(editor, message, title, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }

        // Confirmation is asked only for undoable deletions of a page that isPageDeleteable
        // rejects. Any answer but YES (0), including closing the dialog, cancels. Non-undoable
        // deletions never ask.
        if (undoable && !isPageDeleteable(booklet, pageToDelete, UserManager.getActiveUser())) {
            // Ask for confirmation that page will be deleted
            String message = LocaleBundle.loadText("sb.biz.PagesHandler.DeletePage");
            String title = LocaleBundle.loadText("sb.biz.PagesHandler.Title");
            result = JOptionPane.showConfirmDialog(editor, message, title, JOptionPane.YES_NO_OPTION);
            if (result != 0) {
                return;
            }
        }

        // This is the index of the page before the deleted one, taken before removal. In a
        // double-sided view an even index moves back to the odd west page of its pair: deleting
        // the page at 5 gives 4 and then 3, while deleting the page at 1 gives 0, which is kept.
        // Because the index lies before the removed page, the get below returns the same page
        // after removal.
        int index = pages.indexOf(pageToDelete) - 1;
        if ((inBook || editor.getSurfaceManager().isSGDoubleSided()) && (index % 2 == 0) && index > 0) {
            index--;
        }

        List<ThingyRepeatPattern> changedPatterns = new ArrayList<ThingyRepeatPattern>(0);
        List<UndoableEdit> brokenLinks = new ArrayList<UndoableEdit>(0);
        // Patterns and links are collected while the page is still in the booklet, and links are
        // broken before removePage so that their undo edits record the live state.
        if (result == 0) {
            changedPatterns.addAll(getPossibleChangePatterns(pageToDelete));
            // unlink chains on this page
            brokenLinks.addAll(handleLinkedTextboxes(pageToDelete));
            // unlink any objects on this page with links to study guide
            brokenLinks.addAll(handleStudyLinkedObjects(pageToDelete));
            // finally, remove the page
            booklet.removePage(pageToDelete);
        }
        // Page to show after deletion
        Page newActivePage = pages.get(index);
        state.setWestPageIndex(index);
        state.setActivePage(newActivePage);
        // Get the active pageIndex
        int pageIndex = state.getActivePageIndex();
        TableTopSurface tableTopSurface;
        if (result == 0) {
            if (inBook) {
                tableTopSurface = editor.getSurfaceManager().getBookTableTopSurface();
                editor.getRenderer().renderPagePair(booklet, state, pageIndex, tableTopSurface);
            } else {
                if (editor.getSurfaceManager().isSGDoubleSided()) {
                    pageIndex = ((pageIndex % 2) == 0) ? pageIndex - 1 : pageIndex;
                    tableTopSurface = editor.getSurfaceManager().getSgTableTopSurface();
                    editor.getRenderer().renderPagePair(booklet, state, pageIndex, tableTopSurface);
                } else {
                    editor.getRenderer().renderStudyGuidePage(
                        state.getActivePage(),
                        editor.getStudyGuidePanel().getStudyGuideSurface());
                }
            }
            PageNavigationToolBar ntb;
            if (inBook) {
                int newInd = pageIndex;
                ntb = editor.getBookNavigationToolBar();
                ntb.refreshGotoField(newInd);
                ntb.setButtonStatus(newInd);
                int pageCount = booklet.getPages().size();
                // The status bar shows the list size less four, e.g. 24 pages show as 20.
                editor.getStatusBar().setNrOfPages(String.valueOf(pageCount - 4));

            } else {
                ntb = editor.getStudyGuidePanel().getNavigationToolBar();
                ntb.refreshGotoField(pageIndex);
                ntb.setButtonStatus(pageIndex);
            }
        }
        editor.getSurfaceManager().setActiveTool(null);
        updateOulineEditor(booklet, Arrays.asList(pageToDelete), true);
        // update the text items of the booklet
        if (pageToDelete.isBookPage()) {
            selnovik.getTextItemHandler().updateContentTextItems(true);
        } else {
            selnovik.getTextItemHandler().updateStudyguideTextItems(true);
        }
        if (undoable) {
            InsertDeletePageEdit deletePageEdit = new InsertDeletePageEdit(editor, pageToDelete, false, changedPatterns);
            if (brokenLinks.isEmpty()) {
                // No chain/link deleted
                editor.getEditorUndoManager().getActiveManager().addEdit(deletePageEdit);
            } else {
                // The page edit is appended after the link edits so that the whole deletion
                // becomes one undo step.
                brokenLinks.add(deletePageEdit);
                UnlinkByDelete unlinkEdit = new UnlinkByDelete();
                for (UndoableEdit edit : brokenLinks) {
                    unlinkEdit.addEdit(edit);
                }
                unlinkEdit.end();
                editor.getEditorUndoManager().getActiveManager().addEdit(unlinkEdit);
            }
        }
    }

    /**
     * @param startIndex
     *            The index at which the deletion must be started
     * @param pageCount
     *            The number of pages to be deleted
     * @param inContent
     *            A boolean indicating whether the deletion has to be done in the book or in the studyguide
     * @param undoable
     *            A boolean that indicates whether the deletion is undoable
     */
    public List<Page> delete(int startIndex, int pageCount, boolean inContent, boolean undoable) {

        Selnovik book = this.editor.getActiveBook();
        if (book == null || !DrmManager.isEditable(book)) {
            return null;
        }
        // Null means nothing was done. A negative count passes these checks, removes nothing,
        // still turns to the start index and returns an empty list.
        if (pageCount == 0) {
            return null;
        }

        int index = startIndex;
        if (index < 0) {
            //start at the beginning
            index = 0;
        }
        Booklet booklet = inContent ? book.getContent() : book.getStudyGuide();

        // For example, 8 content pages with an auto-inserted one allow 6 deletions, and asking for
        // 7 shows the warning.
        if (pageCount > countDeletablePages(booklet)) {
            //user tried to delete all pages
            String message = LocaleBundle.getText("sb.biz.PagesHandler.DeleteAll");
            String title = LocaleBundle.getText("sb.biz.PagesHandler.Title");
            JOptionPane.showMessageDialog(this.editor, message, title, JOptionPane.WARNING_MESSAGE);
            return null;
        }

        boolean deleted = false;
        List<Page> pages = booklet.getPages();
        // Deletion starts on the page after startIndex, except at the auto-inserted end, where the
        // index is used as is.
        int deleteIndex = checkDeletionIndex(booklet, index);

        // Only the first content page that is not freely deletable triggers a question, and the
        // scan then stops. NO cancels the whole deletion, while YES or closing the dialog lets all
        // the pages go.
        if (undoable) {
            int deletedCount = 0;
            for (int i = deleteIndex; i < pages.size() && deletedCount < pageCount; i++) {
                Page page = pages.get(i);
                if (page.getPageType().equals(PageType.CONTENT_PAGE)) {
                    deletedCount++;
                    if (!isPageDeleteable(booklet, page, UserManager.getActiveUser())) {
                        // Ask for confirmation that page will be deleted
                        String message = LocaleBundle.getText("sb.biz.PagesHandler.DeletePage");
                        String title = LocaleBundle.getText("sb.biz.PagesHandler.Title");
                        int result = JOptionPane.showConfirmDialog(editor, message, title, JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.NO_OPTION) {
                            return null;
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        List<Page> deletedPages = new LinkedList<Page>();
        // Patterns are gathered before any page is removed, against the full-list deleteIndex.
        List<ThingyRepeatPattern> changedPatterns = getPossibleChangePatterns(booklet, deleteIndex);
        List<UndoableEdit> deletedLinks = new LinkedList<UndoableEdit>();
        // Only CONTENT_PAGE pages are taken, and the loop ends at the end of the list, so fewer
        // than pageCount pages can be removed.
        int deletedCount = 0;
        // a removed page shifts the next page to index i, so i only advances past non-content pages
        for (int i = deleteIndex; i < pages.size() && deletedCount < pageCount;) {
            Page page = pages.get(i);
            if (page.getPageType().equals(PageType.CONTENT_PAGE)) {
                deletedLinks.addAll(handleStudyLinkedObjects(page));
                deletedLinks.addAll(handleLinkedTextboxes(page));
                deletedPages.add(page);
                booklet.removePage(page);
                deletedCount++;
                deleted = true;
            } else {
                i++;
            }
        }

        // turn to the page at the deletion index
        if (inContent) {
            editor.getStatusBar().setNrOfPages(String.valueOf(booklet.getPages().size() - 4));

            // This is the same odd west rule as in turn: a start index of 4 shows pair 3, and 0
            // gives -1.
            int newIndex = index;
            // always left side page
            if (newIndex % 2 == 0) {
                newIndex--;
            }
            this.turn(newIndex, BookletPageSurface.class);
        } else {
            this.turn(index, StudyGuideSurface.class);
        }

        // update text items
        if (deleted) {
            if (booklet.isBook()) {
                book.getTextItemHandler().updateContentTextItems(false);
            } else {
                book.getTextItemHandler().updateStudyguideTextItems(false);
            }

            if (undoable) {
                final InsertDeletePagesEdit pagesEdit = new InsertDeletePagesEdit(this.editor, index, pageCount, false,
                    inContent, changedPatterns);
                pagesEdit.setDeletedPages(deletedPages);
                if (deletedLinks.isEmpty()) {
                    this.editor.getEditorUndoManager().getActiveManager().addEdit(pagesEdit);
                } else {
                    // CompoundEdit undoes its parts in reverse order, so the pages edit, added
                    // last, is undone first and the pages are back before the broken links are
                    // restored. The name override makes the undo entry read as the page deletion.
                    CompoundEdit edit = new CompoundEdit() {

                        @Override
                        public String getPresentationName() {
                            return pagesEdit.getPresentationName();
                        }
                    };
                    for (UndoableEdit undoableEdit : deletedLinks) {
                        edit.addEdit(undoableEdit);
                    }
                    edit.addEdit(pagesEdit);
                    edit.end();
                    this.editor.getEditorUndoManager().getActiveManager().addEdit(edit);
                }
            }
        }
        // The list holds the removed pages in removal order, which is also their page order.
        return deletedPages;
    }

    /**
     * Inserts empty content pages (pagecount amount) after the page with index index.
     * 
     * @param index
     *            The page
     * @param pageCount
     *            The number of pages to insert
     * @param inContent
     *            A boolean indicating whether the insertion has to be done in the content or in the studyguide
     * @param undoable
     *            Add a undoable
     */
    public void insert(int index, int pageCount, boolean inContent, boolean undoable) {
        Selnovik selnovik = this.editor.getActiveBook();
        if (selnovik == null || !DrmManager.isEditable(selnovik)) {
            return;
        }

        Booklet content = inContent ? selnovik.getContent() : selnovik.getStudyGuide();
        List<Page> pages = content.getPages();
        // List.get throws for an index outside the list, before anything is changed.
        Page afterPage = pages.get(index);
        for (int i = 0; i < pageCount; i++) {
            Page page = new Page(IdGen.page(), PageType.CONTENT_PAGE, index + i);
            // Every page goes directly after afterPage, so later ones end up in front of earlier
            // ones. The page number given here is only the initial one.
            content.addPageAfter(page, afterPage);
        }

        int newInd;
        if (inContent) {
            // Evening the count may add a page, so more than pageCount pages can appear in the
            // content.
            selnovik.getContent().makePageCountEven();
            selnovik.getTextItemHandler().updateContentTextItems(false);
            editor.getStatusBar().setNrOfPages(String.valueOf(content.getPages().size() - 4));
            newInd = editor.getContentState(selnovik).getWestPageIndex();
            if ((newInd % 2 == 0)) {
                newInd--;
            }
        } else {
            selnovik.getTextItemHandler().updateStudyguideTextItems(false);
            newInd = editor.getStudyGuideState(selnovik).getActivePageIndex();
        }
        // The aim is to keep showing the same pages. A shown index at or after the insertion point
        // moves up by pageCount, e.g. west 5 with 2 pages inserted after 3 gives 7. With no page
        // shown (-1), index + pageCount, the last inserted page, is shown. An even result is made
        // odd again by turn.
        if (newInd > -1) {
            if (newInd >= index) {
                newInd += pageCount;
            }
        } else {
            newInd = index + pageCount;
        }
        this.turn(newInd, inContent ? BookletPageSurface.class : StudyGuideSurface.class);

        if (undoable) {
            InsertDeletePagesEdit pagesEdit = new InsertDeletePagesEdit(this.editor, index, pageCount, true, inContent,
                null);
            this.editor.getEditorUndoManager().getActiveManager().addEdit(pagesEdit);
        }
    }

    /**
     * Inserts an empty content page after the page shown on the given surface, if that page is a content page.
     */
    public void insert(Surface surface, boolean undoable) {
        Selnovik selnovik = this.editor.getActiveBook();
        if (selnovik == null || surface == null) {
            return;
        }

        // if book/page cannot be modified, a user is not allowed to insert pages
        if (!DrmManager.isEditable(selnovik)) {
            return;
        }
        // only add page after a content page
        Page page = surface.getPage();
        // Covers, the TOC and other non-content pages get nothing inserted after them.
        if (page != null && page.getBooklet() != null && page.getPageType().equals(PageType.CONTENT_PAGE)) {
            insert(page, undoable);
        }
    }

    public Page insert(Page activePage, boolean undoable) {
        Selnovik selnovik = this.editor.getActiveBook();
        if (selnovik == null || !DrmManager.isEditable(selnovik)) {
            // if book/page cannot be modified, a user is not allowed to
            // insert
            // pages
            return null;
        }

        // accept any possible change in the spell checker or content
        Page targetPage = activePage;
        Page pageTOInsert = null;
        this.editor.getTextEditsManager().acceptChanges();

        PageType pageType = targetPage.getPageType();
        boolean turnPage = false;
        boolean inBook = targetPage.isBookPage();
        BookletState contentState;
        if (inBook) {
            contentState = editor.getContentState(selnovik);
        } else {
            contentState = editor.getStudyGuideState(selnovik);
        }
        // A new page after the east page lands on the next pair, so the view turns forward instead
        // of re-rendering.
        if (targetPage.equals(contentState.getEastPage())) {
            turnPage = true;
        }
        // After an inside back cover the page goes after the west page of the pair instead.
        if (pageType.equals(PageType.INSIDE_BACK_COVER)) {
            targetPage = contentState.getWestPage();
        }

        // Covers and the TOC get no page. In that case nothing changes, no undo edit is added and
        // null is returned.
        if (allowInsertion(pageType)) {
            Page page = new Page(IdGen.page(), PageType.CONTENT_PAGE, targetPage.getPageNumber() + 1);
            pageTOInsert = page;

            //show the new page
            int pageIndex = contentState.getWestPageIndex();
            if (inBook) {
                Booklet content = selnovik.getContent();
                content.addPageAfter(page, targetPage);
                // The new page becomes the east page of the current pair before rendering.
                contentState.setEastPage(page);
                selnovik.getTextItemHandler().updateContentTextItems(false);
                if (turnPage) {
                    this.editor.getActionManager().getNextBookPage().actionPerformed(null);
                } else {
                    TableTopSurface tableTopSurface = editor.getSurfaceManager().getBookTableTopSurface();
                    this.editor.getRenderer().renderPagePair(content, contentState, pageIndex, tableTopSurface);
                }
                int newInd = this.editor.getEastPageIndex();
                BookNavigationToolBar bntb = this.editor.getBookNavigationToolBar();
                bntb.refreshGotoField(newInd);
                bntb.setButtonStatus(newInd);
                this.editor.getStatusBar().setNrOfPages(String.valueOf(selnovik.getContent().getPages().size() - 4));
            } else {
                Booklet content = selnovik.getStudyGuide();
                content.addPageAfter(page, targetPage);
                contentState.setEastPage(page);
                selnovik.getTextItemHandler().updateStudyguideTextItems(false);
                if (turnPage) {
                    this.editor.getActionManager().getNextStudyGuidePage().actionPerformed(null);
                } else {
                    TableTopSurface tableTopSurface = editor.getSurfaceManager().getSgTableTopSurface();
                    this.editor.getRenderer().renderPagePair(content, contentState, pageIndex, tableTopSurface);
                }
                PageNavigationToolBar bntb = this.editor.getStudyGuidePanel().getNavigationToolBar();
                bntb.refreshGotoField(pageIndex);
                bntb.setButtonStatus(pageIndex);
            }
        }
        if (undoable && pageTOInsert != null) {
            InsertDeletePageEdit insertPageEdit = new InsertDeletePageEdit(this.editor, pageTOInsert, true, null);
            this.editor.getEditorUndoManager().getActiveManager().addEdit(insertPageEdit);
        }
        return pageTOInsert;
    }

    /**
     * All deleted pages will be restored in this booklet.
     * 
     * @param pages
     *            The deleted pages to restore
     */
    public void restore(final List<Page> pages) {
        Selnovik selnovik = this.editor.getActiveBook();
        if (selnovik == null || pages == null || pages.isEmpty() || !DrmManager.isEditable(selnovik)) {
            // if book/page cannot be modified, a user is not allowed to
            // insert
            // pages
            return;
        }

        Page page = pages.iterator().next();
        final Booklet booklet = page.getBooklet();
        // The anchor is the page now at the first restored page's page number, and every restored
        // page goes in after it.
        Page currentPage = booklet.getPages().get(page.getPageNumber());
        if (booklet.isBook()) {
            PageType pageType = currentPage.getPageType();
            boolean turnPage = false;
            BookletState state = editor.getContentState(selnovik);
            if (currentPage.equals(state.getEastPage())) {
                turnPage = true;
            }
            if (pageType.equals(PageType.INSIDE_BACK_COVER)) {
                currentPage = state.getWestPage();
            }
            // Walking the list backwards and inserting each page right after the same anchor keeps
            // them in their original order. For [A, B, C] the inserts go C, B, A, so the booklet
            // reads anchor, A, B, C.
            ListIterator<Page> it = pages.listIterator(pages.size());
            while (it.hasPrevious()) {
                booklet.addPageAfter(it.previous(), currentPage);
            }
            state.setEastPage(page);
            if (turnPage) {
                this.editor.getActionManager().getNextBookPage().actionPerformed(null);
            } else {
                this.editor.getRenderer().renderPagePair(
                    booklet,
                    state,
                    state.getWestPageIndex(),
                    editor.getSurfaceManager().getBookTableTopSurface());
            }
            int newInd = this.editor.getEastPageIndex();
            BookNavigationToolBar bntb = this.editor.getBookNavigationToolBar();
            bntb.refreshGotoField(newInd);
            bntb.setButtonStatus(newInd);
            this.editor.getStatusBar().setNrOfPages(String.valueOf(selnovik.getContent().getPages().size() - 4));
        } else if (booklet.isStudyGuide()) {
            BookletState state = editor.getStudyGuideState(selnovik);
            state.setActivePage(page);
            state.setWestPageIndex(state.getActivePageIndex());
            ListIterator<Page> it = pages.listIterator(pages.size());
            while (it.hasPrevious()) {
                booklet.addPageAfter(it.previous(), currentPage);
            }
            this.editor.getStudyGuidePanel().processUIState();
            if (this.editor.getSurfaceManager().isSGDoubleSided()) {
                TableTopSurface tableTopSurface = editor.getSurfaceManager().getSgTableTopSurface();
                this.editor.getRenderer().renderPagePair(booklet, state, state.getActivePageIndex(), tableTopSurface);
            } else {
                this.editor.getRenderer().renderStudyGuidePage(
                    state.getActivePage(),
                    this.editor.getStudyGuidePanel().getStudyGuideSurface());
            }
        }

        // Text items are rebuilt on a separate thread that holds the Selnovik's monitor, so other
        // code that rebuilds them must lock the same object to be kept out. The outline update
        // below is queued on the event thread and can run before this thread finishes.
        Thread thread = new Thread("TextItemsUpdater") {
            @Override
            public void run() {
                synchronized (selnovik) {
                    if (booklet.isBook()) {
                        selnovik.getTextItemHandler().updateContentTextItems(false);
                    } else {
                        selnovik.getTextItemHandler().updateStudyguideTextItems(false);
                    }
                    PagesHandler.this.editor.getEditorTabPane().getWeblinkPane().showWeblinks();
                    PagesHandler.this.editor.getEditorTabPane().getKeywordPane().showKeywords();
                }
            }
        };
        thread.start();

        updateOulineEditor(booklet, pages, false);
    }

    /**
     * True only for an empty, non-cover page with no restricted thingy, in a booklet of more than
     * six pages, that is not the auto-inserted page at size - 3. A booklet of six pages or fewer
     * therefore always returns false.
     */
    public static boolean isPageDeleteable(Booklet booklet, Page page, SelnovikUser user) {
        boolean thingyRestricted = false;
        for (Thingy thingy : page.getThingies()) {
            if (thingy.isRestricted(user)) {
                thingyRestricted = true;
            }
        }
        List<Page> pages = booklet.getPages();
        boolean pageDeleteable = !pages.isEmpty() && !thingyRestricted && page.isEmpty()
                && !page.getPageType().isCover();
        boolean enoughPages = pages.size() > 6;
        boolean isLastPage = pages.indexOf(page) == (pages.size() - 3);
        boolean isAutoInsertedPage = booklet.isPageAutoInserted() && isLastPage;

        return pageDeleteable && enoughPages && !isAutoInsertedPage;
    }

    /**
     * Update the OutlineEditorTree model in response to deleted or restored pages
     * 
     * @param pages
     * 
     */
    protected void updateOulineEditor(final Booklet booklet, final Collection<Page> pages, final boolean delete) {
        // No UI updates outside of the AWT thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The page collection is read only when this runs on the event thread, so callers
                // must not change it in the meantime. If the booklet has no outline view, nothing
                // happens.
                OutlineEditorTreeModel outlineView = editor.getViewManager().getOutlineView(booklet);
                if (outlineView == null) {
                    return;
                }

                List<PageItem> changedContent = new ArrayList<PageItem>(0);
                for (Page page : pages) {
                    // Add ideas and thingies for the changed pages to list
                    changedContent.addAll(page.getIdeas());
                    changedContent.addAll(page.getSortedThingies());
                }
                // Ideas and thingies are merged and sorted by position so that the tree gets them
                // in page order. With no items the root is not refreshed and the tree is not
                // expanded.
                if (changedContent.size() > 0) {
                    // Process the page items in positional order
                    Collections.sort(changedContent, Selnovik.PositionalComparator);
                    for (PageItem pageItem : changedContent) {
                        if (delete) {
                            outlineView.delete(pageItem);
                        } else {
                            outlineView.add(pageItem);
                        }
                    }
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) outlineView.getRoot();
                    outlineView.nodeChanged(node);
                    boolean inBook = booklet.isBook();
                    editor.getEditorTabPane().getOutlineEditorTree(inBook).expandFirstLevel();
                }
            }
        });
    }

    protected Collection<UndoableEdit> handleStudyLinkedObjects(Page page) {
        Collection<UndoableEdit> deeds = new LinkedList<UndoableEdit>();
        // Repeating thingies shown on the page are included too, so their study links break along
        // with the page.
        Collection<Thingy> thingies = page.getAllPageThingiesAndRepeatingThingies();
        for (Thingy thingy : thingies) {
            if (thingy.getStudyLink() != null) {
                deeds.add(editor.getStudyLinkManager().breakLink(thingy));
            }
        }

        Set<Idea> ideas = page.getIdeas();
        for (Idea idea : ideas) {
            if (idea.getStudyLink() != null) {
                deeds.add(editor.getStudyLinkManager().breakLink(idea));
            }
        }
        return deeds;
    }

    protected List<UndoableEdit> handleLinkedTextboxes(Page page) {
        List<UndoableEdit> unlinkEdits = new LinkedList<UndoableEdit>();
        for (TextThingy textThingy : page.getSortedTextboxThingies()) {
            if (textThingy.isLinked()) {
                CompoundEdit unlinkEdit = Chain.unlinkTextbox(this.editor, textThingy);
                // A null result means there is nothing to undo. Each edit is ended before it is
                // collected so that it can go into an enclosing compound edit.
                if (unlinkEdit != null) {
                    unlinkEdit.end();
                    unlinkEdits.add(unlinkEdit);
                }
            }
        }
        return unlinkEdits;
    }

    /**
     * @param booklet
     * @param index
     * @return All repeat patterns which will change or end if a page is deleted at the given index.
     */
    private static List<ThingyRepeatPattern> getPossibleChangePatterns(Booklet booklet, int index) {
        List<ThingyRepeatPattern> patterns = new ArrayList<ThingyRepeatPattern>(0);
        for (ThingyRepeatPattern pattern : booklet.getThingyRepeatPatterns()) {
            // Any pattern ending after the index may shift: with index 3, a pattern ending at 4 is
            // kept and one ending at 3 is not.
            if (pattern.getRepeatEnd() > index) {
                patterns.add(pattern);
            }
        }
        return patterns;
    }

    /**
     * @param page
     * @return All repeat patterns which will change or end if the given page is deleted.
     */
    private static Collection<ThingyRepeatPattern> getPossibleChangePatterns(Page page) {
        List<ThingyRepeatPattern> patterns = new ArrayList<ThingyRepeatPattern>(0);
        Booklet booklet = page.getBooklet();
        if (booklet != null) {
            // The index counts only content-type pages. A page not among them gives -1, so every
            // pattern with a non-negative end is returned.
            int index = booklet.getContentTypePages().indexOf(page);
            for (ThingyRepeatPattern pattern : booklet.getThingyRepeatPatterns()) {
                if (pattern.getRepeatEnd() > index) {
                    patterns.add(pattern);
                }
            }
        }
        return patterns;
    }

    /**
     * Indicates whether an extra page may be added when a user tries to insert one after the current page.
     * 
     * @param pageType
     * @return Whether the pages.addPageAfter() may be invoked.
     */
    protected static boolean allowInsertion(PageType pageType) {
        boolean addpages = false;
        // do not add page after these pages
        if (!pageType.isCover() && !pageType.equals(PageType.TOC)) {
            addpages = true;
        }
        return addpages;
    }

    protected static Thingy getParentForThingy(Thingy pageItem) {
        Thingy thingy = pageItem;
        // A thingy in a group resolves to its top group thingy; any other thingy resolves to
        // itself.
        if (thingy.getTopGroupThingy() != null) {
            thingy = thingy.getTopGroupThingy();
        }
        return thingy;
    }

    protected static boolean isThingyLinked(Thingy thingy) {

        if (thingy instanceof TextThingy) {
            TextThingy textThingy = (TextThingy) thingy;
            return textThingy.isLinked();
        } else {
            return false;
        }
    }

    protected static int checkDeletionIndex(Booklet booklet, int index) {
        // Remember: the page which is auto inserted must be left alone.
        if (booklet.getContentTypePages().size() == index && booklet.isPageAutoInserted()) {
            return index;
        }
        return index + 1;
    }

    /**
     * @param booklet
     * @return The number of pages which can be deleted.
     */
    protected static int countDeletablePages(Booklet booklet) {
        // One content page is always kept, plus the auto-inserted one: 5 content pages give 4, or
        // 3 with auto insert. A booklet without content pages gives a negative count, which
        // refuses every positive request.
        int availPages = booklet.getContentTypePages().size() - 1;
        if (booklet.isPageAutoInserted()) {
            availPages--;
        }
        return availPages;
    }

    /**
     * Retrieves the page index to turn to based on the selected thingy, the focused repeating page etc.
     * 
     * @param booklet
     * @param thingy
     * @return The page index to turn to.
     */
    protected int getPageIndex(Booklet booklet, Thingy thingy) {
        Thingy target;
        // A thingy with no direct group is used itself; a grouped one resolves to its top group
        // thingy.
        if (thingy.getGroupThingy() == null) {
            target = thingy;
        } else {
            target = thingy.getTopGroupThingy();
        }
        Page page;
        if (target.isRepeating()) {
            boolean pageInRange = false;
            page = this.editor.getSelectionModel().getPage();
            Set<Page> pages = target.getThingyRepeatPattern().getPages();
            for (Page currPage : pages) {
                if ((page != null) && (page.equals(currPage))) {
                    pageInRange = true;
                }
                if (pageInRange) {
                    break;
                }
            }
            // If the repeating pageitem is not on this page, just select the
            // first repeating page instead
            if (!pageInRange) {
                Iterator<Page> it = pages.iterator();
                if (it.hasNext()) {
                    page = it.next();
                }
            }
        } else {
            page = target.getPage();
        }
        return booklet.getPages().indexOf(page);
    }
}
