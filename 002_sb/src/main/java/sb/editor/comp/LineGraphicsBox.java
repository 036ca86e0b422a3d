/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.editor.comp;

import java.util.*;

public class LineGraphicsBox extends sb.editor.comp.GraphicsBox {
    private static final String JOB = "showing a book (issue 8)";
    public LineGraphicsBox() {
        super(null, null);
        throw new UnsupportedOperationException(JOB);
    }
    public LineGraphicsBox(sb.ui.editor.Editor arg0, sb.model.GraphicsThingy arg1) {
        super(null, null);
        throw new UnsupportedOperationException(JOB);
    }
}
