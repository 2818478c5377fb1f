/*
 * Fills in missing tax parameter records for the given organizations by copying records that
 * already exist. It loads every parameter once and keeps the first record for each group id and
 * parameter key as a template. For each organization it then loads that organization's own records
 * and copies every template whose key the organization lacks, setting the organization on the
 * copy. All copies from all organizations are collected and saved in a single call, inside a
 * class-wide lock.
 */
package kd.taxc.tctb.formplugin.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 税务参数列表插件
 */
public class TaxParamListPlugin extends AbstractListPlugin {

    private static final String TCTB_TAXPARAM = "tctb_taxparam";
    /**
     * FIELDS is used both as the field list for loading and as the list of fields copied onto new
     * records, so any field added here is also copied.
     */
    private static final String FIELDS = "org,group,paramkey,paramname,pagekey,avalibleval,ismultiple,paramvalue,mulvalue";

    /**
     * 加锁补齐组织的税务参数：已维护的参数（按应用、参数标识）中组织还没有的，按已有参数复制一份给该组织
     */
    public void lockDrainData(List<Long> orgIds) {
        // The class object is used as the lock, so calls within one JVM run one at a time: a
        // second call loads only after the first has saved its copies.
        synchronized (TaxParamListPlugin.class) {
            Map<String, DynamicObject> params = new LinkedHashMap<>();
            for (DynamicObject param : BusinessDataServiceHelper.load(TCTB_TAXPARAM, FIELDS, null)) {
                // putIfAbsent keeps the first record loaded for each key. If org A and org B both
                // hold key "g1|rate", only the one loaded first becomes the template. The
                // LinkedHashMap keeps load order, so copies are built in that order.
                params.putIfAbsent(param.getString("group.id") + "|" + param.getString("paramkey"), param);
            }
            List<DynamicObject> added = new ArrayList<>();
            for (Long orgId : orgIds) {
                QFilter orgFilter = new QFilter("org.id", "=", orgId);
                List<String> owned = new ArrayList<>();
                for (DynamicObject param : BusinessDataServiceHelper.load(TCTB_TAXPARAM, FIELDS, new QFilter[]{orgFilter})) {
                    owned.add(param.getString("group.id") + "|" + param.getString("paramkey"));
                }
                params.forEach((key, param) -> {
                    if (!owned.contains(key)) {
                        DynamicObject copy = BusinessDataServiceHelper.newDynamicObject(TCTB_TAXPARAM);
                        for (String field : FIELDS.split(",")) {
                            copy.set(field, param.get(field));
                        }
                        // The template's org was copied by the loop above, so it is overwritten
                        // here with the target organization.
                        copy.set("org", orgId);
                        added.add(copy);
                    }
                });
            }
            // When no organization lacks anything, or orgIds is empty, no save call is made.
            if (!added.isEmpty()) {
                SaveServiceHelper.save(added.toArray(new DynamicObject[0]));
            }
        }
    }
}
