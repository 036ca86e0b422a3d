/*
 * Builds the editor's menu bar once, in the constructor, from the action instances shared through
 * the editor's action manager, its navigation tool bar and its view mode tool bar. The editor must
 * therefore already hold those parts when the bar is made. On the Mac the options, quit and about
 * items are left out. The Books menu is the one part that changes afterwards: refreshOpenBooks
 * rebuilds it from the editor's open books and must be called again whenever that set or the
 * active book changes, since it shows only a snapshot.
 */
package sb.ui.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;

import sb.model.Selnovik;
import sb.ui.editor.ViewModeToolbar.ViewMode;
import sb.ui.editor.toolbar.PageNavigationToolBar;
import sb.util.Platform;
import sb.widget.WidgetManager;

/**
 * The editor's menus: File (new book, library, save, close, the book's properties, setup
 * and publishing, options, quit), Edit (undo, redo, cut, copy, paste), Pages (insert, delete, turn), View
 * (book, study guide, both; layout or pattern view; full screen), Books (the open books,
 * to choose the active one) and Help.
 */
public class EditorMenuBar extends JMenuBar {

    private final Editor editor;

    /**
     * Kept as a field because refreshOpenBooks empties and refills it after construction.
     */
    private final JMenu mnuBooks;

    private final JCheckBoxMenuItem ideasViewMenuItem;

    public EditorMenuBar(Editor editor) {
        this.editor = editor;
        // The menu items wrap these shared actions, so they enable and disable together with the
        // tool bar buttons built from the same actions.
        EditorActionManager actions = editor.getActionManager();

        JMenu mnuFile = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.file");
        mnuFile.add(WidgetManager.getMenuItem(actions.getNewBook()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getOpenLibrary()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getSave()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getClose()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getPrint()));
        mnuFile.addSeparator();
        mnuFile.add(WidgetManager.getMenuItem(actions.getBookProperties()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getBookSetup()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getPublish()));
        // On the Mac the options and quit items, with their separators, are left out of the File
        // menu.
        if (!Platform.isMac()) {
            mnuFile.addSeparator();
            mnuFile.add(WidgetManager.getMenuItem(new sb.ui.action.OptionsAction(editor)));
            mnuFile.addSeparator();
            mnuFile.add(WidgetManager.getMenuItem(actions.getQuit()));
        }
        add(mnuFile);

        JMenu mnuEdit = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.edit");
        mnuEdit.add(WidgetManager.getMenuItem(actions.getUndo()));
        mnuEdit.add(WidgetManager.getMenuItem(actions.getRedo()));
        mnuEdit.addSeparator();
        mnuEdit.add(WidgetManager.getMenuItem(actions.getCut()));
        mnuEdit.add(WidgetManager.getMenuItem(actions.getCopy()));
        mnuEdit.add(WidgetManager.getMenuItem(actions.getPaste()));
        add(mnuEdit);

        JMenu mnuPages = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.pages");
        mnuPages.add(WidgetManager.getMenuItem(actions.getInsertPages()));
        mnuPages.add(WidgetManager.getMenuItem(actions.getDeletePages()));
        mnuPages.addSeparator();
        // The turning items reuse the book navigation tool bar's own actions, so menu and tool bar
        // stay in step.
        PageNavigationToolBar navigation = editor.getBookNavigationToolBar();
        mnuPages.add(WidgetManager.getMenuItem(navigation.getFirstAction()));
        mnuPages.add(WidgetManager.getMenuItem(navigation.getPreviousAction()));
        mnuPages.add(WidgetManager.getMenuItem(navigation.getNextAction()));
        mnuPages.add(WidgetManager.getMenuItem(navigation.getLastAction()));
        add(mnuPages);

        add(actions.getObjectActions().createInsertMenu());
        add(actions.getObjectActions().createObjectMenu());

        JMenu mnuView = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.view");
        // One item for each view mode, in the enum's declaration order.
        for (ViewMode mode : ViewMode.values()) {
            mnuView.add(WidgetManager.getMenuItem(editor.getViewModeToolbar().getAction(mode)));
        }
        mnuView.addSeparator();
        // The false and true arguments give the two pattern view actions, layout view first and
        // then pattern view.
        mnuView.add(WidgetManager.getMenuItem(editor.getViewModeToolbar().getPatternViewAction(false)));
        mnuView.add(WidgetManager.getMenuItem(editor.getViewModeToolbar().getPatternViewAction(true)));
        mnuView.add(WidgetManager.getMenuItem(editor.getViewModeToolbar().getFullScreenAction()));
        mnuView.addSeparator();
        ideasViewMenuItem = WidgetManager.getCheckBoxMenuItem("sb.ui.editor.EditorMenuBar.showIdeas");
        // Starts checked, so the idea headings are shown until the user turns them off.
        ideasViewMenuItem.setSelected(true);
        ideasViewMenuItem.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                // Any change of the check mark repaints the whole editor; the item itself holds
                // the state, which callers read through getIdeasViewMenuItem.
                EditorMenuBar.this.editor.repaint();
            }
        });
        mnuView.add(ideasViewMenuItem);
        add(mnuView);

        add(new TextMenu(editor));

        mnuBooks = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.books");
        add(mnuBooks);

        JMenu mnuHelp = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.help");
        mnuHelp.add(WidgetManager.getMenuItem(actions.getHelp()));
        if (!Platform.isMac()) {
            mnuHelp.add(WidgetManager.getMenuItem(actions.getAbout()));
        }
        add(mnuHelp);
        // Runs last, once mnuBooks has been created and added, to fill it with the books already
        // open.
        refreshOpenBooks();
    }

    /**
     * Lists the open books in the Books menu, the active one checked.
     */
    public void refreshOpenBooks() {
        // The menu is rebuilt from scratch on each call, so old items and their listeners are
        // dropped.
        mnuBooks.removeAll();
        // A fresh group each time keeps the radio items mutually exclusive among the new items
        // only.
        ButtonGroup group = new ButtonGroup();
        // The book variable is final so the anonymous listener can capture it; each item then
        // activates its own book.
        for (final Selnovik book : editor.getOpenBooks().values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(book.getTitle());
            // Compared by identity, so only the very instance the editor holds as active is
            // checked.
            item.setSelected(book == editor.getActiveBook());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editor.setActiveBook(book);
                }
            });
            group.add(item);
            mnuBooks.add(item);
        }
        // With no books open the menu has no items and is disabled, rather than opening empty.
        mnuBooks.setEnabled(mnuBooks.getItemCount() > 0);
    }

    /**
     * @return the View menu's item that shows or hides the idea headings on the pages
     */
    public JCheckBoxMenuItem getIdeasViewMenuItem() {
        return ideasViewMenuItem;
    }
}
