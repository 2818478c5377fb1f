/*
 * Provides tax-year lookups that delegate to TaxcYearDao, plus a resolver that picks one tax year
 * per request. loadTaxcYearByPriority loads every tax year once. For each parameter map it reads
 * the org, taxation system and tax category ids, and stores the chosen year under key_taxyear.
 * filterByPriority tries four criteria combinations in a fixed order. findInOriginData returns the
 * first year, in load order, that satisfies a given combination.
 */
package kd.taxc.tctb.business.taxcyear;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/***
 * 纳税年度
 *
 */
public class TaxcYearBusiness {

    /**
     * 根据纳税年度id查询所有纳税年度数据
     *
     * @param taxyearIds
     * @return
     */
    public static DynamicObject[] loadTaxcYearByIds(List<Long> taxyearIds) {
        return TaxcYearDao.loadTaxcYearByIds(taxyearIds);
    }
    public static DynamicObject[] loadTaxcYearBytaxationsysId(Long taxationsysId) {
        return TaxcYearDao.loadByTaxationsysId(taxationsysId);
    }
    public static DynamicObject[] loadTaxcYearBytaxationsysId(Long taxationsysId, Long taxcategoryId) {
        return TaxcYearDao.loadByTaxationsysId(taxationsysId, taxcategoryId);
    }
    public static DynamicObject[] loadTaxcYearBytaxationsysId(Long taxationsysId, Long taxcategoryId, String applicationscope) {
        return TaxcYearDao.loadByTaxationsysId(taxationsysId, taxcategoryId, applicationscope);
    }
    public static DynamicObject[] loadTaxcYearByTaxationsysIdAndOrgId(List<Long> orgIds, Long taxationsysId) {
        return TaxcYearDao.loadByTaxationsysIdAndOrgIds(orgIds, taxationsysId);
    }

    public static DynamicObject[] loadTaxcYearByTaxationsysIdAndOrgId(List<Long> orgIds, List<Long> taxationsysIds) {
        return TaxcYearDao.loadByTaxationsysIdAndOrgIds(orgIds, taxationsysIds);
    }

    public static DynamicObject[] loadTaxcYearByTaxationsysIdAndOrgId(List<Long> orgIds, List<Long> taxationsysIds,
                                                                      List<Long> taxcategoryIds, String applicationscope) {
        return TaxcYearDao.loadByTaxationsysIdAndOrgIds(orgIds, taxationsysIds, taxcategoryIds, applicationscope);
    }


    public static List<Map<String, Object>> loadTaxcYearByPriority(List<Map<String, Object>> paramsList) {
        // All tax years are loaded in a single query and reused for every map, so the cost does
        // not grow with the number of requests.
        DynamicObject[] taxyearDyns = TaxcYearDao.loadAll();
        // 根据规则找到最合适的自己
        for (Map<String, Object> map : paramsList) {
            Long orgId = (Long) map.get("key_orgId");
            Long taxationsysId = (Long) map.get("key_taxationsysId");
            Long taxcategoryId = (Long) map.get("key_taxcategoryId");
            // 根据优先级来过滤
            DynamicObject targetTaxYear = filterByPriority(Arrays.asList(taxyearDyns), orgId, taxationsysId, taxcategoryId);
            map.put("key_taxyear", targetTaxYear);
        }
        return paramsList;
    }


    /**
     * 根据优先级来筛选
     *
     * <pre>
     * 找到最合适的自己
     * 1. 机构 + 税种 + 征收品目 + 适用范围=部分机构（查找）
     * 2. 税种 + 征收品目 + 适用范围=全部机构（查找）
     * 3. 机构 + 税种 + 适用范围=部分机构（查找）
     * 4. 税种 + 适用范围=全部机构（查找）
     * </pre>
     *
     * @param taxYearList
     * @param orgId
     * @param taxationsysId
     * @param taxcategoryId
     * @return
     */
    private static DynamicObject filterByPriority(List<DynamicObject> taxYearList, Long orgId, Long taxationsysId, Long taxcategoryId) {
        DynamicObject dyn = null;

        // Most specific case first: matching org, taxation system and category, with scope 2,
        // which requires an org entry.
        dyn = findInOriginData(taxYearList, orgId, taxationsysId, taxcategoryId, "2");
        if (dyn != null) {
            return dyn;
        }

        // Passing a null org is harmless here, because scope 1 records return before any org is
        // checked.
        dyn = findInOriginData(taxYearList, null, taxationsysId, taxcategoryId, "1");
        if (dyn != null) {
            return dyn;
        }

        // A null category becomes 0 in findInOriginData, so this step matches only years that have
        // no tax category set.
        dyn = findInOriginData(taxYearList, orgId, taxationsysId, null, "2");
        if (dyn != null) {
            return dyn;
        }

        // This is the broadest fallback, and its result may be null.
        dyn = findInOriginData(taxYearList, null, taxationsysId, null, "1");

        return dyn;
    }

    /**
     * 在原始数据里面查找
     *
     * @param taxYearList
     * @param orgId
     * @param taxationsysId
     * @param taxcategoryId
     * @param applicationscope
     * @return
     */
    private static DynamicObject findInOriginData(List<DynamicObject> taxYearList, Long orgId, Long taxationsysId, Long taxcategoryId, String applicationscope) {
        for (DynamicObject dyn : taxYearList) {
            // The year's taxation system is read from its group reference.
            Long itemTaxationsysId = dyn.getLong("group.id");
            // 税种应相等才行
            if (taxationsysId.compareTo(itemTaxationsysId) != 0) {
                continue;
            }
            // 征收品目应相等才行
            Long itemTaxcategoryId = dyn.getLong("taxcategory.id");
            // A missing category on either side is normalized to 0. For example, a null request
            // and a year without a category compare as 0 == 0 and match.
            if (itemTaxcategoryId == null) {
                itemTaxcategoryId = 0L;
            }
            if (taxcategoryId == null) {
                taxcategoryId = 0L;
            }
            if (itemTaxcategoryId.compareTo(taxcategoryId) != 0) {
                continue;
            }

            String itemApplicationscop = dyn.getString("applicationscope");
            // 范围应相等才行
            if (!itemApplicationscop.equals(applicationscope)) {
                continue;
            }

            // 按税种/征收品目来找
            if ("1".equals(itemApplicationscop)) {
                return dyn;
            }

            // 按机构来找
            DynamicObjectCollection orgs = dyn.getDynamicObjectCollection("orgentryentity");
            for (DynamicObject itemOrg : orgs) {
                Long itemOrgId = itemOrg.getLong("org.id");
                if (itemOrgId == null) {
                    itemOrgId = 0L;
                }
                if (orgId == null) {
                    orgId = 0L;
                }
                if (itemOrgId.compareTo(orgId) == 0) {
                    return dyn;
                }
            }
        }
        // Null means no year passed the filters, and filterByPriority then moves on to the next,
        // broader combination.
        return null;
    }
}
