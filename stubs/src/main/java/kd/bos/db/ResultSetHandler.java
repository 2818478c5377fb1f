// Stand-in for the Kingdee Cosmic platform (host): the callback that reads a query's JDBC result set.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet resultSet) throws Exception;
}
