// Stand-in for the host platform: an open transaction; the store writes at once, so it commits what was done.
package kd.bos.db.tx;

import kd.bos.logging.BizLog;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    /** Asks for a rollback; the in-memory store cannot undo its writes, so this is only logged. */
    public void markRollback() {
        rollback = true;
        BizLog.log("transaction marked for rollback: the writes already made stay in the store");
    }

    @Override
    public void close() {
        if (rollback) {
            BizLog.log("transaction closed after a rollback request");
        }
    }
}
