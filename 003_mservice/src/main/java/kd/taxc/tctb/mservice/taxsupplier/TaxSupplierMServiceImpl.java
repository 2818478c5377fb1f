/*
 * Exposes two tax-supplier lookups as service calls that return result maps built by
 * ServiceResultUtils. Each method asks TaxSupplierBusiness for matching records, reduces them to
 * Long ids, and turns a KDBizException into a failure map that carries the error's code and
 * message.
 */
package kd.taxc.tctb.mservice.taxsupplier;

import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.utils.DyoToDtoUtils;
import kd.taxc.bdtaxr.common.utils.ServiceResultUtils;
import kd.taxc.tctb.business.supplier.TaxSupplierBusiness;
import kd.taxc.tctb.mservice.api.taxsupplier.TaxSupplierMService;

public class TaxSupplierMServiceImpl implements TaxSupplierMService {

    @Override
    public Map<String, Object> queryTaxSupplierBySupplierIds(List<Long> supplierIds) {
        List<Long> result = null;
        try {
            // Converts the returned records into a list of Long values, one per record.
            result = DyoToDtoUtils.dyoToLong(TaxSupplierBusiness.queryTaxSupplierBySupplierIds(supplierIds));
        } catch (KDBizException e){
            // The assignment above never completed, so the failure map carries a null result.
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }

        return ServiceResultUtils.returnResultHandler(result);
    }

    @Override
    public Map<String, Object> queryTaxSupplierBySupplierId(Long supplierId) {
        Long result = null;
        try {
            // Reads the "id" field of the single returned object as the result.
            result = DyoToDtoUtils.dyoToLong(TaxSupplierBusiness.queryTaxSupplierBySupplierId(supplierId),"id");
        } catch (KDBizException e){
            return ServiceResultUtils.returnResultHandler(Boolean.FALSE, e.getErrorCode().getCode(), e.getErrorCode().getMessage(), result);
        }

        return ServiceResultUtils.returnResultHandler(result);
    }


}
