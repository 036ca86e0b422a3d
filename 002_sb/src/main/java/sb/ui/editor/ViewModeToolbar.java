package sb.ui.editor;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import sb.biz.Permissions;
import sb.ui.action.FullScreenAction;
import sb.ui.action.PatternViewAction;
import sb.ui.action.ViewModeAction;
import sb.widget.WidgetManager;

/**
 * Tool bar choosing what the editor shows of the active book: the book, its
 * study guide, or both side by side; the book as spreads (layout view) or as
 * one column of pages (pattern view); and the full screen.
 */
public class ViewModeToolbar extends JToolBar {

    /**
     * What the table top shows.
     */
    public enum ViewMode {
        /** the book only */
        Book,
        /** the study guide only */
        StudyGuide,
        /** the study guide beside the book */
        Both
    }

    private final Editor editor;

    private final Map<ViewMode, ViewModeAction> actions = new EnumMap<ViewMode, ViewModeAction>(ViewMode.class);

    private final Map<ViewMode, JToggleButton> buttons = new EnumMap<ViewMode, JToggleButton>(ViewMode.class);

    private ViewMode viewMode = ViewMode.Book;

    /* the layout and the pattern view, and the full screen */

    private final PatternViewAction layoutViewAction;

    private final PatternViewAction patternViewAction;

    private final JToggleButton layoutViewButton;

    private final JToggleButton patternViewButton;

    private final FullScreenAction fullScreenAction;

    public ViewModeToolbar(Editor editor) {
        this.editor = editor;
        ButtonGroup group = new ButtonGroup();
        for (ViewMode mode : ViewMode.values()) {
            ViewModeAction action = new ViewModeAction(editor, mode);
            actions.put(mode, action);
            JToggleButton button = WidgetManager.getToolbarToggleButton(action);
            group.add(button);
            buttons.put(mode, button);
            add(button);
        }
        buttons.get(viewMode).setSelected(true);
        addSeparator();
        ButtonGroup views = new ButtonGroup();
        layoutViewAction = new PatternViewAction(editor, false);
        patternViewAction = new PatternViewAction(editor, true);
        layoutViewButton = WidgetManager.getToolbarToggleButton(layoutViewAction);
        patternViewButton = WidgetManager.getToolbarToggleButton(patternViewAction);
        views.add(layoutViewButton);
        views.add(patternViewButton);
        layoutViewButton.setSelected(true);
        add(layoutViewButton);
        add(patternViewButton);
        fullScreenAction = new FullScreenAction(editor, true);
        add(WidgetManager.getToolbarButton(fullScreenAction));
        setFloatable(false);
        setRollover(true);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Shows the given part of the active book and selects its button.
     *
     * @param mode
     *            a {@link ViewMode}
     */
    public void setViewMode(ViewMode mode) {
        viewMode = mode;
        buttons.get(viewMode).setSelected(true);
        editor.showViewMode(viewMode);
    }

    /**
     * @return the action that switches to the given mode
     */
    public ViewModeAction getAction(ViewMode mode) {
        return actions.get(mode);
    }

    /**
     * Enables the modes: the book is always there, the study guide only if
     * the book has one.
     *
     * @param bookOpen
     *            whether a book is shown
     * @param hasStudyGuide
     *            whether the shown book has a study guide
     */
    public void setModesEnabled(boolean bookOpen, boolean hasStudyGuide) {
        actions.get(ViewMode.Book).setEnabled(bookOpen);
        actions.get(ViewMode.StudyGuide).setEnabled(bookOpen && hasStudyGuide);
        actions.get(ViewMode.Both).setEnabled(bookOpen && hasStudyGuide);
        layoutViewAction.setEnabled(bookOpen);
        patternViewAction.setEnabled(bookOpen && Permissions.isPatternViewAllowed());
        fullScreenAction.setEnabled(bookOpen && sb.Selnovik.isFullScreenEnabled());
    }

    /**
     * Selects the button of the layout or of the pattern view.
     */
    public void setPatternView(boolean pattern) {
        (pattern ? patternViewButton : layoutViewButton).setSelected(true);
    }

    /**
     * @return the action that shows the pattern view (true) or the layout view (false)
     */
    public PatternViewAction getPatternViewAction(boolean pattern) {
        return pattern ? patternViewAction : layoutViewAction;
    }

    public FullScreenAction getFullScreenAction() {
        return fullScreenAction;
    }
}
