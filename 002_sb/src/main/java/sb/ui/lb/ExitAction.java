/*
 * Closes the library browser: it stops result loading, replaces the selected book codes with an
 * empty list, closes the result pane and hides the window rather than disposing it.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import sb.ui.action.SBAction;

public class ExitAction extends SBAction {

	private final LibraryBrowser browser;

	ExitAction(LibraryBrowser lb) {
		browser = lb;

	}

	public void actionPerformed(ActionEvent ae) {
		browser.getResultPane().getResultPaneModel().stopLoading();
		browser.setSelectedBookCodes(new LinkedList<String>());
		browser.getResultPane().close();
		browser.setVisible(false);
	}

	@Override
	public String getActionKey() {
		return "sb.ui.LibraryBrowser.ExitAction";
	}

}
