package sb.ui.action;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.SwingUtilities;

/**
 * Closes a drop-down dialog (a line style or colour picker under a tool bar field) when the user
 * turns to something else: when the dialog loses the focus to a component outside it, or its
 * window stops being the focused window.
 */
public class DialogFocusListener extends FocusAdapter implements WindowFocusListener {

    private final Window window;

    /**
     * @param window the dialog; the listener also listens to its window focus
     */
    public DialogFocusListener(Window window) {
        this.window = window;
        window.addWindowFocusListener(this);
    }

    @Override
    public void focusLost(FocusEvent e) {
        Component opposite = e.getOppositeComponent();
        if (opposite == null || !SwingUtilities.isDescendingFrom(opposite, window)) {
            window.setVisible(false);
        }
    }

    public void windowGainedFocus(WindowEvent e) {
    }

    public void windowLostFocus(WindowEvent e) {
        Window opposite = e.getOppositeWindow();
        if (opposite == null || opposite.getOwner() != window) {
            window.setVisible(false);
        }
    }
}
