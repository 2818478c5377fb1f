/*
 * Service contract for tax supplier queries by a list of supplier ids or by a single id.
 */
package kd.taxc.tctb.mservice.api.taxsupplier;

import java.util.List;
import java.util.Map;

/**
 * 税收协定（供应商）微服务
 */
public interface TaxSupplierMService {

    Map<String, Object> queryTaxSupplierBySupplierIds(List<Long> supplierIds);

    Map<String, Object> queryTaxSupplierBySupplierId(Long supplierId);
}
