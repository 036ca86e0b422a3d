/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.tabpane;

import java.util.*;

public class EditorTabPane extends javax.swing.JTabbedPane {
    private static final String JOB = "text editing (issue 11)";
    public EditorTabPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.tabpane.KeywordTabPane getKeywordPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.tabpane.WeblinkTabPane getWeblinkPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.outline.OutlineEditorTree getOutlineEditorTree(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
