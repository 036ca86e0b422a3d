/*
 * Steps forward in the browser's history: HistoryAction loads the list returned by history next()
 * only when hasNext() reports an entry.
 */
package sb.ui.lb;

import java.util.List;

class ForwardAction extends HistoryAction {

	ForwardAction(LibraryBrowser lb) {
		super(lb);
	}

	@Override
	public String getActionKey() {
		return "sb.ui.LibraryBrowser.ForwardAction";
	}

	@Override
	protected List getEntry() {
		return lb.getHistory().next();
	}

	@Override
	protected boolean hasEntry() {
		return lb.getHistory().hasNext();
	}

}
