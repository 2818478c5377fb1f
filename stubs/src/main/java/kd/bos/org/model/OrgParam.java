// Stand-in for the Kingdee Cosmic platform (host): one org to add or update through the org service, and how it went.
package kd.bos.org.model;

import java.util.HashMap;
import java.util.Map;

public class OrgParam {

    private long id;
    private Map<String, Object> propertyMap = new HashMap<>();
    private boolean success;
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
