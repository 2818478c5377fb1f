/*
 * Loads tax parameter records and parameter application bills through BusinessDataServiceHelper.
 * Each query builds QFilter conditions from its arguments and loads only the requested fields,
 * from either the parameter form or the apply form.
 */
package kd.taxc.tctb.business.param;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

public class ParamBusiness {

    private static final String FORM_ID = "tctb_taxparam";

    private static final String Apply_ID = "tctb_param_apply";


    public static DynamicObject[] queryParamById(List<Long> ids, String fields) {

        // An empty id list or an empty field list returns an empty array without running a query.
        if (EmptyCheckUtils.isEmpty(ids) || EmptyCheckUtils.isEmpty(fields)) {
            return new DynamicObject[0];
        }
        return BusinessDataServiceHelper.load(FORM_ID, fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public static DynamicObject[] queryNotAuditApplyByOrgId(List<Long> orgids, String fields) {
        if (EmptyCheckUtils.isEmpty(orgids) || EmptyCheckUtils.isEmpty(fields)) {
            return new DynamicObject[0];
        }
        // Only bills whose status is A or B are kept, which are the statuses this method treats as
        // not audited.
        List<String> notAudit = new ArrayList<>();
        notAudit.add("A");
        notAudit.add("B");
        QFilter orgFilter = new QFilter("org.id", "in", orgids);
        QFilter statusFilter = new QFilter("billstatus", "in", notAudit);

        return BusinessDataServiceHelper.load(Apply_ID, fields, new QFilter[]{orgFilter, statusFilter});
    }

    /**
     * Loads only the id of the single parameter record that matches the organization, the
     * application group and the parameter name. The arguments are not checked for empty values.
     */
    public static DynamicObject queryFid(long orgid, String appid, String paramName) {

        QFilter orgFilter = new QFilter("org.id", "=", orgid);
        QFilter appFilter = new QFilter("group.id", "=", appid);
        QFilter paramNameFilter = new QFilter("paramname", "=", paramName);

        return BusinessDataServiceHelper.loadSingle(FORM_ID, "id",

                new QFilter[]{orgFilter, appFilter, paramNameFilter});
    }
}
