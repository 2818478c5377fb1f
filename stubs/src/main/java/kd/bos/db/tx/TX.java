// Stand-in for the Kingdee Cosmic platform (host): opens database transactions.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    /** A new transaction of its own, committed when its handle closes unless marked for rollback. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
