/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class SelectionModel {
    private static final String JOB = "objects on the page (issue 10)";
    public SelectionModel() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setDisableEvents(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void deselectAll() {
        throw new UnsupportedOperationException(JOB);
    }
    public void select(sb.model.PageItem arg0, sb.model.Page arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void select(sb.editor.comp.PageItemComponent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.TextThingy get(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.PageItem get() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Page getPage() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isSelectionOnTabletop() {
        throw new UnsupportedOperationException(JOB);
    }
    public void select(sb.model.TextThingy arg0, sb.model.Page arg1, boolean arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public void deselectAllExcluding(sb.model.TextThingy arg0, sb.model.Page arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setSelectionInterval(int arg0, int arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
