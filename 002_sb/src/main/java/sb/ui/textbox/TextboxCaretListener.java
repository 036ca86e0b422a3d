/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.textbox;

import java.util.*;

public class TextboxCaretListener {
    private static final String JOB = "text editing (issue 11)";
    public TextboxCaretListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public static javax.swing.event.CaretListener getInstance(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
