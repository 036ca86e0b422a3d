package sb.ui.lb;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sb.biz.Permissions;
import sb.widget.STable;
import sb.widget.WidgetManager;

class TableListener extends MouseAdapter implements KeyListener, ListSelectionListener {

    private final LibraryBrowser browser;
    protected JPopupMenu menu = WidgetManager.getPopupMenu();


    /**
     * Constructs an instance of the TableListener class for the specified
     * library browser.
     *
     * @param libraryBrowser Library Browser frame
     */
    TableListener(LibraryBrowser libraryBrowser) {
        browser = libraryBrowser;
    }

    /**
     * <p>
     * This method is called whenever the value of the selection changes.
     * </p>
     *
     * @param e the event that characterizes the change.
     */
    public void valueChanged(ListSelectionEvent e) {
        // We need to update the enabled state of the corresponding action
        // objects every time the selection changes.

        if (!e.getValueIsAdjusting()) {
            String bookCode = browser.getResultPane().getSelectedBookCode();

            if (bookCode != null) {
                browser.bookSelected(bookCode);
            }

            browser.refreshActions();
        }
    }

    /**
     * <p>
     * This method handles right-click events.
     * </p>
     *
     * @param me the mouse event to handle.
     */
    private void handleRightClick(MouseEvent me) {
        // Select the clicked row if needed, then pop up the context menu.
        JPopupMenu popupMenu;
        STable table = (STable) me.getSource();

        int rowIndex = table.rowAtPoint(me.getPoint());
        if (!table.isRowSelected(rowIndex)) {
            if (rowIndex < 0 || rowIndex >= table.getRowCount()) {
                return ;
            }

            table.setRowSelectionInterval(rowIndex, rowIndex);
        }
        popupMenu = getPopup();
        popupMenu.show(me.getComponent(), me.getX(), me.getY());
    }

    /**
     * <p>
     * This method is called when a mouse button is pressed within the
     * associated table.
     * </p>
     *
     * @param e the MouseEvent that prompted this notification.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // This event is delivered on right mouse down on some platforms.
        if (e.isPopupTrigger()) {
            handleRightClick(e);
        }
    }

    /**
     * <p>
     * This method is called when a mouse button is released within the
     * associated table.
     * </p>
     *
     * @param e the MouseEvent that prompted this notification.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // This event is delivered on right mouse up on some platforms.
        if (e.isPopupTrigger()) {
            handleRightClick(e);
        }
    }

    /**
     * <p>
     * This is called whenever the mouse is clicked within the associated
     * table.
     * </p>
     *
     * @param me the MouseEvent that prompted this notification.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        // We only care about left button double clicks.
        if (SwingUtilities.isLeftMouseButton(me) &&
            me.getClickCount() == 2) {
            browser.getActionManager().getOpenAction().actionPerformed(null);
        }
    }

    /**
     * Invoked when a key has been pressed.
     *
     * @param ke the key event
     */
    public void keyPressed(KeyEvent ke) {
    }

    /**
     * Invoked when a key has been released.
     *
     * @param ke the key event
     */
    public void keyReleased(KeyEvent ke) {
        STable table = (STable)ke.getSource();

        if (((ke.getKeyCode() == KeyEvent.VK_KP_UP || ke.getKeyCode() == KeyEvent.VK_UP) ||
             (ke.getKeyCode() == KeyEvent.VK_KP_DOWN || ke.getKeyCode() == KeyEvent.VK_DOWN)) &&
            ke.getSource() == table
           ) {
            browser.bookSelected(browser.getResultPane().getSelectedBookCode());
        } else if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
            browser.getActionManager().getDeleteAction().actionPerformed(null);
        }
    }

    /**
     * Invoked when a key has been typed.
     *
     * @param ke the key event
     */
    public void keyTyped(KeyEvent ke) {
    }

    /**
     * Creates and returns a popup menu for manipulating the library table.
     *
     * @return Popup menu for manipulating the library table
     */
    protected JPopupMenu getPopup() {
        // Determine if the pop up menu has already been created.
        if (menu.getComponentCount() == 0) {
            // Initialize the pop up menu.
            menu.removeAll();

            ActionManager actionManager = browser.getActionManager();

            addMenuItem(actionManager.getOpenAction(), false);

            if (Permissions.isExportAllowed()) {
                addMenuItem(actionManager.getExportAction(), true);
            }

            addMenuItem(actionManager.getDeleteAction(), false);
            addMenuItem(actionManager.getPrintAction(), true);
            addMenuItem(actionManager.getPropAction(), false);
        }
        return menu;
    }

    private void addMenuItem(Action action, boolean ellipsis) {
        JMenuItem mi = WidgetManager.getMenuItem(action);

        mi.setIcon(null);

        if (ellipsis) {
            mi.setText(mi.getText() + "...");
        }

        menu.add(mi);
    }
}
