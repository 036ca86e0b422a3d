/*
 * Placeholder until its job, options (issue 15), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.options;

import java.util.*;

public class OptionsDialog extends javax.swing.JDialog {
    private static final String JOB = "options (issue 15)";
    public OptionsDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.options.CustomizeStore getCustomizeStore() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getSelectedTab() {
        throw new UnsupportedOperationException(JOB);
    }
    public void init(boolean arg0, boolean arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setLocalization(Locale arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setSelectedTab(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public Map<? extends String,? extends String> getUserParams() {
        throw new UnsupportedOperationException(JOB);
    }
    public Map<? extends String,? extends String> getUpdateParams() {
        throw new UnsupportedOperationException(JOB);
    }
    public Map<? extends String,? extends String> getLanguageParams() {
        throw new UnsupportedOperationException(JOB);
    }
    public String getEducationalParams() {
        throw new UnsupportedOperationException(JOB);
    }
}
