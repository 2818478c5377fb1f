// Stand-in for the Kingdee Cosmic platform (host): a forward-only set of rows from a query.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {

    /** A copy that can be read again from its first row. */
    DataSet copy();

    /** The rows for which the filter expression (a QFilter's text) holds. */
    DataSet filter(String expression);

    @Override
    void close();
}
