/*
 * Placeholder until its job, printing (issue 14), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.print;

import java.util.*;

public class PrintableImageBox extends sb.editor.comp.ImageBox {
    private static final String JOB = "printing (issue 14)";
    public PrintableImageBox(sb.ui.editor.Editor arg0, sb.model.ImageThingy arg1) {
        super(arg0, arg1);
        throw new UnsupportedOperationException(JOB);
    }
}
