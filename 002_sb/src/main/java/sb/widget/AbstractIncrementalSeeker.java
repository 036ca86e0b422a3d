/*
 * Shows a small search popup for a Swing component once this key listener is attached to it. A
 * letter or digit typed without Alt fills the popup's text field and opens it just above the
 * component, or above its scroll pane. Each later edit resizes the popup and calls find(), and
 * arrow keys in the field call navigate(). Enter, Escape, or focus moving to another window of
 * this application hides the popup. prepareSeeker must have run, through a non-null constructor
 * target, before any key arrives, because keyPressed uses window and text.
 */
package sb.widget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public abstract class AbstractIncrementalSeeker extends KeyAdapter {

    /**
     * These three stay null when the constructor receives a null target.
     */
    protected JComponent target;
    protected JDialog window;
    protected JTextField text;
    /**
     * One instance is both the document's edit listener and the field's key listener.
     */
    private InputTextHandler textHandler = new InputTextHandler();
    
    protected class InputTextHandler 
    implements UndoableEditListener, KeyListener {
        
        /**
         * setText in keyPressed also fires edits, so the first typed character already starts a
         * search.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            updateSize();
            find();
        }

        public void keyPressed(KeyEvent e) {
            // Only the four arrow keys are passed on, with their key code used as the direction.
            if (e.getKeyCode() == KeyEvent.VK_UP   || 
                e.getKeyCode() == KeyEvent.VK_LEFT || 
                e.getKeyCode() == KeyEvent.VK_DOWN || 
                e.getKeyCode() == KeyEvent.VK_RIGHT) {
                navigate(e.getKeyCode());
            }
        }

        public void keyTyped(KeyEvent e) {}
        public void keyReleased(KeyEvent e) {}
    }
    
    protected class CloseHandler extends AbstractAction implements WindowListener {
        
        public CloseHandler() {}

        public void actionPerformed(ActionEvent e) {
            hideSeeker();
        }
                
        public void windowActivated(WindowEvent e) {}
        public void windowClosed(WindowEvent e) {}
        public void windowClosing(WindowEvent e) {}
        
        public void windowDeactivated(WindowEvent e) {
            // getOppositeWindow is null when focus leaves for another application, so the popup
            // stays open in that case.
            if (e.getOppositeWindow() != null) {
                hideSeeker();
            }
        }
        
        public void windowDeiconified(WindowEvent e) {}
        public void windowIconified(WindowEvent e) {}
        public void windowOpened(WindowEvent e) {}
    }
    
    public AbstractIncrementalSeeker(final JComponent target) {
        if (null != target) {
            this.target = target;
            prepareSeeker(this.target);
        }
        
    }
    
    /**
     * Alt combinations and characters that are not letters or digits, such as Enter or function
     * keys, are ignored.
     */
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.isAltDown() || 
            !Character.isLetterOrDigit(keyEvent.getKeyChar())) {
            return;
        }
        // The text is replaced, not appended, so each keypress on the target starts a new query.
        text.setText(String.valueOf(keyEvent.getKeyChar()));        
        Point point;
        // Inside a viewport, the scroll pane two levels up gives the visible top edge rather than
        // the scrolled component's origin.
        if (target.getParent() instanceof JViewport) {
            point = target.getParent().getParent().getLocationOnScreen();
        } else {
            point = target.getLocationOnScreen();
        }        
        // Example: a component top at y=200 and a field height of 20 put the popup at y=180.
        window.setLocation(point.x, point.y - text.getPreferredSize().height);
        window.requestFocus();
        window.setVisible(true);
    }
    
    protected void prepareSeeker(final JComponent target) {
        final Window parent = SwingUtilities.getWindowAncestor(target);
        if (parent instanceof JFrame) {
            window = new JDialog((JFrame) parent);
        } else {
            window = new JDialog((Dialog) parent);
        }
        final CloseHandler handler = new CloseHandler();
        WidgetManager.localize(window);
        window.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        window.setUndecorated(true);
        window.addWindowListener(handler);
        
        final JPanel pane = (JPanel) window.getContentPane();
        pane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        pane.setBackground(UIManager.getColor("TextField.background"));
        pane.setLayout(new GridBagLayout());
        // Both actions map to the same handler, so Enter and Escape only hide the popup.
        pane.getActionMap().put("OK", handler);
        pane.getActionMap().put("Cancel", handler);
        
        // This map applies while the text field inside the pane has focus.
        final InputMap inputMap = pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OK");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        
        final JLabel lblSearch = WidgetManager.getTextLabel("sb.widget.AbstractIncrementalSeeker.SearchFor");        
        lblSearch.setOpaque(false);
        lblSearch.setFont(lblSearch.getFont().deriveFont(Font.BOLD));
        text = WidgetManager.getTextField("tfd.Default");        
        text.setBorder(null);
        text.getDocument().addUndoableEditListener(textHandler);
        text.addKeyListener(textHandler);
        // The label keeps its own width in column 0, and the field takes all extra width through
        // weightx 1.
        pane.add(lblSearch, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
        pane.add(text, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 4), 0, 0));
    }
    
    /**
     * Packs to the preferred size, then widens the field and window by 5 pixels each; a packed
     * width of 120 becomes 125.
     */
    protected void updateSize() {
        window.pack();
        Dimension s = text.getSize();
        text.setSize(s.width + 5, s.height);
        s = window.getSize();
        window.setSize(s.width + 5, s.height);
        window.validate();
    }
    
    protected void hideSeeker() {
        // The dialog is hidden, not disposed, so the next keypress reuses it.
        window.hide();
    }
    
    /**
     * Called after every edit; subclasses read the query from text.
     */
    protected abstract void find();
    protected abstract void navigate(int direction);
}
