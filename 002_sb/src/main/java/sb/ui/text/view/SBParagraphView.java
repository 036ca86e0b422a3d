/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.text.view;

import java.util.*;

public class SBParagraphView extends javax.swing.text.ParagraphView {
    private static final String JOB = "showing a book (issue 8)";
    public SBParagraphView() {
        super(null);
        throw new UnsupportedOperationException(JOB);
    }
    public SBParagraphView(javax.swing.text.Element arg0) {
        super(null);
        throw new UnsupportedOperationException(JOB);
    }
    public int y;
    public void setParagraphStart(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void resetChildrenSpan() {
        throw new UnsupportedOperationException(JOB);
    }
    public void layout(int arg0, int arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
