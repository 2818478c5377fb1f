// Stand-in for the Kingdee Cosmic platform (host): an open database transaction.
package kd.bos.db.tx;

import kd.bos.db.HostDatabase;

/** While open, the host database statements of this thread run in this transaction. */
public class TXHandle implements AutoCloseable {

    private boolean rollback;
    private boolean closed;

    TXHandle() {
        HostDatabase.beginTransaction();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            HostDatabase.endTransaction(!rollback);
        }
    }
}
