// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): queries of the tax categories (bd_taxcategory, 税种).
package kd.taxc.bdtaxr.common.helper.bd.taxcategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxCategoryDataServiceHelper {

    /** The tax categories with these ids (all when null), by number; disabled ones (enable not "1") only when isIncludeDisable. */
    public static TaxResult<List<DynamicObject>> queryTaxCategoryByIds(List<Long> ids, boolean isIncludeDisable) {
        List<QFilter> filters = new ArrayList<>();
        if (ids != null) {
            filters.add(new QFilter("id", "in", ids));
        }
        if (!isIncludeDisable) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        DynamicObject[] categories = BusinessDataServiceHelper.load("bd_taxcategory", "id,number,name,enable,taxationsysid",
                filters.toArray(new QFilter[0]), "number");
        return TaxResult.success(new ArrayList<>(Arrays.asList(categories)));
    }
}
