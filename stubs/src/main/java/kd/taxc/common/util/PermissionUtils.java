// Replacement for the tax cloud's shared module (kd.taxc.common): the orgs the current user has permission in.
// The user's role assignments (perm_userrole: user, org, role) name the orgs; a user with no assignment at all
// is not restricted (all orgs), one whose assignments name no org has none.
package kd.taxc.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionUtils {

    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        QFilter user = new QFilter("user.id", "=", RequestContext.get().getCurrUserId());
        List<Long> orgs = new ArrayList<>();
        DynamicObjectCollection rows = QueryServiceHelper.query("perm_userrole", "org.id as org", new QFilter[]{user});
        for (DynamicObject row : rows) {
            if (row.getLong("org") != 0L && !orgs.contains(row.getLong("org"))) {
                orgs.add(row.getLong("org"));
            }
        }
        return new HasPermOrgResult(rows.isEmpty(), orgs);
    }
}
