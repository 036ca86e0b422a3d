/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.textbox;

import java.util.*;

public class Textbox extends sb.editor.comp.ThingyComponentImpl {
    private static final String JOB = "text editing (issue 11)";
    public Textbox() {
        super(null, null);
        throw new UnsupportedOperationException(JOB);
    }
    public Textbox(sb.ui.editor.Editor arg0, sb.model.TextThingy arg1, boolean arg2) {
        super(null, null);
        throw new UnsupportedOperationException(JOB);
    }
    public static javax.swing.text.AttributeSet defaultFontAttrs;
    public static java.awt.event.ComponentListener scrollMarksListener;
    public void saveTextToThingy() {
        throw new UnsupportedOperationException(JOB);
    }
    public void refreshText() {
        throw new UnsupportedOperationException(JOB);
    }
    public int checkMousePressForScrollMark(java.awt.Point arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.TextThingy getTextThingy() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.textbox.TextboxEditorPane getTextPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean hasNextLink() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isEditable() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.text.view.Chain getChain() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setOrder(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setChain(sb.ui.text.view.Chain arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setActive(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.Editor getEditor() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getCaretPosition() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isActive() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setChain(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JScrollPane getScroll() {
        throw new UnsupportedOperationException(JOB);
    }
    public void unlink(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getSelectedText() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.SBDocument getDocument() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.SBEditorKit getEditorKit() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getSelectionStart() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getSelectionEnd() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getBorderThickness() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isRepeating() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setSelectionStart(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setSelectionEnd(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void scrollForMousePress(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setText(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void processPageNumber() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setLineStyle(sb.model.LineStyle arg0, boolean arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
