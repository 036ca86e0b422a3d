package sb.ui.action;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Highlights a tool bar button and its drop-down arrow button together: the
 * mouse over either of them shows both as rolled over.
 */
public class ToolbarDoubleButtonHighlighterListener extends MouseAdapter {

    private final AbstractButton button;

    private final JButton arrowButton;

    public ToolbarDoubleButtonHighlighterListener(AbstractButton button, JButton arrowButton) {
        this.button = button;
        this.arrowButton = arrowButton;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        setRollover(true);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setRollover(false);
    }

    private void setRollover(boolean rollover) {
        if (button.isEnabled()) {
            button.getModel().setRollover(rollover);
        }
        if (arrowButton.isEnabled()) {
            arrowButton.getModel().setRollover(rollover);
        }
    }
}
