package sb.ui.action;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import sb.biz.DrmManager;
import sb.editor.comp.IdeaComponent;
import sb.model.Idea;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.surface.SelectionModel;
import sb.ui.surface.Surface;
import sb.ui.surface.SwingSurface;
import sb.util.bundle.LocaleBundle;

/**
 * Mouse handling of the idea headings on a page: clicking selects an idea, a double click edits
 * its heading, the popup trigger shows the idea's menu. With a tool active (a study link being
 * made) the press goes to the surface's rubber band manager.
 */
public class IdeaMouseListener extends MouseAdapter {

    private final Editor editor;

    /**
     * @param editor the editor, null when ideas are only shown
     */
    public IdeaMouseListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (editor == null || !(e.getComponent() instanceof IdeaComponent)) {
            return;
        }
        IdeaComponent idea = (IdeaComponent) e.getComponent();
        Surface surface = idea.getSurface();
        if (surface == null || !surface.isInteractionEnabled() || !editor.isIdeasShown()) {
            return;
        }
        if (editor.getSurfaceManager().getActiveTool() != null && surface instanceof SwingSurface) {
            // the tool works on the idea as on any item
            ((SwingSurface) surface).getRubberBandManager().mousePressed(e);
            return;
        }
        ((Component) surface).requestFocusInWindow();
        SelectionModel selection = editor.getSelectionModel();
        if (!selection.isSelected(idea.getIdea())) {
            selection.setDisableEvents(true);
            selection.deselectAll();
            selection.select(idea);
            selection.setDisableEvents(false);
        }
        maybeShowPopup(e, idea);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (editor != null && e.getComponent() instanceof IdeaComponent && editor.isIdeasShown()
                && editor.getSurfaceManager().getActiveTool() == null) {
            maybeShowPopup(e, (IdeaComponent) e.getComponent());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (editor == null || !(e.getComponent() instanceof IdeaComponent) || !editor.isIdeasShown()) {
            return;
        }
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
            editTitle(editor, (IdeaComponent) e.getComponent());
        }
    }

    private void maybeShowPopup(MouseEvent e, IdeaComponent idea) {
        if (e.isPopupTrigger()) {
            JPopupMenu popup = editor.getPopupManager().getPopup(idea.getIdea(), isEditable(editor, idea.getIdea()),
                    false);
            if (popup != null) {
                popup.show(idea, e.getX(), e.getY());
            }
        }
    }

    private static boolean isEditable(Editor editor, Idea idea) {
        Selnovik book = idea.getBook();
        return book != null && editor.isEditable(book) && DrmManager.isEditable(idea);
    }

    /**
     * Asks for a new heading of an idea and gives it to the idea.
     */
    public static void editTitle(Editor editor, IdeaComponent component) {
        Idea idea = component.getIdea();
        if (!isEditable(editor, idea)) {
            return;
        }
        Object title = JOptionPane.showInputDialog(editor, LocaleBundle.getText("sb.ui.action.IdeaMouseListener.title"),
                LocaleBundle.getText("sb.ui.action.IdeaMouseListener"), JOptionPane.QUESTION_MESSAGE, null, null,
                idea.getName());
        if (title != null && title.toString().trim().length() > 0 && !title.toString().equals(idea.getName())) {
            editor.getPageItemsHandler().setIdeaTitle(idea, title.toString().trim());
        }
    }
}
