package sb.ui.editor;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import sb.ui.action.AutofillAction;
import sb.ui.action.AutoreplaceQuoteListener;
import sb.ui.action.FindReplaceAction;
import sb.ui.action.InsertPageNumberAction;
import sb.ui.action.LinkTextboxAction;
import sb.ui.action.MarkTextItemAction;
import sb.ui.action.SBAction;
import sb.ui.action.UnlinkTextboxAction;
import sb.ui.textbox.TextboxMenus;
import sb.util.LocaleManager;
import sb.widget.AbstractButtonLocalizer;
import sb.widget.WidgetManager;

/**
 * The editor's Text menu: find and replace, marking keywords and weblinks, page number fields,
 * linking text boxes and letting their text flow into new boxes, and the choices for typing
 * (typographic quotes) and for the tool tips of keywords and weblinks. It also gives the context
 * menus of the text boxes their entries for the text ({@link TextboxMenus}).
 */
public class TextMenu extends JMenu {

    private final Editor editor;

    private final SBAction findReplace;

    private final SBAction[] textboxActions;

    private final JCheckBoxMenuItem chbQuotes;

    public TextMenu(final Editor editor) {
        this.editor = editor;
        // as the editor's other menus are made (WidgetManager.getMenu)
        setFont(new Font("SansSerif", Font.PLAIN, 11));
        AbstractButtonLocalizer.localizeText(this, LocaleManager.getLocale(), "sb.ui.editor.TextMenu");
        setFocusable(false);

        findReplace = new FindReplaceAction(editor);
        add(WidgetManager.getMenuItem(findReplace));
        addSeparator();
        textboxActions = new SBAction[] { new MarkTextItemAction(editor, true, true),
            new MarkTextItemAction(editor, false, true), new MarkTextItemAction(editor, true, false),
            new MarkTextItemAction(editor, false, false), new InsertPageNumberAction(editor),
            new LinkTextboxAction(editor), new UnlinkTextboxAction(editor), new AutofillAction(editor) };
        for (int i = 0; i < textboxActions.length; i++) {
            if (i == 4 || i == 5) {
                addSeparator();
            }
            add(WidgetManager.getMenuItem(textboxActions[i]));
        }
        addSeparator();

        chbQuotes = WidgetManager.getCheckBoxMenuItem("sb.ui.editor.TextMenu.quotes");
        chbQuotes.addItemListener(new AutoreplaceQuoteListener());
        add(chbQuotes);
        final JCheckBoxMenuItem chbKeywordTips =
            WidgetManager.getCheckBoxMenuItem("sb.ui.editor.TextMenu.keywordTips");
        chbKeywordTips.setSelected(editor.isViewKeyword());
        chbKeywordTips.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                editor.setViewKeyword(chbKeywordTips.isSelected());
            }
        });
        add(chbKeywordTips);
        final JCheckBoxMenuItem chbWeblinkTips =
            WidgetManager.getCheckBoxMenuItem("sb.ui.editor.TextMenu.weblinkTips");
        chbWeblinkTips.setSelected(editor.isViewWeblink());
        chbWeblinkTips.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                editor.setViewWeblink(chbWeblinkTips.isSelected());
            }
        });
        add(chbWeblinkTips);

        // the same entries for the text in the context menus of the text boxes
        editor.getPopupManager().addTextMenuContributor(new TextboxMenus(editor));

        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                refresh();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /**
     * Enables the items for the state of the editor: a book open, a book the user may change.
     */
    private void refresh() {
        boolean open = editor.getActiveBook() != null;
        boolean editable = open && editor.isEditable(editor.getActiveBook());
        findReplace.setEnabled(open);
        for (SBAction action : textboxActions) {
            action.setEnabled(editable);
        }
        chbQuotes.setSelected(AutoreplaceQuoteListener.isAutoreplace());
    }
}
