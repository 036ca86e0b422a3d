package sb.ui.editor;

import java.util.List;

import sb.model.Booklet;
import sb.model.Page;

/**
 * Where a booklet (the content or the study guide of a book) is opened: the pages of the spread
 * shown and the active page. Pages are held as objects, so inserting or deleting pages before them
 * does not move the state to other pages.
 */
public class BookletState {

    private final Booklet booklet;

    private Page westPage;

    private Page eastPage;

    private Page activePage;

    /**
     * A new state shows the front cover alone, on the east side.
     */
    public BookletState(Booklet booklet) {
        this.booklet = booklet;
        setWestPageIndex(-1);
    }

    public Booklet getBooklet() {
        return booklet;
    }

    /**
     * @return index of the west page, one less than the east page's index if there is no west page
     */
    public int getWestPageIndex() {
        List<Page> pages = booklet.getPages();
        if (westPage != null && pages.contains(westPage)) {
            return pages.indexOf(westPage);
        }
        if (eastPage != null && pages.contains(eastPage)) {
            return pages.indexOf(eastPage) - 1;
        }
        return -1;
    }

    /**
     * Opens the spread whose west page has the given index (-1 for the front cover alone). The active
     * page stays if it is on the spread, otherwise it becomes the west page (or the east one if
     * there is no west page).
     */
    public void setWestPageIndex(int index) {
        westPage = getPage(index);
        eastPage = getPage(index + 1);
        if (activePage == null || (activePage != westPage && activePage != eastPage)) {
            activePage = (westPage != null) ? westPage : eastPage;
        }
    }

    public Page getWestPage() {
        return westPage;
    }

    public Page getEastPage() {
        return eastPage;
    }

    /**
     * Shows the given page on the east side of the spread.
     */
    public void setEastPage(Page page) {
        this.eastPage = page;
    }

    public Page getActivePage() {
        return activePage;
    }

    public void setActivePage(Page page) {
        this.activePage = page;
    }

    /**
     * @return index of the active page in the booklet, -1 if there is none
     */
    public int getActivePageIndex() {
        return (activePage == null) ? -1 : booklet.getPages().indexOf(activePage);
    }

    private Page getPage(int index) {
        List<Page> pages = booklet.getPages();
        return (index >= 0 && index < pages.size()) ? pages.get(index) : null;
    }
}
