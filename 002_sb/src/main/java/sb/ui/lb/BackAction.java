/*
 * History action that steps backwards. Availability comes from the browser history's hasPrevious,
 * and the entry comes from previous.
 */
package sb.ui.lb;

import java.util.List;

class BackAction extends HistoryAction {

  BackAction(LibraryBrowser lb) {
    super(lb);
  }

  public String getActionKey() {
    return "sb.ui.LibraryBrowser.BackAction";
  }

  protected List getEntry() {
    return lb.getHistory().previous();
  }

  protected boolean hasEntry() {
    return lb.getHistory().hasPrevious();
  }

}
