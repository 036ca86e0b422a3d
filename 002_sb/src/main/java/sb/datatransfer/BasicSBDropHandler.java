/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.datatransfer;

import java.util.*;

public class BasicSBDropHandler extends java.awt.dnd.DropTargetAdapter {
    private static final String JOB = "book import and export (issue 6)";
    public BasicSBDropHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public void drop(java.awt.dnd.DropTargetDropEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
