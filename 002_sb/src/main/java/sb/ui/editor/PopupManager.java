package sb.ui.editor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import sb.editor.comp.IdeaComponent;
import sb.editor.comp.PageItemComponent;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.action.IdeaMouseListener;
import sb.ui.surface.SelectionModel;
import sb.widget.WidgetManager;

/**
 * The context menus of the objects on the pages: of an item or idea (on a page or in the
 * outline), of a text box, and of the text selected in a text box. Their entries are the editor's
 * actions on the selection (the item the menu is for is selected first), so they are enabled as
 * the actions are; for an item the user may not change, only the entries that change nothing are.
 * Other parts of the editor add entries to the text menus through {@link TextMenuContributor}s.
 */
public class PopupManager {

    /**
     * Adds entries for the text of a text box to its menus (keywords, weblinks, page numbers).
     */
    public interface TextMenuContributor {
        /**
         * @param menu the menu being made
         * @param thingy the text box
         * @param highlighted true if text is selected; then the next three flags tell what it is
         * @param weblink the selected text is a weblink
         * @param keyword the selected text is a keyword
         * @param pageNumber the caret is on a page number
         * @param editable the user may change the text box
         */
        void addItems(JPopupMenu menu, TextThingy thingy, boolean highlighted, boolean weblink, boolean keyword,
                boolean pageNumber, boolean editable);
    }

    private final Editor editor;

    private final List<TextMenuContributor> contributors = new ArrayList<TextMenuContributor>();

    public PopupManager(Editor editor) {
        this.editor = editor;
    }

    public void addTextMenuContributor(TextMenuContributor contributor) {
        contributors.add(contributor);
    }

    public void removeTextMenuContributor(TextMenuContributor contributor) {
        contributors.remove(contributor);
    }

    private ObjectActions getActions() {
        return editor.getActionManager().getObjectActions();
    }

    /**
     * Selects the item (turning to its page if it is not shown) so that the actions work on it.
     */
    private void select(PageItem item) {
        SelectionModel selection = editor.getSelectionModel();
        if (selection.isSelected(item)) {
            return;
        }
        if (editor.getSurfaceManager().getRenderedComponent(item) == null) {
            editor.getPagesHandler().turn(item);
        }
        Page page = (item instanceof Thingy) ? ((Thingy) item).getPageSafe() : item.getPage();
        selection.setDisableEvents(true);
        selection.deselectAll();
        selection.select(item, page);
        selection.setDisableEvents(false);
    }

    /**
     * @param item the item or idea the menu is for
     * @param editable false if the user may not change it
     * @param inOutline true for the menu of the item's entry in the outline
     * @return the menu of an item
     */
    public JPopupMenu getPopup(PageItem item, boolean editable, boolean inOutline) {
        select(item);
        JPopupMenu menu = new JPopupMenu();
        if (!inOutline) {
            addClipboard(menu, editable);
        }
        addObjectItems(menu, item, editable);
        return menu;
    }

    /**
     * @param thingy the text box
     * @param editable false if the user may not change it
     * @param patternView true in the pattern view, where boxes are not arranged
     * @return the menu of a text box
     */
    public JPopupMenu getTextPopup(TextThingy thingy, boolean editable, boolean patternView) {
        select(thingy);
        JPopupMenu menu = new JPopupMenu();
        addClipboard(menu, editable);
        addContributions(menu, thingy, false, false, false, false, editable);
        if (!patternView) {
            addObjectItems(menu, thingy, editable);
        }
        return menu;
    }

    /**
     * @param thingy the text box
     * @param weblink the selected text is a weblink
     * @param keyword the selected text is a keyword
     * @param pageNumber the caret is on a page number
     * @param editable false if the user may not change the box
     * @param patternView true in the pattern view
     * @return the menu of the text selected in a text box
     */
    public JPopupMenu getHilightedTextPopup(TextThingy thingy, boolean weblink, boolean keyword, boolean pageNumber,
            boolean editable, boolean patternView) {
        select(thingy);
        JPopupMenu menu = new JPopupMenu();
        addClipboard(menu, editable);
        addContributions(menu, thingy, true, weblink, keyword, pageNumber, editable);
        if (!patternView) {
            addObjectItems(menu, thingy, editable);
        }
        return menu;
    }

    private void addClipboard(JPopupMenu menu, boolean editable) {
        EditorActionManager actions = editor.getActionManager();
        add(menu, actions.getCut(), editable);
        add(menu, actions.getCopy(), true);
        add(menu, actions.getPaste(), editable);
    }

    private void addContributions(JPopupMenu menu, TextThingy thingy, boolean highlighted, boolean weblink,
            boolean keyword, boolean pageNumber, boolean editable) {
        for (TextMenuContributor contributor : contributors) {
            contributor.addItems(menu, thingy, highlighted, weblink, keyword, pageNumber, editable);
        }
    }

    private void addObjectItems(JPopupMenu menu, final PageItem item, boolean editable) {
        ObjectActions actions = getActions();
        separate(menu);
        if (item instanceof Idea) {
            JMenuItem edit = WidgetManager.getMenuItem("sb.ui.editor.PopupManager.editIdea");
            edit.setEnabled(editable);
            edit.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    PageItemComponent pic = editor.getSurfaceManager().getRenderedComponent(item);
                    if (pic instanceof IdeaComponent) {
                        IdeaMouseListener.editTitle(editor, (IdeaComponent) pic);
                    }
                }
            });
            menu.add(edit);
            add(menu, actions.getDelete(), editable);
        } else {
            add(menu, actions.getDelete(), editable);
            JMenu arrange = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.arrange");
            add(arrange, actions.getBringToFront(), editable);
            add(arrange, actions.getBringForward(), editable);
            add(arrange, actions.getSendBackward(), editable);
            add(arrange, actions.getSendToBack(), editable);
            arrange.setEnabled(editable);
            menu.add(arrange);
            if (item instanceof GroupThingy) {
                add(menu, actions.getUngroup(), editable);
            } else if (actions.getGroup().isEnabled()) {
                add(menu, actions.getGroup(), editable);
            }
            separate(menu);
            add(menu, actions.getLineStyle(), editable);
            add(menu, actions.getLineColor(), editable);
            add(menu, actions.getFillColor(), editable);
            separate(menu);
            if (((Thingy) item).isRepeating()) {
                add(menu, actions.getStopRepeating(), editable);
            } else {
                add(menu, actions.getRepeat(), editable);
            }
        }
        separate(menu);
        if (item.getStudyLink() == null) {
            add(menu, actions.getStudyLink(), editable);
        } else {
            add(menu, actions.getFollowStudyLink(), true);
            add(menu, actions.getBreakStudyLink(), editable);
        }
        if (item instanceof MediaThingy) {
            separate(menu);
            add(menu, actions.getPlayClip(), true);
            add(menu, actions.getChooseClip(), editable);
        } else if (item instanceof ImageThingy) {
            separate(menu);
            add(menu, actions.getChangePicture(), editable);
        }
    }

    private static void separate(JPopupMenu menu) {
        if (menu.getComponentCount() > 0
                && !(menu.getComponent(menu.getComponentCount() - 1) instanceof JPopupMenu.Separator)) {
            menu.addSeparator();
        }
    }

    /**
     * Adds an entry for an action; an entry that would change what the user may not change is
     * disabled.
     */
    private static void add(JPopupMenu menu, Action action, boolean allowed) {
        JMenuItem item = WidgetManager.getMenuItem(action);
        if (!allowed) {
            item.setEnabled(false);
        }
        menu.add(item);
    }

    private static void add(JMenu menu, Action action, boolean allowed) {
        JMenuItem item = WidgetManager.getMenuItem(action);
        if (!allowed) {
            item.setEnabled(false);
        }
        menu.add(item);
    }

}
