/*
 * Exports the books currently selected in the result pane through ExportFileUI, which reports on
 * the browser's progress indicator. getIconKey supplies the icon key for this action.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.util.Collection;

import org.apache.log4j.Logger;

import sb.ui.action.SBAction;
import sb.ui.exim.ExportFileUI;

class ExportAction extends SBAction {

	private final LibraryBrowser browser;

	ExportAction(LibraryBrowser browser) {
		this.browser = browser;
	}

	public void actionPerformed(ActionEvent e) {
		Collection<String> bookCodes = browser.getResultPane()
				.getSelectedBookCodes();

		// Logs the name of the thread that runs the action.
		Logger.getRootLogger().info("ExportAction.actionPerformed: "+Thread.currentThread().getName());

		ExportFileUI.export(browser, bookCodes, browser.getProgressIndicator());

	}

	@Override
	public String getActionKey() {
		return "sb.ui.LibraryBrowser.ExportAction";
	}

	public String getIconKey() {
		return "export-book";
	}

}
