/*
 * Edits, in a dialog, one row of the parent form's tax-category entry together with that form's
 * hjbhsentity child rows. On creation it copies taxtype and enable from the parent row at the
 * passed index, and copies the shared fields and the per-licence rows from the parent's
 * hjbhsentity into its own fields and entryentity grid. Grid deletions are intercepted so that
 * rows linked by tempid are first deleted from tctb_hjbhs_entry. After a successful submit it
 * validates the grid, writes everything back into the parent model and closes. The page-cache key
 * taxtypechange is set by propertyChanged and beforeDeleteRow, then read after submit to flag
 * "hjbhs" in the parent's own cache.
 */
package kd.taxc.tctb.formplugin.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;

public class TaxCategoryHjbhsDialogPlugin extends AbstractFormPlugin {
    /**
     * Serves both as the operation key matched in beforeClick and as the callback id matched in
     * confirmCallBack.
     */
    private static final String CLOSE = "close";
    @Override
    public void registerListener(EventObject e){
        // Registers btncancel for click events, so its clicks reach beforeClick.
        super.registerListener(e);
        this.addClickListeners("btncancel");
    }

    /**
     * Fills the dialog from the parent view; it needs the custom params isForbidden and index, and
     * reads the parent's hjbhsentity.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Only the exact string "true" hides the four bar items; any other value or null leaves
        // them visible.
        String isForbidden = (String) this.getView().getFormShowParameter().getCustomParam("isForbidden");
        if("true".equals(isForbidden)){
            this.getView().setVisible(false,"advconbaritemap2","advconbaritemap3", "advconbaritemap", "advconbaritemap1");
        }

        // index is the parent entry row being edited; when it is null nothing is copied and the
        // dialog opens empty.
        Integer index = (Integer) this.getView().getFormShowParameter().getCustomParam("index");
        if(index!=null){
            IDataModel parentModel = this.getView().getParentView().getModel();
            this.getModel().setValue("taxtype", parentModel.getValue("taxtype",index));
            this.getModel().setValue("enablegroup", parentModel.getValue("enable",index));
            // The whole hjbhsentity collection of the parent is read, not a subset chosen by
            // index.
            DynamicObjectCollection entryEntity = parentModel.getEntryEntity("hjbhsentity");

            // The shared fields are taken from the first row only; afterDoOperation writes the
            // same acsb, cshygc, cxwsjzclcs, shljjzclcs and pollutanttype into every parent row,
            // so any row would do.
            if(entryEntity.size() > 0){
                this.getModel().setValue("acsb", entryEntity.get(0).get("hjbhs_acsb"));
                this.getModel().setValue("cshygc", entryEntity.get(0).get("hjbhs_cshygc"));
                this.getModel().setValue("cxwsjzclcs", entryEntity.get(0).get("hjbhs_cxwsjzclcs"));
                this.getModel().setValue("shljjzclcs", entryEntity.get(0).get("hjbhs_shljjzclcs"));
                // pollutanttype holds comma-joined codes, and each checkbox is set by a substring
                // test; for example "102,101" checks dqwrw and swrw and clears zs and gtfw.
                String pollutanttype = (String) entryEntity.get(0).get("hjbhs_pollutanttype");
                if (pollutanttype == null) {
                    pollutanttype = "";
                }
                this.getModel().setValue("swrw", pollutanttype.contains("101"));
                this.getModel().setValue("dqwrw", pollutanttype.contains("102"));
                this.getModel().setValue("zs", pollutanttype.contains("103"));
                this.getModel().setValue("gtfw", pollutanttype.contains("104"));
                // A single parent row becomes a grid row only if it has a number, start date, end
                // date or remark; a lone row holding just shared fields, as written when the grid
                // was submitted empty, leaves the grid empty.
                if(entryEntity.size() == 1 && (!ObjectUtils.isEmpty(entryEntity.get(0).get("hjbhs_number"))
                        || !ObjectUtils.isEmpty(entryEntity.get(0).get("hjbhs_startdate"))
                        || !ObjectUtils.isEmpty(entryEntity.get(0).get("hjbhs_enddate"))
                        || !ObjectUtils.isEmpty(entryEntity.get(0).get("hjbhs_remark")))){
                    this.getModel().batchCreateNewEntryRow("entryentity", 1);
                    // tempid keeps the parent entry id, linking the grid row to its stored row for
                    // later deletion and for merging on submit.
                    this.getModel().setValue("tempid", entryEntity.get(0).get("id"), 0);
                    this.getModel().setValue("number", entryEntity.get(0).get("hjbhs_number"), 0);
                    this.getModel().setValue("startdate", entryEntity.get(0).get("hjbhs_startdate"), 0);
                    this.getModel().setValue("enddate", entryEntity.get(0).get("hjbhs_enddate"), 0);
                    this.getModel().setValue("remark", entryEntity.get(0).get("hjbhs_remark"), 0);
                }else if(entryEntity.size() > 1) {
                    // Each returned row index is used both as the grid row to fill and as the
                    // position of the parent row to read.
                    int[] rows = this.getModel().batchCreateNewEntryRow("entryentity", entryEntity.size());
                    for (int row : rows) {
                        this.getModel().setValue("tempid", entryEntity.get(row).get("id"), row);
                        this.getModel().setValue("number", entryEntity.get(row).get("hjbhs_number"), row);
                        this.getModel().setValue("startdate", entryEntity.get(row).get("hjbhs_startdate"), row);
                        this.getModel().setValue("enddate", entryEntity.get(row).get("hjbhs_enddate"), row);
                        this.getModel().setValue("remark", entryEntity.get(row).get("hjbhs_remark"), row);
                    }
                }
            }
        }
    }

    /**
     * 操作前事务处理
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Grid row deletion is taken over here: the platform's DeleteEntry is cancelled and rows
        // are removed manually.
        super.beforeDoOperation(args);

        //删除操作
        if (args.getSource() instanceof DeleteEntry) {
            //删除操作在本事务处理
            args.setCancel(true);
            //获取单据体的所有选中行
            int[] selectRows = ((EntryGrid)this.getControl("entryentity")).getSelectRows();
            // With no selection a message is shown and nothing is deleted.
            if(selectRows == null || selectRows.length==0){
                this.getView().showMessage(ResManager.loadKDString("没有选中行。", "TaxCategoryHjbhsDialogPlugin_0", "taxc-tctb-formplugin"));
                return;
            }
            // Collects the rows already handled, so that on a failure only those rows leave the
            // grid.
            List<Integer> deletedRows = new ArrayList<>(selectRows.length);
            for (int rowIndex : selectRows) {
                //获取要删除行的数据包
                DynamicObject rowObj = this.getModel().getEntryRowEntity("entryentity", rowIndex);
                // Rows without tempid were added in this dialog; they get 0 and are only removed
                // from the grid, with no stored delete.
                Long rowId =(rowObj==null || rowObj.get("tempid")==null) ?0L: rowObj.getLong("tempid");
                //只有已新增的数据才能删除，但不影响删界面的行
                if(rowId != 0){
                    //调用delete删除操作
                    OperationResult deleteResult = OperationServiceHelper.executeOperate(
                            "delete", "tctb_hjbhs_entry", new Object[] {rowId}, OperateOption.create());
                    //判断删除操作是否成功，不成功则提示并中止
                    if (!deleteResult.isSuccess()){
                        //已删除的行移出界面
                        this.getModel().deleteEntryRows("entryentity", deletedRows.stream().mapToInt(Integer::intValue).toArray());
                        // Stored deletes for earlier rows have already run; the failed row and
                        // every row after it stay in the grid.
                        this.getView().showErrorNotification(ResManager.loadKDString("存在引用，删除失败。", "TaxCategoryHjbhsDialogPlugin_1", "taxc-tctb-formplugin"));
                        return;
                    }
                }
                deletedRows.add(rowIndex);
            }
            // Reached only when every stored delete succeeded; all selected rows leave the grid in
            // one call.
            this.getModel().deleteEntryRows("entryentity", selectRows);
        }
    }

    /**
     * Writes the dialog back to the parent, but only after a successful submit.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if(args.getOperateKey().equals("submit") && args.getOperationResult().isSuccess()){
            IDataModel parentModel = this.getView().getParentView().getModel();
            Integer index = (Integer) this.getView().getFormShowParameter().getCustomParam("index");
            if(index!=null){
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

                // taxtype and enable are written to the parent before the grid checks below, so
                // they stay written even when a check fails.
                parentModel.setValue("taxtype", this.getModel().getValue("taxtype"), index);
                parentModel.setValue("enable", this.getModel().getValue("enablegroup"), index);
                Object acsb = this.getModel().getValue("acsb");
                Object cshygc = this.getModel().getValue("cshygc");
                Object cxwsjzclcs = this.getModel().getValue("cxwsjzclcs");
                Object shljjzclcs = this.getModel().getValue("shljjzclcs");
                // Each checked box contributes its code, otherwise null; the array order gives,
                // for all four checked, "102,101,103,104".
                String swrw = (boolean)this.getModel().getValue("swrw") ? "101" : null;
                String dqwrw = (boolean)this.getModel().getValue("dqwrw") ? "102" : null;
                String zs = (boolean)this.getModel().getValue("zs") ? "103" : null;
                String gtfw = (boolean)this.getModel().getValue("gtfw") ? "104" : null;
                String[] pollutant = {dqwrw, swrw, zs, gtfw};
                String pollutanttype = null;
                StringBuilder type = new StringBuilder();
                Arrays.stream(pollutant).forEach(code->{
                    if (StringUtil.isNotBlank(code)){
                        type.append(code).append(",");
                    }
                });

                // Removes the trailing comma; with no box checked the builder is empty and
                // pollutanttype stays null.
                if (type.toString().endsWith(",")) {
                    pollutanttype = type.toString().substring(0, type.toString().lastIndexOf(","));
                }

                if(entryEntity.size() > 0){
                    // Every row needs a non-blank number, and numbers must be unique; the first
                    // failure shows the row's seq and returns before close, keeping the dialog
                    // open.
                    Set<String> numbers = new HashSet<>(16);
                    for (DynamicObject dynamicObject : entryEntity) {
                        String number = dynamicObject.getString("number");
                        String seq = dynamicObject.getString("seq");
                        if (StringUtil.isBlank(number)) {
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s行：排污许可证编号不能为空。", "TaxCategoryHjbhsDialogPlugin_2", "taxc-tctb-formplugin"), seq));
                            return;
                        }
                        if (!numbers.add(number)) {
                            this.getView().showErrorNotification(String.format(ResManager.loadKDString("第%s行：已存在相同排污许可证编号。", "TaxCategoryHjbhsDialogPlugin_3", "taxc-tctb-formplugin"), seq));
                            return;
                        }
                    }
                    // A non-null id means the parent record exists, so rows are merged by id;
                    // otherwise the parent rows are replaced wholesale.
                    Object pkid = parentModel.getDataEntity(true).get("id");
                    if(Objects.nonNull(pkid)){
                        //获取原单分录
                        DynamicObjectCollection hjbhsEntityDbList = parentModel.getEntryEntity("hjbhsentity");
                        // Builds the parent's current entry ids, in row order.
                        List<Long> dbEntryIdList = hjbhsEntityDbList.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
                        //获取修改后的单据分录
                        List<Long> tempIdList = entryEntity.stream().filter(item -> Objects.nonNull(item.get("tempid"))).map(item -> item.getLong("tempid")).collect(Collectors.toList());
                        //遍历获取要删除的索引
                        List<Integer> deleteRows = new ArrayList<>(hjbhsEntityDbList.size());
                        // Every parent row whose id no grid row references is marked for removal.
                        for (int i = 0; i < hjbhsEntityDbList.size(); i++) {
                            long entryId = hjbhsEntityDbList.get(i).getLong("id");
                            if(!tempIdList.contains(entryId)){
                                deleteRows.add(i);
                            }
                        }
                        //删除修改后的单据已删除的分录
                        parentModel.deleteEntryRows("hjbhsentity", deleteRows.stream().mapToInt(Integer::intValue).toArray());
                        // Rebuilt after the deletions so that indexOf returns row positions in the
                        // shortened parent entry.
                        dbEntryIdList = parentModel.getEntryEntity("hjbhsentity").stream().map(item -> item.getLong("id")).collect(Collectors.toList());
                        //循环update或insert entry
                        for (int row = 0; row < entryEntity.size(); row++) {
                            // A tempid found in the parent updates that row in place; a null
                            // tempid means a row added in the dialog, appended as a new parent
                            // row.
                            Object tempId = entryEntity.get(row).get("tempid");
                            //修改后的行在 原单分录中存在 更新原单分录
                            if (dbEntryIdList.contains(tempId)) {
                                setParentEntryEntity(parentModel, entryEntity.get(row), acsb, cshygc, cxwsjzclcs, shljjzclcs, pollutanttype, dbEntryIdList.indexOf(tempId));
                            }
                            //不存在的插入
                            if (Objects.isNull(tempId)) {
                                int newRow = parentModel.createNewEntryRow("hjbhsentity");
                                setParentEntryEntity(parentModel, entryEntity.get(row), acsb, cshygc, cxwsjzclcs, shljjzclcs, pollutanttype, newRow);
                            }
                        }
                    }else{
                        // With no parent id there is nothing to merge: existing rows are cleared
                        // and one row is created per grid row, in order.
                        parentModel.deleteEntryData("hjbhsentity");
                        int[] rows = parentModel.batchCreateNewEntryRow("hjbhsentity", entryEntity.size());
                        for(int row : rows){
                            setParentEntryEntity(parentModel, entryEntity.get(row), acsb, cshygc, cxwsjzclcs, shljjzclcs, pollutanttype, row);
                        }
                    }
                    
                }else{
                    // An empty grid still leaves exactly one parent row, carrying only the shared
                    // fields and pollutanttype, with no number, dates or remark.
                    parentModel.deleteEntryData("hjbhsentity");
                    int[] rows = parentModel.batchCreateNewEntryRow("hjbhsentity", 1);
                    for(int row : rows){
                        parentModel.setValue("hjbhs_acsb", acsb, row);
                        parentModel.setValue("hjbhs_cshygc", cshygc, row);
                        parentModel.setValue("hjbhs_cxwsjzclcs", cxwsjzclcs, row);
                        parentModel.setValue("hjbhs_shljjzclcs", shljjzclcs, row);
                        parentModel.setValue("hjbhs_pollutanttype", pollutanttype, row);
                    }
                }
            }

            // 将纳税细目有变化的记录到主界面
            if (EmptyCheckUtils.isNotEmpty(this.getPageCache().get("taxtypechange"))) {
                IPageCache parentPageCahce = this.getView().getParentView().getPageCache();
                String taxtypechange = parentPageCahce.get("taxtypechange");
                if(EmptyCheckUtils.isEmpty(taxtypechange))
                {
                    taxtypechange = "hjbhs";
                }
                else if(taxtypechange.indexOf("hjbhs")<0)
                {
                    taxtypechange = taxtypechange + ',' + "hjbhs";
                }
                parentPageCahce.put("taxtypechange", taxtypechange);
            }

            // Reached only when index is null or every grid check passed.
            this.getView().close();
        }

    }

    /**
     * Copies the grid row's number, remark and dates, plus the shared values, into the given
     * parent row, so every parent row carries the same shared fields.
     */
    private void setParentEntryEntity(IDataModel parentModel, DynamicObject entry, Object acsb, Object cshygc, Object cxwsjzclcs, Object shljjzclcs, String pollutanttype, int row) {
        parentModel.setValue("hjbhs_number", entry.get("number"), row);
        parentModel.setValue("hjbhs_remark", entry.get("remark"), row);
        parentModel.setValue("hjbhs_startdate", entry.get("startdate"), row);
        parentModel.setValue("hjbhs_enddate", entry.get("enddate"), row);
        parentModel.setValue("hjbhs_acsb", acsb, row);
        parentModel.setValue("hjbhs_cshygc", cshygc, row);
        parentModel.setValue("hjbhs_cxwsjzclcs", cxwsjzclcs, row);
        parentModel.setValue("hjbhs_shljjzclcs", shljjzclcs, row);
        parentModel.setValue("hjbhs_pollutanttype", pollutanttype, row);
    }

    /**
     * A click on a button whose operation key equals CLOSE, ignoring case, is held back while the
     * model has unsaved changes; without changes it goes through unchanged.
     */
    public void beforeClick(BeforeClickEvent evt) {
        if (evt.getSource() instanceof Button) {
            if (StringUtil.equalsIgnoreCase(((Button) evt.getSource()).getOperationKey(), CLOSE)) {
                Boolean change = this.getModel().getDataChanged();
                if (change) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CLOSE, this);
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    // Labels the Cancel result as return to editing and the Yes result as exit
                    // directly; confirmCallBack acts only on Yes.
                    btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "TaxCategoryHjbhsDialogPlugin_4", "taxc-tctb-formplugin"));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "TaxCategoryHjbhsDialogPlugin_5", "taxc-tctb-formplugin"));
                    MessageBoxOptions options = MessageBoxOptions.OKCancel;
                    String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "TaxCategoryHjbhsDialogPlugin_6", "taxc-tctb-formplugin");
                    this.getView().showConfirm(msg, "", options, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
                    // Cancelling the click keeps the dialog open until the user answers the
                    // confirm.
                    evt.setCancel(true);
                }
            }
        }
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // On Yes the changed flag is cleared before closing; any other answer leaves the dialog
        // open for editing.
        if (CLOSE.equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
            this.getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Any field change marks the dialog as changed for the parent page-cache update done after
        // submit.
        this.getPageCache().put("taxtypechange", "hjbhs");
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Row deletion marks the change in the same way as propertyChanged.
        this.getPageCache().put("taxtypechange", "hjbhs");
    }
}
