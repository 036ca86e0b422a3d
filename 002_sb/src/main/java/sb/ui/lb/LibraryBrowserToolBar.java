/*
 * Builds the fixed, non-floatable toolbar of the library dialog from the actions held by the
 * dialog's ActionManager. Each button wraps one action through WidgetManager. Tooltips come from
 * each action's key, and the export and create-key buttons are added only when Permissions allows
 * them. The open button is kept in a field because LibraryBrowser makes it the dialog's default
 * button.
 */
package sb.ui.lb;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import sb.biz.Permissions;
import sb.ui.action.SBAction;
import sb.util.bundle.LocaleBundle;
import sb.widget.SDialog;
import sb.widget.WidgetManager;

class LibraryBrowserToolBar extends JToolBar {
    
    /**
     * Kept as a field so getDefaultButton can return it after construction.
     */
    protected final JButton openBtn;

    /**
     * Creates the toolbar for Library Browser.
     * 
     * @param lb
     *            library browser
     */
    LibraryBrowserToolBar(LibraryBrowser lb) {
        JButton backBtn = WidgetManager.getToolbarButton(lb.getActionManager().getBackAction());
        JButton fwdBtn = WidgetManager.getToolbarButton(lb.getActionManager().getForwardAction());
        JButton delBtn = WidgetManager.getToolbarButton(lb.getActionManager().getDeleteAction());
        JButton propBtn = WidgetManager.getToolbarButton(lb.getActionManager().getPropAction());
        JButton expBtn = WidgetManager.getToolbarButton(lb.getActionManager().getExportAction());
        JButton helpBtn = WidgetManager.getToolbarButton(lb.getActionManager().getHelpAction());
        JButton impBtn = WidgetManager.getToolbarButton(lb.getActionManager().getImportAction());
        openBtn = WidgetManager.getToolbarButton(lb.getActionManager().getOpenAction());
        JButton createBtn = WidgetManager.getToolbarButton(lb.getActionManager().getCreateBookKeyAction());
        JButton closeBtn = WidgetManager.getToolbarButton(lb.getActionManager().getExitAction());
        JButton newBtn = WidgetManager.getToolbarButton(lb.getActionManager().getNewBookAction());
        // Gives the open, close and create-key buttons a common size.
        SDialog.alignSizes(new JComponent[] { openBtn, closeBtn, createBtn });
        // Tooltips are set here only for the back, forward, delete, properties, help and import
        // buttons.
        backBtn.setToolTipText(LocaleBundle.loadText(((SBAction) backBtn.getAction()).getActionKey()));
        fwdBtn.setToolTipText(LocaleBundle.loadText(((SBAction) fwdBtn.getAction()).getActionKey()));
        delBtn.setToolTipText(LocaleBundle.loadText(((SBAction) delBtn.getAction()).getActionKey()));
        // Removes every literal "..." from the properties text, so a text such as "Properties..."
        // becomes "Properties".
        propBtn.setToolTipText(LocaleBundle.loadText(((SBAction) propBtn.getAction()).getActionKey()).replaceAll("\\.\\.\\.", "")); // Removes
                                                                                                                                     // ellipses
        helpBtn.setToolTipText(LocaleBundle.loadText(((SBAction) helpBtn.getAction()).getActionKey()));
        impBtn.setToolTipText(LocaleBundle.loadText(((SBAction) impBtn.getAction()).getActionKey()));
        add(backBtn);
        add(fwdBtn);
        addSeparator();
        add(propBtn);
        addSeparator();
        add(impBtn);
        // The export button is added only when export is permitted; without that permission the
        // action still exists but has no button.
        if (Permissions.isExportAllowed()) {
            add(expBtn);
        }
        addSeparator();
        add(newBtn);
        add(delBtn);
        addSeparator();
        add(helpBtn);
        addSeparator();
        add(openBtn);
        // The create-key button depends on key-creation permission in the same way.
        if (Permissions.isKeyCreationAllowed()) {
            add(createBtn);
        }
        addSeparator();
        add(closeBtn);
        // The toolbar stays docked, and its buttons show rollover highlighting.
        setFloatable(false);
        setRollover(true);
    }

    JButton getDefaultButton() {
        return openBtn;
    }
}
