package sb.ui.surface;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sb.biz.DrmManager;
import sb.editor.comp.BaseTextboxEditorPane;
import sb.ui.editor.Editor;
import sb.ui.textbox.Textbox;

/**
 * Brings the editor in line with its selection after the selection changed: the actions that
 * work on the selected objects are enabled for what is selected, the handles are painted, and
 * the listeners of other parts of the editor are told. It also selects a text box when the user
 * clicks into its text.
 */
public class SelectionProcessor {

    private final Editor editor;

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public SelectionProcessor(Editor editor) {
        this.editor = editor;
        if (!GraphicsEnvironment.isHeadless()) {
            final AWTEventListener pressListener = new AWTEventListener() {
                public void eventDispatched(AWTEvent e) {
                    if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getSource() instanceof Component) {
                        pressedIn((Component) e.getSource());
                    }
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(pressListener, AWTEvent.MOUSE_EVENT_MASK);
            // the listener goes with the editor's window
            editor.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener(pressListener);
                }
            });
        }
    }

    /**
     * @param listener told after each change of the selection (its source is the editor's
     *            SelectionModel)
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Enables the object actions for the selection, repaints the handles and tells the listeners.
     */
    public void processSelectionChange() {
        if (editor.getActionManager() != null) {
            editor.getActionManager().getObjectActions().refreshState();
        }
        for (SwingSurface surface : editor.getSurfaceManager().getSurfaces()) {
            if (surface.getRubberBandManager() != null) {
                surface.getRubberBandManager().repaint();
            }
        }
        ChangeEvent event = new ChangeEvent(editor.getSelectionModel());
        for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
            listener.stateChanged(event);
        }
    }

    /**
     * The mouse was pressed in the text of a text box of this editor: the box becomes the
     * selection, unless it is selected already.
     */
    private void pressedIn(Component pressed) {
        BaseTextboxEditorPane pane = (BaseTextboxEditorPane) SwingUtilities.getAncestorOfClass(
                BaseTextboxEditorPane.class, pressed);
        if (pane == null && pressed instanceof BaseTextboxEditorPane) {
            pane = (BaseTextboxEditorPane) pressed;
        }
        if (pane == null || pane.getTextbox() == null) {
            return;
        }
        Textbox textbox = pane.getTextbox();
        if (textbox.getEditor() != editor || textbox.getSurface() == null || textbox.getSurface().getPage() == null) {
            return;
        }
        SelectionModel selection = editor.getSelectionModel();
        if (selection.isSelected(textbox.getTextThingy())) {
            return;
        }
        selection.setDisableEvents(true);
        selection.deselectAll();
        selection.select(textbox.getTextThingy(), textbox.getSurface().getPage(),
                DrmManager.isEditable(textbox.getTextThingy()));
        selection.setDisableEvents(false);
    }
}
