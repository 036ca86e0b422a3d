/*
 * Placeholder until its job, outline view (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.outline;

import java.util.*;

public class OutlineEditorTreeModel extends javax.swing.tree.DefaultTreeModel {
    private static final String JOB = "outline view (issue 13)";
    public OutlineEditorTreeModel() {
        super(null);
        throw new UnsupportedOperationException(JOB);
    }
    public OutlineEditorTreeModel(sb.model.Booklet arg0, javax.swing.tree.DefaultMutableTreeNode arg1) {
        super(null);
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Booklet getBooklet() {
        throw new UnsupportedOperationException(JOB);
    }
    public void delete(sb.model.PageItem arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void add(sb.model.PageItem arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
