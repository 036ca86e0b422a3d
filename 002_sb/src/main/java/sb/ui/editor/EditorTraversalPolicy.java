/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class EditorTraversalPolicy extends java.awt.FocusTraversalPolicy {
    private static final String JOB = "the editor window (issue 9)";
    public EditorTraversalPolicy() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setReordering(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Component getDefaultComponent(java.awt.Container arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Component getLastComponent(java.awt.Container arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Component getFirstComponent(java.awt.Container arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Component getComponentBefore(java.awt.Container arg0, java.awt.Component arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Component getComponentAfter(java.awt.Container arg0, java.awt.Component arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
