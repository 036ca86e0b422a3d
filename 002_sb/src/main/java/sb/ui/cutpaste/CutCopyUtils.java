/*
 * Placeholder until its job, cut, copy and paste (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.cutpaste;

import java.util.*;

public class CutCopyUtils {
    private static final String JOB = "cut, copy and paste (issue 12)";
    public CutCopyUtils() {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean isTextSelected(sb.ui.editor.Editor arg0, sb.ui.textbox.Textbox arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean isTextSelected(sb.ui.editor.Editor arg0, sb.model.TextThingy arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
