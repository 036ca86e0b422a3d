/*
 * Placeholder until its job, printing (issue 14), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.print;

import java.util.*;

public class PrintableTextbox extends sb.ui.textbox.Textbox {
    private static final String JOB = "printing (issue 14)";
    public PrintableTextbox(sb.ui.editor.Editor arg0, sb.model.TextThingy arg1) {
        super(arg0, arg1, false);
        throw new UnsupportedOperationException(JOB);
    }
    public void setChain(sb.ui.text.view.PrintableChain arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
