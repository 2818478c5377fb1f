// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the orgs the current user has a permission item
// in; the stand-in keeps no permission items, so it is the user's orgs of kd.taxc.common.util.PermissionUtils.
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionUtils {

    public static HasPermOrgResult getAllPermOrgs(IFormView view, String permItemId) {
        return kd.taxc.common.util.PermissionUtils.getAllPermOrgs(view);
    }
}
