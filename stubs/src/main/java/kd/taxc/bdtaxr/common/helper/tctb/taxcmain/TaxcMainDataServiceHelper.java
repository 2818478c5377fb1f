// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): queries of the taxpayers' main information
// (纳税主体信息, tctb_tax_main, its org in orgid).
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    /** The full tax main records of these orgs. */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIds(List<Long> orgIds) {
        DynamicObject[] mains = BusinessDataServiceHelper.load("tctb_tax_main", "id,orgid,taxorg",
                new QFilter[]{new QFilter("orgid", "in", orgIds == null ? new ArrayList<Long>() : orgIds)});
        return TaxResult.success(new ArrayList<>(Arrays.asList(mains)));
    }
}
