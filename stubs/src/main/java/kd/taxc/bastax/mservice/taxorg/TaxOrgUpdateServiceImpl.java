// Replacement for the tax cloud's shared module (kd.taxc.bastax): the tax base app's micro-service TaxOrgUpdateService, on the store's bastax_taxorg records.
package kd.taxc.bastax.mservice.taxorg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaxOrgUpdateServiceImpl {

    /** Sets the licence status the tax cloud gives (B in force, C cancelled) on the tax orgs of the orgs. */
    public void updateLicenceStatus(List<Long> orgIds, String status) {
        DynamicObject[] taxOrgs = BusinessDataServiceHelper.load("bastax_taxorg", "id,org,licensestatus",
                new QFilter[]{new QFilter("org", "in", orgIds)});
        for (DynamicObject taxOrg : taxOrgs) {
            taxOrg.set("licensestatus", status);
        }
        SaveServiceHelper.save(taxOrgs);
    }
}
