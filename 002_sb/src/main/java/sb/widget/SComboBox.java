/*
 * Combo box that completes the typed text from its items. A key listener added in setEditor calls
 * handleEditorChange on each key release. That method takes the text before the caret, finds the
 * first item starting with it (ignoring case) and selects it. setSelectedIndex then fills the
 * editor with that item and selects the completed tail.
 */
package sb.widget;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class SComboBox extends JComboBox {

    /**
     * Caret position from the last typed key, reused by setSelectedIndex to keep the typed prefix
     * unselected.
     */
    protected int caretPos;
    public JTextField tf;
    protected EditorHandler editorHandler = new EditorHandler();

    public SComboBox() {
        super();
    }
    
    public SComboBox(Object[] arr) {
        super(arr);
    }

    public void setSelectedIndex(int ind) {
        super.setSelectedIndex(ind);
        if (getItemAt(ind)==null) return;
        if (tf == null) return;
        tf.setText(getItemAt(ind).toString());
        tf.setSelectionStart(tf.getText().length());
        // The mark stays at the text end and the caret moves back to caretPos, selecting the
        // completed part: typing "ap" with items Apple and Apricot shows Apple with "ple"
        // selected.
        if (caretPos>0) {
            if (caretPos <= tf.getText().length())
                tf.moveCaretPosition(caretPos);
        }
    }

    public void setEditor(ComboBoxEditor anEditor) {
        super.setEditor(anEditor);
        if (anEditor != null && anEditor.getEditorComponent() instanceof JTextField) {
            tf = (JTextField) anEditor.getEditorComponent();
            tf.addKeyListener(editorHandler);
        }
    }

    protected void handleEditorChange(KeyEvent ev) {
        if (ev.getSource() instanceof JTextField) {
            char key = ev.getKeyChar();
            // Only letters, digits and spaces trigger completion, so Backspace or arrow keys leave
            // the text as typed.
            if (!Character.isLetterOrDigit(key) && !Character.isSpaceChar(key)) return;
            JTextField editor = (JTextField) ev.getSource();
            caretPos = editor.getCaretPosition();
            String text;
            try {
                text = editor.getText(0, caretPos).toLowerCase();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            int n = getItemCount();
            for (int i = 0; i < n; i ++) {
                // Items are cast to String, so each item must be a String; an index of 0 means a
                // prefix match.
                int ind = ((String)getItemAt(i)).toLowerCase().indexOf(text);
                if (ind == 0) {
                    setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    protected class EditorHandler extends KeyAdapter {
        public void keyReleased(KeyEvent ev) {
            handleEditorChange(ev);
        }
    }
}
