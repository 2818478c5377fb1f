// Stand-in for the Kingdee Cosmic platform (host): the host database, one in-memory H2 database in PostgreSQL mode.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.host.HostResources;

/**
 * Opens the database on first use and runs every {@code metadata/*.sql} resource of the class path
 * (each module ships the tables its SQL names).
 * Statements run here after {@link #translate(String)} turns Cosmic's SQL dialect into H2's.
 */
public final class HostDatabase {

    public static final String JDBC_URL =
            "jdbc:h2:mem:cosmic;MODE=PostgreSQL;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=TRUE";

    private static final Pattern TOP =
            Pattern.compile("^SELECT\\s+TOP\\s+(\\d+)(?:\\s*,\\s*(\\d+))?\\s+", Pattern.CASE_INSENSITIVE);

    private static Connection shared;
    private static final ThreadLocal<Deque<Connection>> TRANSACTIONS = ThreadLocal.withInitial(ArrayDeque::new);

    private HostDatabase() {
    }

    /** The connection to use now: the innermost open transaction's, else the shared auto-commit one. Do not close it. */
    public static Connection connection() {
        Deque<Connection> open = TRANSACTIONS.get();
        return open.isEmpty() ? shared() : open.peek();
    }

    /**
     * Runs one statement as typed (for the host runner): the rows of a query, as column label -> value
     * in column order, or the update count (Integer) of any other statement.
     */
    public static Object run(String sql) {
        try (Statement st = connection().createStatement()) {
            if (st.execute(translate(sql))) {
                try (ResultSet rs = st.getResultSet()) {
                    return rows(rs);
                }
            }
            return st.getUpdateCount();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** Runs a query with ? parameters and hands its result set to the handler. */
    public static <T> T query(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw failure(sql, e);
        }
    }

    public static int update(String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    public static int[] batch(String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = connection().prepareStatement(translate(sql))) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** Reads all rows: upper-case column label -> value, in column order. */
    public static List<Map<String, Object>> rows(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<Map<String, Object>> rows = new ArrayList<>();
        while (rs.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Cosmic's SQL dialect to H2: trailing ';' dropped, "SELECT TOP n[,m] ..." to "SELECT ... LIMIT n [OFFSET m]". */
    public static String translate(String sql) {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        Matcher m = TOP.matcher(s);
        if (m.find()) {
            s = "SELECT " + s.substring(m.end()) + " LIMIT " + m.group(1);
            if (m.group(2) != null && Long.parseLong(m.group(2)) > 0) {
                s += " OFFSET " + m.group(2);
            }
        }
        return s;
    }

    /** Starts a transaction on a connection of its own; statements on this thread use it until it ends. */
    public static Connection beginTransaction() {
        shared();
        try {
            Connection c = DriverManager.getConnection(JDBC_URL, "sa", "");
            c.setAutoCommit(false);
            TRANSACTIONS.get().push(c);
            return c;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open a transaction on the host database", e);
        }
    }

    /** Commits or rolls back the innermost transaction and closes its connection. */
    public static void endTransaction(boolean commit) {
        Connection c = TRANSACTIONS.get().pop();
        try {
            if (commit) {
                c.commit();
            } else {
                c.rollback();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot end a transaction on the host database", e);
        } finally {
            try {
                c.close();
            } catch (SQLException ignored) {
                // the connection is gone either way
            }
        }
    }

    /** Drops every table and data row and creates the tables again from the DDL resources. */
    public static synchronized void reset() {
        run("DROP ALL OBJECTS");
        createTables(shared());
    }

    private static synchronized Connection shared() {
        if (shared == null) {
            try {
                shared = DriverManager.getConnection(JDBC_URL, "sa", "");
            } catch (SQLException e) {
                throw new IllegalStateException("cannot open the host database " + JDBC_URL, e);
            }
            createTables(shared);
        }
        return shared;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(translate(sql));
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof java.util.Date && !(p instanceof java.sql.Date || p instanceof java.sql.Time
                    || p instanceof Timestamp)) {
                p = new Timestamp(((java.util.Date) p).getTime());
            } else if (p instanceof Character) {
                p = p.toString();
            }
            ps.setObject(i + 1, p);
        }
    }

    private static RuntimeException failure(String sql, Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new IllegalStateException("SQL failed: " + sql.trim() + " : " + e.getMessage(), e);
    }

    // ---- start-up: the DDL resources metadata/*.sql of the class path ----

    private static void createTables(Connection c) {
        for (String script : HostResources.texts("metadata", ".sql")) {
            for (String statement : split(script)) {
                try (Statement st = c.createStatement()) {
                    st.execute(statement);
                } catch (SQLException e) {
                    throw new IllegalStateException("DDL failed: " + statement, e);
                }
            }
        }
    }

    /** Statements separated by ';' outside quotes, "--" comments dropped. */
    static List<String> split(String script) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < script.length(); i++) {
            char ch = script.charAt(i);
            if (!quoted && ch == '-' && i + 1 < script.length() && script.charAt(i + 1) == '-') {
                while (i < script.length() && script.charAt(i) != '\n') {
                    i++;
                }
                current.append('\n');
                continue;
            }
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (!quoted && ch == ';') {
                addStatement(statements, current);
            } else {
                current.append(ch);
            }
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String s = current.toString().trim();
        if (!s.isEmpty()) {
            statements.add(s);
        }
        current.setLength(0);
    }
}
