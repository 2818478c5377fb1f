// Stand-in for the Kingdee Cosmic platform (host): runs SQL on the host database and hands out ids.
package kd.bos.db;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.host.HostDataSet;

/** All routes share the one host database ({@link HostDatabase}). */
public final class DB {

    /** Ids are unique per run, across all tables, and as long as Cosmic's. */
    private static final AtomicLong NEXT_ID = new AtomicLong(2000000000000000000L);

    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return HostDatabase.query(sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return HostDatabase.query(sql, params, handler);
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return HostDatabase.query(sql.getSql(), sql.getParams(), handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new HostDataSet(HostDatabase.query(sql, null, HostDatabase::rows));
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return new HostDataSet(HostDatabase.query(sql.getSql(), sql.getParams(), HostDatabase::rows));
    }

    /** Runs one statement with ? parameters; gives the update count. */
    public static int execute(DBRoute route, String sql, Object[] params) {
        return HostDatabase.update(sql, params);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return HostDatabase.batch(sql, paramsList);
    }

    public static long genLongId(String tableName) {
        return NEXT_ID.incrementAndGet();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(tableName);
        }
        return ids;
    }

    public static String genStringId(String tableName) {
        return String.valueOf(genLongId(tableName));
    }
}
