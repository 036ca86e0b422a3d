/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.toolbar;

import java.util.*;

public class FormattingToolBar extends javax.swing.JToolBar {
    private static final String JOB = "text editing (issue 11)";
    public FormattingToolBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JToggleButton getHighlightButton() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JButton getFontColorButton() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setCharacterAttributes(javax.swing.text.MutableAttributeSet arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setParagraphAttributes(javax.swing.text.MutableAttributeSet arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setCharacterAttributes(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JComboBox getFontSizeCombo() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JComboBox getFontNameCombo() {
        throw new UnsupportedOperationException(JOB);
    }
    public void resetParagraphAttributes() {
        throw new UnsupportedOperationException(JOB);
    }
}
