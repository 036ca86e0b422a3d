/*
 * Deletes books through the book DAO and reports each deletion to registered progress listeners.
 * The listener list and message text are static and shared by all callers. Deleting by id loads
 * the book and delegates to delete(Selnovik), which makes it transient, prunes its metadata shell,
 * and then notifies listeners with the title.
 */
package sb.biz;

import java.util.LinkedList;
import java.util.List;

import sb.dao.DaoException;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.util.ProgressListener;
import sb.util.bundle.LocaleBundle;

/**
 * Takes care of deleting books and reports the progress to listeners.
 *
 */
public class BookDeleter {
  /**
   * Holds each listener once; addListener refuses duplicates.
   */
  private static final List<ProgressListener> listeners = new LinkedList<ProgressListener>();
  protected static String deleteMessage = LocaleBundle.loadText("sb.biz.BookDeleter.Deleting");

  protected static Object[] deleteParams = new Object[2];

  public BookDeleter() {
  }

  /**
   * Retrieves a Selnovik by id from the database and performs a delete on it.
   *
   * @param id
   */
  public static void delete(Long id) throws DaoException {
    if (id == null){
      throw new IllegalArgumentException("null book");
    }

    Selnovik selnovik = DaoManager.getBookDao().findById(id);
    delete(selnovik);
  }

  public static void delete(Selnovik selnovik) {
    // Metadata is captured before makeTransient so it can still be pruned and its title reported.
    BookMetadata bm = selnovik.getBookMetadata();

    DaoManager.getBookDao().makeTransient(selnovik);
    MetadataCleaner.pruneShell(bm);

    fireIncrement(bm.getTitle());
  }

  /**
   * One progress step per book, matching the single fireIncrement call in delete.
   */
  public static int calculateLength(){
      return 1;
  }

  protected static void fireIncrement(String title){
    // No space precedes the hyphen, e.g. the message followed by "- Atlas" for a book titled
    // Atlas.
    String text = deleteMessage + "- " + title;
    // Notifying a copy lets a listener add or remove listeners during the loop.
    List<ProgressListener> copy = new LinkedList<ProgressListener>(listeners);
    for (ProgressListener listener : copy) {
      listener.progress(text);
    }
  }

  public static void addListener(ProgressListener listener){
    if (!listeners.contains(listener)){
      listeners.add(listener);
    }
  }

  public static void removeListener(ProgressListener listener){
    listeners.remove(listener);
  }
}
