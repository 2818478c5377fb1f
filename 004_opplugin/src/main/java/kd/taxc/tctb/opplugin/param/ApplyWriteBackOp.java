/*
 * Writes each entry row of the bill back as an application parameter for the bill's org once the
 * operation transaction has finished. onPreparePropertys lists the org and entry fields so they
 * are loaded, and afterExecuteOperationTransaction reads them from the first data entity.
 */
package kd.taxc.tctb.opplugin.param;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.common.param.ParamUtil;

/**
 * 回写应用参数插件
 */
public class ApplyWriteBackOp extends AbstractOperationServicePlugIn {
    /**
     * The same key is used to register the entry fields and to read the entry rows.
     */
    private static final String ENTRY_ENTITY = "entryentity";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> keys = e.getFieldKeys();
        addKeys(keys);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject dataEntity = e.getDataEntities()[0];
        long orgid = dataEntity.getLong("org.id");
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection(ENTRY_ENTITY);
        for (DynamicObject param : entrys) {
            // The id of the row's app reference is the app id for the save.
            String appid = param.getDynamicObject("app").getString("id");
            // Each row gets its own map, so every save call carries only that row's parameter key
            // and value.
            Map<String, Object> paramKeyAndValues = new HashMap<>(16);
            paramKeyAndValues.put(param.getString("paramkey"), ParamUtil.getParamValue(param));
            // There is one save per row; three rows give three separate saves to the same org.
            SystemParamServiceHelper.saveAppParameter(appid, ParamUtil.getViewType(appid), orgid, 0L, paramKeyAndValues);
        }
    }


    /**
     * 添加字段
     *
     * @param keys
     */
    private void addKeys(List<String> keys) {
        // Each field read after the transaction must be listed here. The remaining entry fields
        // are loaded with the row that is passed to ParamUtil.getParamValue.
        keys.add("org");
        keys.add(ENTRY_ENTITY);
        keys.add(ENTRY_ENTITY + ".app");
        keys.add(ENTRY_ENTITY + ".paramname");
        keys.add(ENTRY_ENTITY + ".paramvalue");
        keys.add(ENTRY_ENTITY + ".paramkey");
        keys.add(ENTRY_ENTITY + ".ismultiple");
        keys.add(ENTRY_ENTITY + ".avalibleval");
    }
}
