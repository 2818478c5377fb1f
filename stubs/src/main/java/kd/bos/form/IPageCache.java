// Stand-in for the Kingdee Cosmic platform (host): the page cache of an open form (strings kept while it is open).
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
