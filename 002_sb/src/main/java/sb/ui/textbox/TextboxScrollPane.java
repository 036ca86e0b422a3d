/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.textbox;

import java.util.*;

public class TextboxScrollPane extends javax.swing.JScrollPane {
    private static final String JOB = "text editing (issue 11)";
    public TextboxScrollPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.textbox.Textbox getTextbox() {
        throw new UnsupportedOperationException(JOB);
    }
}
