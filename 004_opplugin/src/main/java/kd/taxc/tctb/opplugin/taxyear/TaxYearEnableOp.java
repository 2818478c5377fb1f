/*
 * Adds a uniqueness validator to the enable operation, with its stored-record lookup overridden.
 * Ids of the operated entities are loaded from the database in one batch and handed back keyed by
 * id.
 */
package kd.taxc.tctb.opplugin.taxyear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.taxc.tctb.business.taxcyear.TaxcYearBusiness;

/**
 * 应纳所属期设置-启用操作插件
 */
public class TaxYearEnableOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        // 唯一性校验，校验字段缺失时从数据库加载
    	TaxYearUniqueValidator validator = new TaxYearUniqueValidator() {
            @Override
            public Map<Long, DynamicObject> getTaxyearFromDb(final ExtendedDataEntity[] dataentitys) {
                List<Long> ids = new ArrayList<>(10);
                for (ExtendedDataEntity entity : dataentitys) {
                    Long id = entity.getDataEntity().getLong("id");
                    ids.add(id);
                }
                // One batch call for all ids rather than one query per entity.
                DynamicObject[] taxYears = TaxcYearBusiness.loadTaxcYearByIds(ids);
                Map<Long, DynamicObject> taxYearsById = new HashMap<>(8);
                for (DynamicObject item : taxYears) {
                    // Ids the load returns no record for are absent from the map, and a repeated
                    // id keeps the last record put.
                    taxYearsById.put(item.getLong("id"), item);
                }
                return taxYearsById;
            }
        };
        e.getValidators().add(validator);
    }

}
