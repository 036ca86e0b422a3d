package sb.ui.editor.patternview;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sb.model.PageItem;
import sb.model.Selnovik;

/**
 * What the pattern view shows: the content of a book, and the idea or item of it the view is turned to. The views
 * listen for its changes.
 */
public class PatternViewModel {

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    private Selnovik book;

    private PageItem activePageItem;

    public Selnovik getBook() {
        return book;
    }

    /**
     * Shows another book (or none), turned to its beginning.
     */
    public void setBook(Selnovik book) {
        this.book = book;
        activePageItem = null;
    }

    public PageItem getActivePageItem() {
        return activePageItem;
    }

    /**
     * Turns the view to an idea or an item of the content.
     *
     * @return true if the view must be turned, false if it already shows that item
     */
    public boolean setActivePageItem(PageItem pageItem) {
        if (pageItem == null ? activePageItem == null : pageItem.equals(activePageItem)) {
            return false;
        }
        activePageItem = pageItem;
        return true;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells the views that the book or the active item changed.
     */
    public void fireModelChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
            listener.stateChanged(event);
        }
    }
}
