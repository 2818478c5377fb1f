/*
 * Backs the top-level task monitor list. It limits the task definition picker and the
 * taskdefine.name filter combo to three fixed task definitions. A hyperlink click opens the detail
 * list in a new main tab with custom params. TaskMonitorDetailListPlugin reads those params:
 * parentid restricts its rows, and isHyperLinkClick "Y" clears its default organization.
 */
package kd.taxc.tctb.formplugin.taskmonistor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tctb.common.util.DevprotalBizAppUtil;

/**
 * 任务监测列表
 */
public class TaskMonitorListPlugin extends AbstractListPlugin {
    /**
     * These ids match the ones in TaskMonitorDetailListPlugin, so both lists offer the same task
     * definitions.
     */
    private static final String DRAFT_TASKDEFINE_ID = "2NQ73WR=MKQU";

    private static final String DECLARE_TASKDEFINE_ID = "2O/+75P9AO8U";
    private static final String WITH_DRAW_DRAFT_TASKDEFINE_ID = "3+CVFCPJ8HAJ";

    private static final String TASK_MONITOR = "tctb_task_monitor";

    private static final String TASK_MONITOR_DETAIL = "tctb_task_monitor_detail";

    /**
     * 任务名称-过滤
     *
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if ("taskdefine.id".equals(args.getFieldName())) {
            QFilter q = new QFilter("id", "in", new String[]{DECLARE_TASKDEFINE_ID, DRAFT_TASKDEFINE_ID, WITH_DRAW_DRAFT_TASKDEFINE_ID});
            args.getQfilters().add(q);
        }
    }

    /**
     * 过滤条件初始化
     *
     * @param args 参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Task definitions are loaded only for the tax application ids. A fixed id whose
        // definition lies outside those apps gets no combo item.
        List<String> appArray = DevprotalBizAppUtil.getTaxcAppIds();
        QFilter appFilter = new QFilter("appid", "in", appArray);
        DynamicObject[] taskDefines = BusinessDataServiceHelper.load("sch_taskdefine", "id,number,appid,name,classname", new QFilter[]{appFilter});
        List<ComboItem> comboItems = new ArrayList<>(taskDefines.length);
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            CommonFilterColumn filter = (CommonFilterColumn) filterColumn;
            if (Objects.equals("taskdefine.name", fieldName)) {
                for (DynamicObject taskDefine : taskDefines) {
                    String id = taskDefine.getString("id");
                    // Of the loaded definitions, only the three fixed ids become combo items, each
                    // captioned with its definition name.
                    if (id.equals(DECLARE_TASKDEFINE_ID) || id.equals(DRAFT_TASKDEFINE_ID) || id.equals(WITH_DRAW_DRAFT_TASKDEFINE_ID)) {
                        addComboItem(comboItems, id, taskDefine.getString("name"));
                        filter.setComboItems(comboItems);
                    }
                }
            }
        }
    }

    /**
     * 添加一个下拉项
     *
     * @param comboItems 下拉项列表
     * @param id 值
     * @param name 名称
     */
    private void addComboItem(List<ComboItem> comboItems, String id, String name) {
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(id);
        comboItem.setCaption(new LocaleString(name));
        comboItems.add(comboItem);

    }

    /**
     * 主表点击后到明细表
     *
     * @param args
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 获取当前行的id
        BillList billList = getControl("billlistap");
        ListSelectedRow rowInfo = billList.getCurrentSelectedRowInfo();
        DynamicObject task = BusinessDataServiceHelper.loadSingle(rowInfo.getPrimaryKeyValue(), TASK_MONITOR);
        String taskid = task.getString("taskid");
        // Cancelling here keeps the platform's default hyperlink handling from also running.
        args.setCancel(true);
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(TASK_MONITOR_DETAIL);
        listShowParameter.setFormId("bos_list");
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("isHyperLinkClick", "Y");
        customParams.put("taskdefine", task.getString("taskdefine.id"));
        customParams.put("parentid", taskid);
        listShowParameter.setCustomParams(customParams);
        // The detail list opens as a new tab in the main page.
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(listShowParameter);
    }
}
