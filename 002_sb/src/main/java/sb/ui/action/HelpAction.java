package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.util.HelpBrowser;

/**
 * Opens the program's help in the web browser.
 */
public class HelpAction extends SBAction {

    public HelpAction() {
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.HelpAction";
    }

    public void actionPerformed(ActionEvent e) {
        HelpBrowser.openToMain();
    }
}
