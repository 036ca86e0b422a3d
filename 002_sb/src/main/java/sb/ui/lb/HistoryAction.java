/*
 * Base for history navigation. Subclasses report whether an entry exists and supply that entry;
 * the action then refreshes the browser's navigation and hands the entry to the result pane
 * model's loadInThread.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.util.List;

import sb.ui.action.SBAction;

public abstract class HistoryAction extends SBAction {
	protected final LibraryBrowser lb;

	HistoryAction(LibraryBrowser lb) {
		this.lb = lb;
	}

	public void actionPerformed(final ActionEvent ae) {
		if (!hasEntry()) {
			// Running the action when hasEntry is false is treated as an error.
			throw new IllegalArgumentException();
		}
		List entry = getEntry();
		lb.refreshNavigation();
		lb.getResultPane().getResultPaneModel().loadInThread(entry);

	}

	protected abstract List getEntry();


	protected abstract boolean hasEntry();

}
