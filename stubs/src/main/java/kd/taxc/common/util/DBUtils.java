// Replacement for the tax cloud's shared module (kd.taxc.common): SQL helpers over the host database.
package kd.taxc.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.HostDatabase;

/** Rows come back as maps of upper-case column label -> value (ids as Long, dates as Timestamp). */
public final class DBUtils {

    private static final String TAXC = "taxc";

    private DBUtils() {
    }

    public static List<Map<String, Object>> query(String sql) {
        return query(TAXC, sql, null);
    }

    public static List<Map<String, Object>> query(String sql, Object[] params) {
        return query(TAXC, sql, params);
    }

    public static List<Map<String, Object>> query(String route, String sql) {
        return query(route, sql, null);
    }

    private static List<Map<String, Object>> query(String route, String sql, Object[] params) {
        return DB.query(DBRoute.of(route), sql, params, HostDatabase::rows);
    }

    public static int execute(String sql) {
        return DB.execute(DBRoute.of(TAXC), sql, null);
    }

    public static int[] executeBatch(String sql, List<Object[]> paramsList) {
        return executeBatch(TAXC, sql, paramsList);
    }

    public static int[] executeBatch(String route, String sql, List<Object[]> paramsList) {
        return DB.executeBatch(DBRoute.of(route), sql, paramsList);
    }

    public static long getLongId(String tableName) {
        return DB.genLongId(tableName);
    }

    public static long[] getLongIds(String tableName, int count) {
        return DB.genLongIds(tableName, count);
    }
}
