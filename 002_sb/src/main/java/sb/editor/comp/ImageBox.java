/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.editor.comp;

import java.util.*;

public class ImageBox extends sb.editor.comp.MultimediaComponentBox {
    private static final String JOB = "showing a book (issue 8)";
    public ImageBox() {
        super(null, null);
        throw new UnsupportedOperationException(JOB);
    }
    public ImageBox(sb.ui.editor.Editor arg0, sb.model.ImageThingy arg1) {
        super(null, null);
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isEmpty() {
        throw new UnsupportedOperationException(JOB);
    }
    public void dirty() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.ImageIcon getNormalIcon() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.ImageIcon getEmptyIcon() {
        throw new UnsupportedOperationException(JOB);
    }
}
