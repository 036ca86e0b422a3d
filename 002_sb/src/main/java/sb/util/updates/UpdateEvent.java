/*
 * Placeholder until its job, software updates (issue 16), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util.updates;

import java.util.*;

public class UpdateEvent extends java.util.EventObject {
    private static final String JOB = "software updates (issue 16)";
    public UpdateEvent() {
        super("");
        throw new UnsupportedOperationException(JOB);
    }
    public UpdateEvent(sb.util.updates.UpdateSoftwareThread arg0, sb.util.updates.UpdateEvent.EventType arg1, Object arg2) {
        super("");
        throw new UnsupportedOperationException(JOB);
    }
    public Object getValue() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.updates.UpdateEvent.EventType getType() {
        throw new UnsupportedOperationException(JOB);
    }
    public enum EventType {
        CONFIRM, ERROR, STATUS, COMPLETED, UP_TO_DATE, NO_SERVER, FILE, TRANSFER, CANCELED;
    }
}
