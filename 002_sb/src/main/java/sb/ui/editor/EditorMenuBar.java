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
 * The editor's menus: File (library, save, close, quit), Pages (insert,
 * delete, turn), View (book, study guide, both), Books (the open books, to
 * choose the active one) and Help.
 */
public class EditorMenuBar extends JMenuBar {

    private final Editor editor;

    private final JMenu mnuBooks;

    public EditorMenuBar(Editor editor) {
        this.editor = editor;
        EditorActionManager actions = editor.getActionManager();

        JMenu mnuFile = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.file");
        mnuFile.add(WidgetManager.getMenuItem(actions.getOpenLibrary()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getSave()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getClose()));
        mnuFile.add(WidgetManager.getMenuItem(actions.getPrint()));
        if (!Platform.isMac()) {
            mnuFile.addSeparator();
            mnuFile.add(WidgetManager.getMenuItem(actions.getQuit()));
        }
        add(mnuFile);

        JMenu mnuPages = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.pages");
        mnuPages.add(WidgetManager.getMenuItem(actions.getInsertPages()));
        mnuPages.add(WidgetManager.getMenuItem(actions.getDeletePages()));
        mnuPages.addSeparator();
        PageNavigationToolBar navigation = editor.getBookNavigationToolBar();
        mnuPages.add(WidgetManager.getMenuItem(navigation.getFirstAction()));
        mnuPages.add(WidgetManager.getMenuItem(navigation.getPreviousAction()));
        mnuPages.add(WidgetManager.getMenuItem(navigation.getNextAction()));
        mnuPages.add(WidgetManager.getMenuItem(navigation.getLastAction()));
        add(mnuPages);

        JMenu mnuView = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.view");
        for (ViewMode mode : ViewMode.values()) {
            mnuView.add(WidgetManager.getMenuItem(editor.getViewModeToolbar().getAction(mode)));
        }
        add(mnuView);

        mnuBooks = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.books");
        add(mnuBooks);

        JMenu mnuHelp = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.help");
        mnuHelp.add(WidgetManager.getMenuItem(actions.getHelp()));
        if (!Platform.isMac()) {
            mnuHelp.add(WidgetManager.getMenuItem(actions.getAbout()));
        }
        add(mnuHelp);
        refreshOpenBooks();
    }

    /**
     * Lists the open books in the Books menu, the active one checked.
     */
    public void refreshOpenBooks() {
        mnuBooks.removeAll();
        ButtonGroup group = new ButtonGroup();
        for (final Selnovik book : editor.getOpenBooks().values()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(book.getTitle());
            item.setSelected(book == editor.getActiveBook());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editor.setActiveBook(book);
                }
            });
            group.add(item);
            mnuBooks.add(item);
        }
        mnuBooks.setEnabled(mnuBooks.getItemCount() > 0);
    }

    public JCheckBoxMenuItem getIdeasViewMenuItem() {
        throw new UnsupportedOperationException("objects on the page (issue 10)");
    }
}
