// Stand-in for the Kingdee Cosmic platform (host): a column of a list's common filter panel.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }
}
