/*
 * Before imported relation bills are saved, checks the tax category numbers in each bill's entry
 * rows against the tax category map and replaces them with ids. An entry's taxcategory cell may
 * hold several comma-separated numbers. All non-blank numbers across a bill's entries are gathered
 * first, and if any is unknown the bill is logged as failed and dropped from the batch. Only bills
 * whose numbers all resolve get their cells rewritten to comma-joined category ids before the base
 * class saves the remaining list.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.orgmap.OrgMapRelationBusiness;

import org.apache.commons.lang3.ObjectUtils;

/**
* @Description 组织映射字典-导入插件
 */
public class OrgMapRelationImportOp extends BatchImportPlugin {

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // Loaded once for the whole batch. The lookups below use the imported numbers as keys.
        Map<String, DynamicObject> taxCategoryMap = OrgMapRelationBusiness.getTaxCategoryMap("number",false);
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            // The bill's start index is the row reference written to the failure log.
            int index = data.getStartIndex();
            JSONObject billJson = data.getData();
            JSONArray busObjectJSONArray = billJson.getJSONArray("entryentity");
            if (busObjectJSONArray instanceof JSONArray) {
                Set<String> taxcategoryNumberSet = new HashSet<>();
                busObjectJSONArray.stream().forEach(busObject -> {
                    if (busObject instanceof JSONObject) {
                        JSONObject busJson = (JSONObject) busObject;
                        String taxcategoryNumber = busJson.getString("taxcategory");
                        if (StringUtil.isNotBlank(taxcategoryNumber)) {
                            // Example: "A,,B" splits into A, an empty piece and B. The blank piece
                            // is skipped, leaving A and B in the set.
                            String[] taxcategoryNumbers = taxcategoryNumber.split(",");
                            Arrays.stream(taxcategoryNumbers).forEach(number -> {
                                if (StringUtil.isNotBlank(number)) {
                                    taxcategoryNumberSet.add(number);
                                }
                            });
                        }
                    }
                });
                Set<String> taxcategorySet = taxcategoryNumberSet.stream().filter(o -> taxCategoryMap.containsKey(o)).collect(Collectors.toSet());
                // 判断导入的税种是否都存在且已启用，如果不存在，则提示数据导入失败,不执行导入操作
                if (taxcategoryNumberSet.size() > taxcategorySet.size()) {
                    // 获取这些不存在的税种编码
                    taxcategoryNumberSet.removeIf(o -> taxcategorySet.contains(o));
                    String missingNumbers = StringUtil.join(taxcategoryNumberSet, ",");
                    logger.log(index,
                            String.format(ResManager.loadKDString("该税种不存在或未启用：%s", "OrgMapRelationImportOp_0",
                                    "taxc-tctb-opplugin"), missingNumbers)).fail();
                    if (ObjectUtils.isNotEmpty(billdatas)) {
                        // Removing through the iterator drops the failed bill from the list handed
                        // to the base save without a concurrent modification error.
                        it.remove();
                    }
                    continue;
                }
                // This second pass is reached only when every number resolved, so the map lookup
                // below finds a row for each non-blank number.
                busObjectJSONArray.stream().forEach(busObject -> {
                    if (busObject instanceof JSONObject) {
                        JSONObject busJson = (JSONObject) busObject;
                        String taxcategoryNumber = busJson.getString("taxcategory");
                        if (StringUtil.isNotBlank(taxcategoryNumber)) {
                            String[] taxcategoryNumbers = taxcategoryNumber.split(",");
                            Set<String> taxcategoryIds = Arrays.stream(taxcategoryNumbers).filter(o -> StringUtil.isNotBlank(o)).map(o -> {
                                DynamicObject taxCategory = taxCategoryMap.get(o);
                                return String.valueOf(taxCategory.getLong("id"));
                            }).collect(Collectors.toSet());
                            // Example: "A,B" with ids 11 and 12 becomes "11,12" or "12,11",
                            // because the ids pass through a HashSet with no fixed order. A number
                            // repeated in one cell collapses to a single id.
                            busJson.put("taxcategory", StringUtil.join(taxcategoryIds, ","));
                        }
                    }
                });
            }
        }
        super.beforeSave(billdatas,logger);
    }

    /**
     * Always returns true, so this import always runs as a forced batch.
     */
    protected boolean isForceBatch()
    {
        return true;
    }
}
