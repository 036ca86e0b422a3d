/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class BookLabel extends javax.swing.JLabel {
    private static final String JOB = "library browser (issue 5)";
    public BookLabel() {
        throw new UnsupportedOperationException(JOB);
    }
    public BookLabel(sb.model.BookMetadata arg0, boolean arg1, boolean arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public static sb.ui.editor.BookLabel create(sb.model.BookMetadata arg0, sb.model.SelnovikUser arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.BookMetadata getBm() {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean isReadOnly(sb.model.BookMetadata arg0, sb.model.SelnovikUser arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isAvailable() {
        throw new UnsupportedOperationException(JOB);
    }
    public String getTitle() {
        throw new UnsupportedOperationException(JOB);
    }
}
