// Stand-in for the Kingdee Cosmic platform (host): the org service.
package kd.bos.org.api;

import java.util.List;

import kd.bos.org.model.OrgParam;

public interface IOrgService {

    /** Adds the orgs without an id and updates the others; each param says whether it succeeded. */
    void addOrUpdate(List<OrgParam> params);
}
