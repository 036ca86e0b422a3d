/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.textbox;

import java.util.*;

public class TextboxKeywordMouseListener {
    private static final String JOB = "text editing (issue 11)";
    public TextboxKeywordMouseListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public static java.awt.event.MouseListener getInstance(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
