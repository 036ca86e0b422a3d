/*
 * Placeholder until its job, cut, copy and paste (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.datatransfer;

import java.util.*;

public class TransferManager {
    private static final String JOB = "cut, copy and paste (issue 12)";
    public TransferManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isDnDEnabled() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.TransferHandler getTextTransferHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.TransferHandler getSurfaceTransferHandler() {
        throw new UnsupportedOperationException(JOB);
    }
}
