// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): queries of the tax areas (税收辖区,
// bastax_taxarea: country, group = the tax area group a plan names).
package kd.taxc.bdtaxr.common.helper.bastax.taxarea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcAreaDataServiceHelper {

    /** The tax areas of a country (国家地区). */
    public static TaxResult<List<DynamicObject>> loadTaxcAreaByCountryId(Long countryId) {
        DynamicObject[] areas = BusinessDataServiceHelper.load("bastax_taxarea", "id,number,name,country,group",
                new QFilter[]{new QFilter("country", "=", countryId)});
        return TaxResult.success(new ArrayList<>(Arrays.asList(areas)));
    }
}
