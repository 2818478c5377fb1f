// Stand-in for the Kingdee Cosmic platform (host): the operation pipeline. The plug-ins of an entity's operation
// are named in the metadata section "operations": {"entity": {"save": ["plug-in class", ...]}} ("import" names
// the entity's BatchImportPlugin). Their events fire in the host's order: onPreparePropertys, onAddValidators,
// each validator's validate (an error stops the operation), beforeExecuteOperationTransaction,
// beginOperationTransaction, the operation itself, endOperationTransaction, afterExecuteOperationTransaction.
// The operations themselves: save and delete change the store; submit, audit, unaudit set the status field
// (billstatus, else status) to B, C, A; enable and disable set enable to 1 and 0, and save. An unknown operation
// changes nothing and succeeds.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;

public final class HostOperations {

    private HostOperations() {
    }

    public static OperationResult execute(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Object plugIn : create(classes(entity, operationKey))) {
            ((AbstractOperationServicePlugIn) plugIn).initialize(HostMetadata.entityType(entity), option);
            plugIns.add((AbstractOperationServicePlugIn) plugIn);
        }
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepare));
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validators));
        ExtendedDataEntity[] extended = new ExtendedDataEntity[objects.length];
        for (int i = 0; i < objects.length; i++) {
            extended[i] = new ExtendedDataEntity(objects[i], i);
        }
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setEntityKey(entity);
            validator.setOperateKey(operationKey);
            validator.setOption(option);
            validator.setDataEntities(extended);
            validator.validate();
            validator.getErrors().forEach(error -> result.getErrorMessages().add((String) error[1]));
        }
        if (!result.getErrorMessages().isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", result.getErrorMessages()));
            return result;
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, objects);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(before));
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, before.getDataEntities());
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(begin));
        // Each record's change is stored at once, with no transaction around the begin and end
        // events. If a later plug-in throws, earlier changes stay stored. In Kingdee Cosmic, these
        // events and the operation run inside one database transaction that rolls back on failure.
        for (DynamicObject object : begin.getDataEntities()) {
            apply(operationKey, entity, object);
            result.getSuccessPkIds().add(object.getPkValue());
        }
        EndOperationTransactionArgs end = new EndOperationTransactionArgs(operationKey, begin.getDataEntities());
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(end));
        AfterOperationArgs after = new AfterOperationArgs(operationKey, begin.getDataEntities());
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(after));
        return result;
    }

    private static void apply(String operationKey, String entity, DynamicObject object) {
        String status = object.containsProperty("billstatus") ? "billstatus" : "status";
        switch (operationKey) {
            case "delete":
                HostStore.get().delete(entity, object.getPkValue());
                return;
            case "submit":
                object.set(status, "B");
                break;
            case "audit":
                object.set(status, "C");
                break;
            case "unaudit":
            case "unsubmit":
                object.set(status, "A");
                break;
            case "enable":
                object.set("enable", "1");
                break;
            case "disable":
                object.set("enable", "0");
                break;
            case "save":
                break;
            default:
                return;
        }
        HostStore.get().save(object);
    }

    /** The plug-in classes bound to the entity's operation. */
    private static List<String> classes(String entity, String operationKey) {
        JSONObject operations = HostMetadata.section("operations").getJSONObject(entity);
        JSONArray classes = operations == null ? null : operations.getJSONArray(operationKey);
        return classes == null ? new ArrayList<>() : classes.toJavaList(String.class);
    }

    private static List<Object> create(List<String> classNames) {
        List<Object> plugIns = new ArrayList<>();
        for (String className : classNames) {
            try {
                plugIns.add(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        return plugIns;
    }

    /** The runner's op ENTITY OPERATION ID... and import ENTITY FILE.json. */
    static void command(HostRunner runner, String command, String rest) throws IOException {
        String[] words = rest.split("\\s+");
        if ("op".equals(command)) {
            List<DynamicObject> objects = new ArrayList<>();
            for (int i = 2; i < words.length; i++) {
                DynamicObject object = HostStore.get().load(words[0], words[i]);
                if (object == null) {
                    throw new IllegalArgumentException("no record " + words[0] + "#" + words[i]);
                }
                objects.add(object);
            }
            print(runner, execute(words[1], words[0], objects.toArray(new DynamicObject[0]), OperateOption.create()));
            return;
        }
        importRows(runner, words[0], runner.file(words[1]));
    }

    private static void print(HostRunner runner, OperationResult result) {
        runner.out().println("success: " + result.isSuccess() + ", ids: " + result.getSuccessPkIds());
        result.getErrorMessages().forEach(message -> runner.out().println("error: " + message));
    }

    /**
     * An import: the file holds the rows, `[{...}, ...]`, or `{"importtype": "new", "rows": [...]}`. The rows go
     * to the entity's BatchImportPlugin (a plain one when none is bound); the runner prints each row's log.
     */
    private static void importRows(HostRunner runner, String entity, java.io.File file) throws IOException {
        Object parsed = JSON.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        JSONArray rows = parsed instanceof JSONArray ? (JSONArray) parsed : ((JSONObject) parsed).getJSONArray("rows");
        Map<String, Object> option = new HashMap<>();
        option.put("importtype", parsed instanceof JSONObject && ((JSONObject) parsed).containsKey("importtype")
                ? ((JSONObject) parsed).getString("importtype") : "new");
        List<ImportBillData> data = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            data.add(new ImportBillData(i + 1, rows.getJSONObject(i)));
        }
        List<Object> plugIns = create(classes(entity, "import"));
        BatchImportPlugin plugIn = plugIns.isEmpty() ? new BatchImportPlugin() : (BatchImportPlugin) plugIns.get(0);
        plugIn.setContext(new ImportContext(entity, option));
        ImportLogger logger = new ImportLogger();
        ApiResult result = plugIn.importRows(data, logger);
        logger.getMessages().forEach((row, messages) -> messages.forEach(message -> runner.out().println(
                "row " + row + (logger.getFailed().contains(row) ? " failed: " : ": ") + message)));
        runner.out().println("saved: " + result.getData() + (result.getMessage() == null ? "" : ", " + result.getMessage()));
    }
}
