/*
 * Checks, before a tax-period setting is saved, that it does not clash with other settings of the
 * same taxation system and tax category. validate reads each entity's id, system, scope and
 * category through getByDataEntity, which falls back to taxyearFromDb when the entity lacks a
 * property. That map is filled from getTaxyearFromDb at the start of validate. For local scope
 * ("2") it reports each organization shared with another returned record, and for global scope
 * ("1") it reports every other returned record. Each conflict is added as a fatal error on the
 * entity.
 */
package kd.taxc.tctb.opplugin.taxyear;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.tctb.business.taxcyear.TaxcYearBusiness;

/**
 * 应纳所属期设置-唯一性校验插件
 */
public class TaxYearUniqueValidator extends AbstractValidator {
    private static final String SYFW_QJ = "1"; // 适用范围-全局
    private static final String SYFW_JB = "2"; // 适用范围-局部
    /**
     * Keyed by entity id. It is only added to and never cleared, so entries stay for later calls
     * on the same validator.
     */
    private Map<Long, DynamicObject> taxyearFromDb = new HashMap<>(8);


    /**
    * 可以增加一些提前辅助数据的新增加载
    *
    * @param dataentitys 待校验的数据
    * @return 按 id 索引的辅助数据
    */
    public Map<Long, DynamicObject> getTaxyearFromDb(final ExtendedDataEntity[] dataentitys) {
        // Returns nothing by default, so the fallback lookup in getByDataEntity finds nothing
        // unless a subclass overrides this method.
        return Collections.emptyMap();
    }

    @Override
    public void validate() {
        Map<Long, DynamicObject> helperData = this.getTaxyearFromDb(dataEntities);
        if (helperData != null) {
            taxyearFromDb.putAll(helperData);
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long billTaxyearId = (Long) this.getByDataEntity(dataEntity, "id");
            Long billTaxationsysId = (Long) this.getByDataEntity(dataEntity, "group.id");
            String billApplicationscope = (String) this.getByDataEntity(dataEntity, "applicationscope");
            Long billTaxcategoryId = (Long) this.getByDataEntity(dataEntity, "taxcategory.id");
            // A missing tax category is queried as 0 instead of null.
            if (billTaxcategoryId == null) {
            	billTaxcategoryId = 0L;
            }
            // 适用范围为局部：同一税制税种下同一组织只能被其他已启用的适用数据维护一次
            if (SYFW_JB.equalsIgnoreCase(billApplicationscope)) {
                DynamicObjectCollection billOrgCollection =
                    (DynamicObjectCollection) this.getByDataEntity(dataEntity, "orgentryentity");
                if (ObjectUtils.isEmpty(billOrgCollection)) {
                    this.addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("适用组织至少录入一行数据，请补充。", "TaxYearSaveOp_0", "taxc-tctb-opplugin"));
                } else {
                    // Collecting the IDs into a set makes the lookups constant-time, and duplicate
                    // organization rows collapse into one.
                    Set<Long> billOrgIds = new HashSet<>(8);
                    for (DynamicObject billOrg : billOrgCollection) {
                        billOrgIds.add(billOrg.getLong("org.id"));
                    }
                    DynamicObject[] result = TaxcYearBusiness.loadTaxcYearBytaxationsysId(billTaxationsysId, billTaxcategoryId,
                        billApplicationscope);
                    for (DynamicObject taxyearDyn : result) {
                        // The Long is unboxed here, so this compares numeric values, not
                        // references.
                        if (billTaxyearId != taxyearDyn.getLong("id")) { // 不与自身比较
                            String taxyearNumber = taxyearDyn.getString("number");
                            DynamicObjectCollection orgDyns = taxyearDyn.getDynamicObjectCollection("orgentryentity");
                            for (DynamicObject orgDyn : orgDyns) {
                                Long orgId = orgDyn.getLong("org.id");
                                String orgName = orgDyn.getString("org.name");
                                String orgNumber = orgDyn.getString("org.number");
                                // One error is added for each shared organization in each other
                                // record, so one save can show several messages.
                                if (billOrgIds.contains(orgId)) {
                                    this.addFatalErrorMessage(dataEntity,
                                        String.format(ResManager.loadKDString("与同一税制税种下另一已启用的局部适用数据：%1$s的适用组织范围存在交集：%2$s：%3$s。",
                                            "TaxYearSaveOp_1", "taxc-tctb-opplugin"),
                                            taxyearNumber, orgNumber, orgName));
                                }
                            }
                        }
                    }
                }
            } else if (SYFW_QJ.equalsIgnoreCase(billApplicationscope)) { // 适用范围为全局：同一税制税种不能维护多条适用数据
                DynamicObject[] result = TaxcYearBusiness.loadTaxcYearBytaxationsysId(billTaxationsysId, billTaxcategoryId,
                    billApplicationscope);
                for (DynamicObject taxyearDyn : result) {
                    // Any other record returned for the same system, category and global scope
                    // blocks the save.
                    if (billTaxyearId != taxyearDyn.getLong("id")) { // 不与自身比较
                        String taxyearNumber = taxyearDyn.getString("number");
                        this.addFatalErrorMessage(dataEntity,
                            String.format(ResManager.loadKDString("同一税制税种下已启用全局适用共享的数据：%1$s。", "TaxYearSaveOp_2",
                                "taxc-tctb-opplugin"),
                                taxyearNumber));
                    }
                }
            }
        }
    }

    private Object getByDataEntity(final ExtendedDataEntity dataentity, final String key) {
        String realKey = key;
        // For "group.id", the split gives realKey "group". The existence check uses only that
        // first segment, but the full dotted path is still used for get.
        String[] keys = key.split("\\.");
        if (keys.length > 1) {
            realKey = keys[0];
        }
        if (dataentity.getDataEntity().containsProperty(realKey)) {
            return dataentity.getDataEntity().get(key);
        } else {
            // When the entity has no such property, the value is looked up on the stored record
            // with the same id. It is null if no record is stored.
            Long id = dataentity.getDataEntity().getLong("id");
            DynamicObject taxyear = taxyearFromDb.get(id);
            if (taxyear != null) {
                return taxyear.get(key);
            }
        }
        return null;
    }
}
