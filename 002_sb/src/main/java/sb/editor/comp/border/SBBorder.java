/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.editor.comp.border;

import java.util.*;

public class SBBorder extends javax.swing.border.AbstractBorder {
    private static final String JOB = "showing a book (issue 8)";
    public SBBorder() {
        throw new UnsupportedOperationException(JOB);
    }
    public SBBorder(sb.editor.comp.PageItemComponent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public SBBorder(sb.editor.comp.MultimediaComponentBox arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.editor.comp.PageItemComponent borderComponent;
    public java.awt.Color color;
    public java.awt.Rectangle getInnerRectangle() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isBorderPoint(java.awt.Point arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
