/*
 * Placeholder until its job, options (issue 15), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.options;

import java.util.*;

public class ImportExportPrefsDialog extends javax.swing.JDialog {
    private static final String JOB = "options (issue 15)";
    public ImportExportPrefsDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportExportPrefsDialog(java.awt.Frame arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportExportPrefsDialog(java.awt.Dialog arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setMode(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void showFileChooser() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean validateData() {
        throw new UnsupportedOperationException(JOB);
    }
    public java.io.File getSelectedFile() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getModalResult() {
        throw new UnsupportedOperationException(JOB);
    }
    public List<sb.util.settings.Group> getGroups() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setGroups(List<sb.util.settings.Group> arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public enum DialogMode {
        ;
        public static Object /*type unconstrained*/ Export;
        public static Object /*type unconstrained*/ Import;
    }
}
