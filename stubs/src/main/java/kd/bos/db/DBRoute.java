// Stand-in for the Kingdee Cosmic platform (host): a database route (which database a statement goes to).
package kd.bos.db;

/** Every route leads to the one host database; the key is kept only to be read back. */
public class DBRoute {

    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
