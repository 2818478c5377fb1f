// Stand-in for the Kingdee Cosmic platform (host): the import plug-in of an entity. The host hands it the rows
// of the file (beforeSave may log, fail and remove rows), then save() runs the entity's save operation on
// each row left, references given as {"number": ...} or {"id": ...}, with the option variables importtype and
// batchimport.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.host.HostStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class BatchImportPlugin {

    protected ImportContext ctx;

    /** The host's: the import this plug-in serves. */
    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    public String getBillFormId() {
        return ctx.getBillFormId();
    }

    /** The fields that find the record an override import replaces. */
    public String getDefaultKeyFields() {
        return "number";
    }

    public String getDefaultImportType() {
        Object type = ctx.getOption().get("importtype");
        return type == null ? "new" : type.toString();
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** Saves each row through the entity's save operation; the data holds the ids saved. */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("importtype", getDefaultImportType());
        option.setVariableValue("batchimport", "true");
        List<Map<String, Object>> saved = new ArrayList<>();
        for (ImportBillData row : rowdatas) {
            DynamicObject object = HostStore.get().create(getBillFormId(), row.getData());
            OperationResult result = OperationServiceHelper.executeOperate("save", getBillFormId(), new DynamicObject[]{object}, option);
            if (result.isSuccess()) {
                saved.add(Collections.singletonMap("id", object.getPkValue()));
            } else {
                logger.logAll(row.getStartIndex(), result.getErrorMessages()).fail();
            }
        }
        ApiResult result = new ApiResult();
        result.setSuccess(saved.size() == rowdatas.size());
        result.setData(saved);
        return result;
    }

    /** The host's: runs the import of the rows (beforeSave, then save of what is left). */
    public ApiResult importRows(List<ImportBillData> rows, ImportLogger logger) {
        beforeSave(rows, logger);
        return save(rows, logger);
    }
}
