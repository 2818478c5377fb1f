/*
 * Backs the list of task monitor detail rows. It shows the tax period as one "start-end" text,
 * limits the rows to one parent task when the opener passes a parentid custom parameter, and
 * merges the tax period filters. It keeps the task definition and tax organization pickers to a
 * fixed set of task definitions and to taxpayer organizations. The retry operation copies the
 * selected rows into new SCHEDULED rows that have fresh ids. getIsTaxpayerOrg feeds both the
 * organization picker and the organization filter combo, and getOrgFilters is its hook for
 * narrowing the final organization query.
 */
package kd.taxc.tctb.formplugin.taskmonistor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.OrgUtils;
import kd.taxc.common.util.PermissionUtils;
import kd.taxc.common.util.TreeUtils;
import kd.taxc.tctb.common.util.DevprotalBizAppUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务监测详情
 */
public class TaskMonitorDetailListPlugin extends AbstractListPlugin {

    /**
     * Only packageData writes to this logger, when formatting a row's period fails.
     */
    private static Log logger = LogFactory.getLog(TaskMonitorDetailListPlugin.class);

    /**
     * These three task definition ids are the only ones the taskdefine picker offers, and the same
     * ids appear in TaskMonitorListPlugin.
     */
    private static final String DRAFT_TASKDEFINE_ID = "2NQ73WR=MKQU";

    private static final String DECLARE_TASKDEFINE_ID = "2O/+75P9AO8U";
    private static final String WITH_DRAW_DRAFT_TASKDEFINE_ID = "3+CVFCPJ8HAJ";
    private static final String RETRY = "retry";
    private static final String APPID = "appid";
    private static final String SKSSQQ = "skssqq";
    private static final String SKSSQZ = "skssqz";
    /**
     * Entity of the detail rows: retry reads the selected rows from it and builds the new rows as
     * it.
     */
    private static final String TASK_MONITOR_DETAIL = "tctb_task_monitor_detail";
    private static final String SCH_TASK = "sch_task";

    /**
     * Acts only on the skssqq column and replaces its display text with the formatted start and
     * end dates joined by "-". If either date formats to blank text, the default display stays.
     */
    public void packageData(PackageDataEvent e) {
        //处理对象
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        if (Objects.equals(SKSSQQ, columnDesc.getKey())) {
            // A formatting failure is logged, not rethrown, so one bad row leaves the default text
            // and the list still renders.
            try {
                String skssqq = DateUtils.format(data.getDate(SKSSQQ), DateUtils.YYYYMMDD_CHINESE);
                String skssqz = DateUtils.format(data.getDate(SKSSQZ), DateUtils.YYYYMMDD_CHINESE);
                if (StringUtils.isNotBlank(skssqq) && StringUtils.isNotBlank(skssqz)) {
                    e.setFormatValue(skssqq + "-" + skssqz);
                }
            } catch (Exception ex) {
                logger.error("TaskMonitorDetailListPlugin packageData cause exption", ex);
            }
        }

    }

    /**
     * 过滤条件
     *
     * @param e 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters() == null ? new ArrayList<>() : e.getQFilters();
        Map<String, Object> customParams =  this.getView().getFormShowParameter().getCustomParams();
        //增加父节点的过滤条件
        if (!Objects.isNull(customParams.get("parentid"))) {
            qFilters.add(new QFilter("parentid", "=", customParams.get("parentid")));
        }
        //第一个税款所属期起条件的首个嵌套条件改为按税款所属期止过滤
        for (QFilter qFilter : qFilters) {
            if (!SKSSQQ.equals(qFilter.getProperty())) {
                continue;
            }
            List<QFilter.QFilterNest> qFilterNests = qFilter.getNests(false);
            if (!CollectionUtils.isEmpty(qFilterNests)) {
                qFilterNests.get(0).getFilter().__setProperty("skssqz");
            }
            break;
        }
        // If there are several skssqq filters, they are folded into the first with and, all are
        // removed, and the combined one is added back. For example f1, f2 and f3 become one entry,
        // f1 and f2 and f3.
        List<QFilter> timeFilterList = qFilters.stream().filter(m -> SKSSQQ.equalsIgnoreCase(m.getProperty())).collect(Collectors.toList());
        if (timeFilterList.size() > 1) {
            QFilter qFilter = timeFilterList.get(0);
            for (int i = 1; i < timeFilterList.size(); i++) {
                qFilter.and(timeFilterList.get(i));
            }
            qFilters.removeAll(timeFilterList);
            qFilters.add(qFilter);
        }
    }

    /**
     * 任务名称、纳税组织-过滤
     *
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // Task definitions are limited to the three fixed ids, and tax organizations to the ids
        // returned by getIsTaxpayerOrg.
        if ("taskdefine.id".equals(args.getFieldName())) {
            QFilter q = new QFilter("id", "in", new String[]{DECLARE_TASKDEFINE_ID, DRAFT_TASKDEFINE_ID, WITH_DRAW_DRAFT_TASKDEFINE_ID});
            args.getQfilters().add(q);
        } else if ("taxorg.id".equals(args.getFieldName())) {
            List<Long> orgIds = getIsTaxpayerOrg();
            QFilter q = new QFilter("id", "in", orgIds);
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
        // Sets up only the taxorg.name common filter. When opened by a hyperlink (isHyperLinkClick
        // "Y") its default values are cleared. Otherwise it defaults to getDefaultOrg and offers
        // one combo item per taxpayer organization.
        IFormView view = this.getView();
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        DevprotalBizAppUtil.getTaxcAppIds();
        List<Long> orgIds = getIsTaxpayerOrg();
        List<ComboItem> orgComboItems = new ArrayList<>(orgIds.size());
        Map<String, Object> customParams =  view.getFormShowParameter().getCustomParams();
        String isHyperLinkClick = "";
        // When custom params are empty or lack the key, isHyperLinkClick stays "", which counts as
        // not opened by a hyperlink.
        if (!CollectionUtils.isEmpty(customParams)) {
           isHyperLinkClick = Objects.isNull(customParams.get("isHyperLinkClick")) ? "" : (String)customParams.get("isHyperLinkClick");
        }

        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            CommonFilterColumn filter = (CommonFilterColumn) filterColumn;

            if (Objects.equals("taxorg.name", fieldName) && Objects.equals("Y",isHyperLinkClick)) {
                filter.setDefaultValues(new ArrayList<>());
            } else if (Objects.equals("taxorg.name", fieldName) &&  !Objects.equals("Y",isHyperLinkClick)) {
                String defaultOrg = getDefaultOrg(view);
                filter.setDefaultValues(StringUtils.isNotBlank(defaultOrg) ? Collections.singletonList(defaultOrg) : new ArrayList<>());
                QFilter qFilter = new QFilter("org.id", "in", orgIds);
                // Loads the tax organizations whose org.id is in the taxpayer list. Each one
                // becomes a combo item with org.id as the value and org.name as the caption.
                DynamicObject[] orgList = BusinessDataServiceHelper.load("bastax_taxorg", "org.id ,org.number,org.name", new QFilter[] {qFilter});
                for (DynamicObject taxOrg : orgList) {
                    addComboItem(orgComboItems, taxOrg.getString("org.id"), taxOrg.getString("org.name"));
                    filter.setComboItems(orgComboItems);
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
     * @return 下拉项列表
     */
    private List<ComboItem> addComboItem(List<ComboItem> comboItems, String id, String name) {
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(id);
        comboItem.setCaption(new LocaleString(name));
        comboItems.add(comboItem);
        return comboItems;
    }

    /**
     * 根据不同的操作,来执行对应的操作
     *
     * @param args 监听参数类
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (RETRY.equals(operateKey)) {
            BillList billlist = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billlist.getSelectedRows();
            // With no rows selected, a tip is shown and nothing is queried.
            if (selectedRows == null || selectedRows.isEmpty()) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaskMonitorDetailListPlugin_0",
                        "taxc-tctb-formplugin", new Object[0]));
                return;
            }
            List<Object> ids = Arrays.asList(selectedRows.getPrimaryKeyValues());
            QFilter qFilter = new QFilter("id", "in", ids);
            DynamicObjectCollection detailList = QueryServiceHelper.query(TASK_MONITOR_DETAIL,
                    "taskid,taskappid,taskdefine,parentid,status,appid,taskname,taskclassname,businessparams,taxorg,skssqq,skssqz,progress,operater,dispatchflag,batchnumber",
                    new QFilter[]{qFilter});
            List<DynamicObject> addList = new ArrayList<>(detailList.size());
            // One new id is generated per queried row, and index i of serialnoList pairs with row
            // i of detailList.
            long[] serialnoList = DB.genLongIds("t_tctb_task_detail", detailList.size());
            for (int i = 0; i < detailList.size(); i++) {
                DynamicObject detail = detailList.get(i);
                String status = detail.getString("status");
                // The first row found in one of these four statuses ends the method at once. Since
                // saving happens after the loop, no new row is saved, the list is not refreshed
                // and no message is shown.
                if ("COMPLETED".equals(status) || "SCHEDULED".equals(status) || "BEGIN".equals(status) || "RUNNING".equals(status)) {
                    // 当选中的数据中存在 “未开始” 、 “已创建”、“已完成”、“执行中”的状态时不予重试操作
                    return;
                }
                DynamicObject subTask = saveSubTask(detail, serialnoList[i]);
                addList.add(subTask);
            }
            // 任务重试即重新创建子任务
            if (EmptyCheckUtils.isNotEmpty(addList)) {
                SaveServiceHelper.save(addList.toArray(new DynamicObject[0]));
            }
            // Reloads the list so the newly created rows appear.
            billlist.refresh();
        }
    }

    /**
     * Builds an unsaved row from a queried detail row and leaves saving to the caller. The copy
     * gets the given id, status SCHEDULED and dispatchflag NO. taskid, progress and batchnumber
     * are queried but not copied, and a null operater becomes 0L.
     */
    public DynamicObject saveSubTask(DynamicObject task, long taskSerialNumber) {
        // 先重新创建一个子任务
        DynamicObject subTask = BusinessDataServiceHelper.newDynamicObject(TASK_MONITOR_DETAIL);
        subTask.set("id", taskSerialNumber);
        // 设置任务定义属性
        subTask.set("taskdefine", task.getString("taskdefine"));
        subTask.set("parentid", task.getString("parentid"));
        // 设置任务状态
        subTask.set("status", "SCHEDULED");

        subTask.set("taxorg", task.getLong("taxorg"));
        subTask.set("skssqq", task.getDate("skssqq"));
        subTask.set("skssqz", task.getDate("skssqz"));
        // 设置任务分发标识
        subTask.set("dispatchflag", "NO");
        subTask.set("operater",
                task.get("operater") == null ? 0L : task.get("operater"));
        subTask.set("taskappid", task.get("taskappid"));
        subTask.set("appid", task.get("appid"));
        // 设置任务名称
        subTask.set("taskname", task.getString("taskname"));
        // 设置任务类名
        subTask.set("taskclassname", task.getString("taskclassname"));
        subTask.set("businessparams", task.getString("businessparams"));
        return subTask;
    }

    /**
     * 获取默认归属组织
     *
     * @param view 页面
     * @return 默认组织ID
     */
    public static String getDefaultOrg(IFormView view) {
        // 获取默认归属组织，优先取当前组织，否则取第一个
        String defaultOrg = "";
        // 获取有权限的组织
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgResult, true);
        // 没有组织则默认为空
        if (null != col) {
            // 获取当前组织ID
            long orgId = RequestContext.get().getOrgId();
            boolean useDefault = false;
            for (DynamicObject org : col) {
                // 如果列表中有当前组织，则默认为当前组织
                if (org.getLong("id") == orgId) {
                    defaultOrg = String.valueOf(orgId);
                    useDefault = true;
                    break;
                }
            }
            // 否则默认为第一个
            if (!useDefault && col.size() > 0) {
                defaultOrg = col.get(0).getString("id");
            }
            return defaultOrg;
        }
        return defaultOrg;
    }

    /**
     * 获取所有组织
     *
     * @param view 页面
     * @return 组织下拉项
     */
    public static List<ComboItem> getComboItems(IFormView view) {
        // 获取下拉树
        List<Map<String, String>> orgItems = new ArrayList<>();
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgResult, true);
        if (null != col) {
            col.stream().forEach(v -> {
                Map<String, String> item = new HashMap<>(16);
                item.put("id", v.getString("id"));
                item.put("number", v.getString("number"));
                item.put("name", v.getString("name"));
                item.put("parentid", v.getString("parentid"));
                item.put("status", v.getString("status"));
                item.put("longnumber", v.getString("longnumber"));
                orgItems.add(item);
            });
        }
        return OrgUtils.getComboItems(orgItems);
    }

    /**
     * Runs in two steps. First it reads bastax_taxorg rows with istaxpayer true and status "1",
     * limited to the permitted organizations unless the permission result is empty or grants all
     * organizations. Then it keeps only the ids that also appear as orgid in tctb_tax_main. Either
     * step coming back empty gives an empty list.
     */
    protected List<Long> getIsTaxpayerOrg() {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView());
        QFilter istaxpayerQuery = new QFilter("istaxpayer", "=", Boolean.TRUE);
        QFilter status = new QFilter("status", "=", "1");
        DynamicObjectCollection taxOrgs;
        if (EmptyCheckUtils.isNotEmpty(hasPermOrgResult) && !hasPermOrgResult.hasAllOrgPerm()) {
            QFilter authFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id", new QFilter[]{istaxpayerQuery, status, authFilter});
        } else {
            taxOrgs = QueryServiceHelper.query("bastax_taxorg", "org.id as id", new QFilter[]{istaxpayerQuery, status});
        }

        if (CollectionUtils.isEmpty(taxOrgs)) {
            return new ArrayList<>();
        }

        List<Long> ids = taxOrgs.parallelStream().map(s -> s.getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("orgid", "in", ids);
        QFilter orgFilters = getOrgFilters(qFilter);
        DynamicObjectCollection results = QueryServiceHelper.query("tctb_tax_main", "orgid as id", new QFilter[]{orgFilters});
        return CollectionUtils.isEmpty(results) ? new ArrayList<>() : results.parallelStream().map(s -> s.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Hook for subclasses to narrow the tctb_tax_main query; here the filter is returned
     * unchanged.
     */
    protected QFilter getOrgFilters(QFilter filters) {

        return filters;
    }

}
