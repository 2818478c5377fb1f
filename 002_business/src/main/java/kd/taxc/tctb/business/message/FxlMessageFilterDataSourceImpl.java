/*
 * Finds tax-risk run records that need a reminder, works out who should receive it, and turns the
 * records into reminder DTOs. filterDataSource runs each rule entry's saved condition against that
 * rule's table, limited to the current calendar year, and keeps rows whose result is empty or at
 * most zero. It groups those rows by run organization through mergeMap and drops organizations
 * that are not matched in every rule's table. It then trims short lists down to runs of
 * consecutive months. The per-organization inner map it returns has the shape that
 * buildRemindTaskDto takes, and getMessageReceiver resolves the recipients for one organization id
 * from the task's copy list and role settings.
 */
package kd.taxc.tctb.business.message;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.metadata.MetadataUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.FilterBuilderUtils;
import kd.taxc.tctb.business.org.OrgService;

/**
 * 负数风险提醒通知
 */
public class FxlMessageFilterDataSourceImpl implements IMessageFilterDataSource {

    private static final Log logger = LogFactory.getLog(FxlMessageFilterDataSourceImpl.class);
    
    /**
     * Entity name of the risk run results; buildRemindTaskDto only turns rows stored under this
     * table key into reminders, and getAllComboitems reads this entity's metadata.
     */
    public static final String TCTRC_RISK_RUN_RESULT = "tctrc_risk_run_result";

    /**
     * Per-instance helper, used only for the "position" role type to look up person names for an
     * organization.
     */
    private OrgService orgService = new OrgService();

    /**
     * Returns org id → table name → qualifying rows. A missing or empty rule entry list gives an
     * empty map. Table keys come only from rule entries, so an organization never has more table
     * keys than there are rule entries.
     */
    @Override
    public Map<Long, Map<String, List<DynamicObject>>> filterDataSource(DynamicObject task) {
        // 组织id 为key
        Map<Long, Map<String, List<DynamicObject>>> result = new HashMap<>(16);
        DynamicObjectCollection ruleentryentity = task.getDynamicObjectCollection("ruleentryentity");
        if (ruleentryentity == null || ruleentryentity.isEmpty()) {
            return result;
        }
        Map<String, List<DynamicObject>> map = new HashMap<>(16);
        Date currentDate = new Date();
        // Both year bounds come from the same instant, so every rule is restricted to the calendar
        // year in which the task runs.
        Date firstDayOfYear = DateUtils.getFirstDateOfYear(currentDate);
        Date lastDayOfYear = DateUtils.getLastDateOfYear(currentDate);
        for (int i = 0; i < ruleentryentity.size(); i++) {
            DynamicObject dynamicObject = ruleentryentity.get(i);
            DynamicObject table = dynamicObject.getDynamicObject("table");
            String tableName = table.getString("name");
            String conditionjson = dynamicObject.getString("conditionjson");
            // 将类似LASTNDAYS-60 根据当前时间给解析
            conditionjson = parseNDayFilter(conditionjson);
            // The condition is built against the rule's own table, so the field names in the JSON
            // must exist on that entity.
            QFilter qFilter = FilterBuilderUtils.buildFilter(conditionjson, tableName);
            // 属期起 >= 当前年份第一天和属期止 <= 当前年份最后一天
            qFilter.and(new QFilter("startdate", ">=", firstDayOfYear));
            qFilter.and(new QFilter("enddate", "<=", lastDayOfYear));
            // All fields are loaded, ordered by period start ascending.
            DynamicObject[] load = BusinessDataServiceHelper.load(tableName, MetadataUtil.getAllFieldString(tableName), new QFilter[]{qFilter}, "startdate asc");
            logger.info("最初始数据总条数为: " + load.length);
            // A row qualifies when its result is empty, or when it is non-empty, is not the
            // literal text "null", and compares at or below zero; e.g. "0" and "-12.5" pass while
            // "3" does not. The "null" check keeps that text away from the numeric comparison.
            if (load != null && load.length > 0) {
                // 过滤自然年度0申报或者负申报的数据即可 
                // 结果栏位为空 或者 结果栏位小于等于0
                List<DynamicObject> resultList = Arrays.stream(load).filter(s ->
                        (EmptyCheckUtils.isEmpty(s.getString("result")) || (EmptyCheckUtils.isNotEmpty(s.getString("result"))
                                && !"null".equals(s.getString("result"))
                                && s.getBigDecimal("result").compareTo(BigDecimal.ZERO) <= 0))
                ).collect(Collectors.toList());
                logger.info("自然年内0申报或者负申报数据条数为: " + resultList.size());
                map.put(tableName, resultList.stream().collect(Collectors.toList()));
            } else {
                map = new HashMap<>(16);
            }
        }
        // mergeMap regroups the rows by runorg, so from here on each organization holds only the
        // tables in which it had qualifying rows.
        result = mergeMap(map);
        // 过滤下数据是不是都和查询条件数量一致的，是一致的才算
        Iterator<Map.Entry<Long, Map<String, List<DynamicObject>>>> iterator = result.entrySet().iterator();
        // An organization stays only if it has qualifying rows in as many distinct tables as there
        // are rule entries; e.g. with two rules, an organization found in only one table is
        // removed.
        while (iterator.hasNext()) {
            Map.Entry<Long, Map<String, List<DynamicObject>>> entry = iterator.next();
            Map<String, List<DynamicObject>> value = entry.getValue();
            // 如果搜索结果的表名为2个，但是 查询条件为2，但是结果只有一个，那也要删掉
            if (value.size() != ruleentryentity.size()) {
                iterator.remove();
            }
        }
        // This pass edits each table list in place, so the lists held in result change without the
        // map being rebuilt.
        for (Map.Entry<Long, Map<String, List<DynamicObject>>> entry : result.entrySet()) {
            // 符合最初请求条件的数据
            Map<String, List<DynamicObject>> values = entry.getValue();
            for (Map.Entry<String, List<DynamicObject>> tableEntry : values.entrySet()) {
                List<DynamicObject> resultList = tableEntry.getValue();
                // Five or more qualifying rows in the year are kept whole, with no
                // consecutive-month check.
                if (resultList.size() >= 5) {
                    logger.info("自然年内0申报或者负申报数据条数大于等于5条，为 " + resultList.size());
                } else{
                    logger.info("自然年内0申报或者负申报数据条数小于5条，为 " + resultList.size());
                    // Indexes the rows by exact period-start date so that a later month can be
                    // found by adding months to a start date and looking it up. A match needs the
                    // shifted Date to equal another row's startdate exactly, and two rows with the
                    // same start keep only the last one.
                    Map<Date, DynamicObject> tempMap = new HashMap<>(16);
                    for (DynamicObject dynamic : resultList) {
                        tempMap.put(dynamic.getDate("startdate"), dynamic);
                    }
                    // 标识是否存在
                    boolean hasConsecutive = false;
                    // 全部存储最后结果
                    List<DynamicObject> allList = new ArrayList<>(16);
                    // For each row, looks for rows that start one, two and three months later.
                    // Starts of Jan 1, Feb 1 and Apr 1 keep Jan and Feb, because Mar is absent and
                    // Apr has no May. Jan, Feb and Mar keep all three. A run of four breaks the
                    // loop, so rows after it are not examined.
                    for (DynamicObject dynamic : resultList) {
                        DynamicObject secondMonth = tempMap.get(DateUtils.addMonth(dynamic.getDate("startdate"), 1));
                        if (EmptyCheckUtils.isNotEmpty(secondMonth)) {
                            hasConsecutive = true;
                            allList.add(dynamic);
                            allList.add(secondMonth);
                            DynamicObject thirdMonth = tempMap.get(DateUtils.addMonth(dynamic.getDate("startdate"), 2));
                            if (EmptyCheckUtils.isNotEmpty(thirdMonth)) {
                                allList.add(thirdMonth);
                                DynamicObject fourthMonth = tempMap.get(DateUtils.addMonth(dynamic.getDate("startdate"), 3));
                                // 存在4个连续了，就退出了
                                if (EmptyCheckUtils.isNotEmpty(fourthMonth)) {
                                    allList.add(fourthMonth);
                                    break;
                                }
                            }
                        }
                    }
                    // Overlapping runs add the same row more than once (for Jan, Feb and Mar,
                    // Feb's turn adds Feb and Mar again), so distinct is applied before the list
                    // is refilled.
                    if (hasConsecutive) {
                        logger.info("自然年内0申报或者负申报数据存在两个或者以上连续,时间分别为:" + allList.stream().distinct().map(s -> s.getDate("startdate"))
                                .collect(Collectors.toList()));
                        resultList.clear();
                        resultList.addAll(allList.stream().distinct().collect(Collectors.toList()));
                    } else {
                        logger.info("自然年内0申报或者负申报数据不存在两个或者以上连续");
                        // With no two consecutive months, the list is emptied, but the
                        // organization and its table key stay in the result.
                        resultList.clear();
                    }
                }
            }
        }
        return result;
    }
    
    
    /**
     * 将类似LASTNDAYS-60 根据当前时间给解析
     */
    private String parseNDayFilter(String conditionjson) {
        // Only LASTNDAYS rows are rewritten. Each becomes a greater-or-equal row whose single
        // value is now plus the stored day count; e.g. a stored "-60" becomes the instant sixty
        // days before the call. The first value must be a String holding an integer, or the cast
        // or Integer.parseInt throws.
        FilterCondition filterCondition = FilterBuilderUtils.buildFilterCondition(conditionjson);
        boolean parse = false;
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
        for (SimpleFilterRow simpleFilterRow : filterRow) {
            if (CompareTypeEnum.LASTNDAYS.getId().equals(simpleFilterRow.getCompareType())) {
                String nday = (String) simpleFilterRow.getValue().get(0).getValue();
                // 将当前时间减去负数
                simpleFilterRow.setCompareType(CompareTypeEnum.GREATEROREQUAL.getId());
                FilterValue filterValue = new FilterValue();
                filterValue.setValue(DateUtils.addDay(new Date(), Integer.parseInt(nday)));
                simpleFilterRow.setValue(Collections.singletonList(filterValue));
                parse = true;
            }
        }
        // The condition is serialized again only when a row changed, so an untouched condition
        // passes through as the original text.
        return parse ? filterConditionToJson(filterCondition) : conditionjson;
    }

    private String filterConditionToJson(FilterCondition filterCondition) {
        String modelType = "DynamicFormModel";
        // Serializes through a DcJsonSerializer bound to the DynamicFormModel domain model type.
        // The inherit-write flag is set on the binder before serializeToMap runs, so it applies to
        // this output.
        DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        DcJsonSerializer ser = new DcJsonSerializer(binder);
        binder.setWriteInheritFlag(true);
        Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
        return SerializationUtils.toJsonString(filterConditionMap);
    }

    /**
     * 合并
     */
    private Map<Long, Map<String, List<DynamicObject>>> mergeMap(Map<String, List<DynamicObject>> map) {
        // Regroups table → rows into org id → table → rows using each row's runorg id, and keeps
        // the row order within each table; e.g. table A rows for orgs 1 and 2 become {1: {A:
        // [...]}, 2: {A: [...]}}. Every row needs a runorg reference, or getLong is called on
        // null.
        Map<Long, Map<String, List<DynamicObject>>> result = new HashMap<>(16);
        for (Map.Entry<String, List<DynamicObject>> entry : map.entrySet()) {
            String tableName = entry.getKey();
            List<DynamicObject> values = entry.getValue();
            for (DynamicObject dynamicObject : values) {
                long orgId = dynamicObject.getDynamicObject("runorg").getLong("id");
                if (!result.containsKey(orgId)) {
                    Map<String, List<DynamicObject>> innerMap = new HashMap<>(16);
                    innerMap.put(tableName, Lists.newArrayList(dynamicObject));
                    result.put(orgId, innerMap);
                } else {
                    Map<String, List<DynamicObject>> innerMap = result.get(orgId);
                    List<DynamicObject> list = innerMap.get(tableName);
                    if (list == null) {
                        innerMap.put(tableName, Lists.newArrayList(dynamicObject));
                    } else {
                        list.add(dynamicObject);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copy users are added first for every role type, and role-based users are then merged into
     * the same set, so duplicates collapse. A role type other than common, biz or position yields
     * only the copy users.
     */
    @Override
    public Set<Long> getMessageReceiver(Long orgId, DynamicObject task) {
        Set<Long> result = new HashSet<>();
        String roletype = task.getString("roletype");
        DynamicObjectCollection ccusers = task.getDynamicObjectCollection("ccuser");
        // 抄送人
        if (!CollectionUtils.isEmpty(ccusers)) {
            ccusers.stream().forEach(s -> result.add(s.getLong("fbasedataid_id")));
        }
        // 添加角色
        if ("common".equals(roletype)) {
            DynamicObjectCollection commsysrole = task.getDynamicObjectCollection("commsysrole");
            if (!CollectionUtils.isEmpty(commsysrole)) {
                // 公共角色
                List<String> commsysroleIds = commsysrole.stream().map(s -> s.getString("fbasedataid_id"))
                        .collect(Collectors.toList());
                // For common roles, takes users whose role assignment is for this organization and
                // whose role id is among the task's role ids, which are passed as strings.
                DynamicObjectCollection userObjs = QueryServiceHelper.query(
                        "perm_userrole",
                        "user.id as userId",
                        new QFilter[]{new QFilter("org", "=", orgId), new QFilter("role", "in", commsysroleIds)});
                if (!CollectionUtils.isEmpty(userObjs)) {
                    userObjs.stream().forEach(s -> result.add(s.getLong("userId")));
                }
            }
        } else if ("biz".equals(roletype)) {
            // 业务角色
            DynamicObjectCollection bizsysrole = task.getDynamicObjectCollection("bizsysrole");
            if (!CollectionUtils.isEmpty(bizsysrole)) {
                // 业务角色ID
                List<Long> bizsysroleIds = bizsysrole.stream().map(s -> s.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                // Business roles are first narrowed to those assigned to this organization; if
                // none are, the method returns early with only the copy users collected so far.
                DynamicObjectCollection bizRoleObjs = QueryServiceHelper.query(
                        "perm_bizrole",
                        "id",
                        new QFilter[]{
                                // 组织
                                new QFilter("bizroleorg.org.id", "=", orgId),
                                // 角色ID
                                new QFilter("id", "in", bizsysroleIds)});
                if (!CollectionUtils.isEmpty(bizRoleObjs)) {
                    bizsysroleIds = bizRoleObjs.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
                } else {
                    return result;
                }
                // 和用户角色进行关联
                DynamicObjectCollection userObjs = QueryServiceHelper.query(
                        "perm_userbizrole",
                        "user.id as userId",
                        new QFilter[]{new QFilter("bizrole", "in", bizsysroleIds)});
                if (!CollectionUtils.isEmpty(userObjs)) {
                    userObjs.stream().forEach(s -> result.add(s.getLong("userId")));
                }
            }
        } else if ("position".equals(roletype)) {
            // 岗位
            List<String> names = orgService.getPersonNames(orgId, roletype);
            // names转ids
            DynamicObjectCollection userObjs = QueryServiceHelper.query("bos_user", "id", new QFilter[]{new QFilter("name", "in", names)});
            if (!CollectionUtils.isEmpty(userObjs)) {
                userObjs.stream().forEach(s -> result.add(s.getLong("id")));
            }
        }
        return result;
    }

    /**
     * Only rows stored under the risk run result table key become reminders; other tables in
     * values are ignored, and a missing key gives an empty list. Each row yields one
     * RiskReminderTaskDto that carries the task id, the organization, the period start and end,
     * and the risk.
     */
    @Override
    public List<? super RemindTaskRequest> buildRemindTaskDto(Long orgId, DynamicObject task, Map<String, List<DynamicObject>> values) {
        logger.info("进入发送通知组装数据阶段开始前: 组织为:" + orgId);
        List<? super RemindTaskRequest> list = new ArrayList<>(16);
        // 判断是否是FXL数据
        if (!values.containsKey(TCTRC_RISK_RUN_RESULT)) {
            return list;
        }
        List<DynamicObject> dynamicObjects = values.get(TCTRC_RISK_RUN_RESULT);
        for (DynamicObject dynamicObject : dynamicObjects) {
            RiskReminderTaskDto remindTaskDto = new RiskReminderTaskDto();
            remindTaskDto.setTaskId(task.getLong("id"));
            remindTaskDto.setOrgId(String.valueOf(orgId));
            // The remind type is localized text loaded through ResManager with a fixed resource
            // key, so it is the same for every row.
            remindTaskDto.setRemindType(ResManager.loadKDString("风险类提醒", "FxlMessageFilterDataSourceImpl_0", "taxc-tctb-business", new Object[0]));
            // A missing runorg or risk reference gives empty strings instead of a failure.
            remindTaskDto.setOrgName(Optional.ofNullable(dynamicObject.getDynamicObject("runorg")).map(s -> s.getString("name")).orElse(""));
            remindTaskDto.setOrgNumber(Optional.ofNullable(dynamicObject.getDynamicObject("runorg")).map(s -> s.getString("number")).orElse(""));
            remindTaskDto.setSkssqq(DateUtils.format(dynamicObject.getDate("startdate")));
            remindTaskDto.setSkssqz(DateUtils.format(dynamicObject.getDate("enddate")));
            remindTaskDto.setRiskName(Optional.ofNullable(dynamicObject.getDynamicObject("risk")).map(s -> s.getString("name")).orElse(""));
            remindTaskDto.setRiskNumber(Optional.ofNullable(dynamicObject.getDynamicObject("risk")).map(s -> s.getString("number")).orElse(""));
            list.add(remindTaskDto);
            // The log shows the task's own remindtype field, while the DTO carries the fixed
            // localized text.
            logger.info("发送通知组装数据阶段进行中: 组织为:" + orgId + ",taskid:" + task.getLong("id") + ",remindType:" + task.getString("remindtype")
                    + ",startdate:" + DateUtils.format(dynamicObject.getDate("startdate"))
                    + ",enddate:" + DateUtils.format(dynamicObject.getDate("enddate")) + ",riskName:" +
                    Optional.ofNullable(dynamicObject.getDynamicObject("risk")).map(s -> s.getString("name")).orElse("") +
                    ",riskNumber:" + Optional.ofNullable(dynamicObject.getDynamicObject("risk")).map(s -> s.getString("number")).orElse(""));
        }
        logger.info("进入发送通知组装数据阶段结束后: 累计需要发送的数据条数为:" + list.size());
        return list;
    }

    /**
     * 下拉框
     */
    private static Map<String, List<ValueMapItem>> getAllComboitems() {
        // Maps each bill-status or combo property name of the risk run result entity to its list
        // of combo items.
        Map<String, List<ValueMapItem>> map = new HashMap<>(16);
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(TCTRC_RISK_RUN_RESULT);
        for (IDataEntityProperty property : mainEntityType.getProperties()) {
            if (property instanceof BillStatusProp) {
                map.put(property.getName(), ((BillStatusProp) property).getComboItems());
            }
            if (property instanceof ComboProp) {
                map.put(property.getName(), ((ComboProp) property).getComboItems());
            }
        }
        return map;
    }
}
