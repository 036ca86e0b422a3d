/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class SortTreeModel extends javax.swing.tree.DefaultTreeModel {
    private static final String JOB = "library browser (issue 5)";
    public SortTreeModel() {
        super(null);
        throw new UnsupportedOperationException(JOB);
    }
    public SortTreeModel(javax.swing.tree.DefaultMutableTreeNode arg0, sb.biz.genealogy.GenealogyUtil.GenComparator arg1) {
        super(null);
        throw new UnsupportedOperationException(JOB);
    }
}
