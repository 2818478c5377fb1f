/*
 * Turns a reminder task's ordered rule entries into matching records grouped by organization, then
 * works out who gets notified and what each reminder row shows. filterDataSource runs the rules as
 * a chain: each rule's query is narrowed to the organizations the previous rule returned. The
 * per-table results are then regrouped by organization through mergeMap, and only organizations
 * with results for every rule survive. "Last N days" conditions are rewritten into a fixed date
 * bound before querying. getMessageReceiver resolves recipients for one organization from the
 * task's role settings, and buildRemindTaskDto turns that organization's taxable listing records
 * into reminder rows.
 */
package kd.taxc.tctb.business.message;

import com.google.common.collect.Lists;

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
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.metadata.MetadataUtil;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.FilterBuilderUtils;
import kd.taxc.tctb.business.org.OrgService;

public class NssbMessageFilterDataSourceImpl implements IMessageFilterDataSource {

    /**
     * Entity whose records are the only ones turned into reminder rows, and whose combo fields
     * feed allComboitems.
     */
    public static final String BDTAXR_TAXABLE_LISTING = "bdtaxr_taxable_listing";
    /**
     * Filled once when the class is initialized and keyed by property name, so metadata changes
     * made later are not seen until the class is loaded again.
     */
    public static Map<String, List<ValueMapItem>> allComboitems = getAllComboitems();
    /**
     * Used only for the "position" role type, to look up person names for an organization.
     */
    private OrgService orgService = new OrgService();
    /**
     * Returns organization id → table name → records, or an empty map when the task has no rule
     * entries. Example with three rules on tables A, B and C: org 101, found in all three, stays;
     * org 102, found only in A and B, has two tables against three rules and is dropped.
     */
    @Override
    public Map<Long, Map<String, List<DynamicObject>>> filterDataSource(DynamicObject task) {
        Map<Long, Map<String,List<DynamicObject>>> result=new HashMap<>(16);
        DynamicObjectCollection ruleentryentity = task.getDynamicObjectCollection("ruleentryentity");
        if(ruleentryentity==null||ruleentryentity.isEmpty()){
            return result;
        }
        Map<String,List<DynamicObject>> map=new HashMap<>(16);
        List<Long> lastOrgIds=new ArrayList<>();
        // Order matters: rule i is limited to the organizations hit by rule i-1, so reordering the
        // entries changes the result.
        for(int i=0;i<ruleentryentity.size();i++){
            DynamicObject dynamicObject=ruleentryentity.get(i);
            DynamicObject table = dynamicObject.getDynamicObject("table");
            String tableName = table.getString("name");
            String conditionjson = dynamicObject.getString("conditionjson");

            // N-day conditions are rewritten before the filter is built, because the date bound is
            // computed from the current time.
            QFilter qFilter = FilterBuilderUtils.buildFilter(parseNDayFilter(conditionjson), tableName);
            // 后续规则只在上一条规则命中的组织内查询
            if(i>0){
                qFilter.and(new QFilter("org.id","in",lastOrgIds));
            }
            // Loads every field of the table so later steps can read org, tax category, dates and
            // status fields from the same objects.
            DynamicObject[] load = BusinessDataServiceHelper.load(tableName, MetadataUtil.getAllFieldString(tableName), new QFilter[]{qFilter});
            if(load!=null&&load.length>0){
                // Replaced rather than accumulated, so the next rule sees only this rule's
                // organizations; an id appears once per matching record.
                lastOrgIds = Arrays.stream(load).map(s -> s.getDynamicObject("org").getLong("id")).collect(Collectors.toList());
                // Keyed by table name, so two rules on the same table keep only the later rule's
                // records.
                map.put(tableName,Arrays.stream(load).collect(Collectors.toList()));
            }else{
                // 没查询到数据,清空已收集的结果
                map = new HashMap<>(16);
            }
        }
        // Regroups from table → records into organization → table → records.
        result=mergeMap(map);
        Iterator<Map.Entry<Long, Map<String, List<DynamicObject>>>> iterator = result.entrySet().iterator();

        // 只保留命中全部规则的组织
        while (iterator.hasNext()){
            Map.Entry<Long, Map<String, List<DynamicObject>>> entry = iterator.next();

            Map<String, List<DynamicObject>> value = entry.getValue();

            // The number of tables holding records for this organization must equal the number of
            // rules, so an organization missing from any rule's results falls short. It is removed
            // through the iterator, which avoids a concurrent modification error.
            if(value.size()!=ruleentryentity.size()){

                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Returns the original JSON untouched when no row uses "last N days", and a re-serialized
     * condition otherwise.
     */
    private String parseNDayFilter(String conditionjson) {
        FilterCondition filterCondition = FilterBuilderUtils.buildFilterCondition(conditionjson);
        boolean parse=false;
        // 将"最近N天"条件转换为"大于等于当前日期加N天"
        for(SimpleFilterRow simpleFilterRow:filterCondition.getFilterRow()){
            if (CompareTypeEnum.LASTNDAYS.getId().equals(simpleFilterRow.getCompareType())) {
                // The row's first value is read as a string holding N, and a non-numeric value
                // makes Integer.parseInt throw.
                String nday = (String)simpleFilterRow.getValue().get(0).getValue();
                simpleFilterRow.setCompareType(CompareTypeEnum.GREATEROREQUAL.getId());
                FilterValue filterValue = new FilterValue();
                // The bound is new Date() shifted by N days through DateUtils.addDay, so it keeps
                // the current time of day. For example, with N = "7" the row becomes "greater or
                // equal" to now shifted by 7 days.
                filterValue.setValue(DateUtils.addDay(new Date(), Integer.parseInt(nday)));
                simpleFilterRow.setValue(Collections.singletonList(filterValue));
                parse=true;
            }

        }
        return parse ? filterConditionToJson(filterCondition) : conditionjson;
    }

    /**
     * Serializes a condition back into the JSON form that FilterBuilderUtils.buildFilter reads,
     * using the dynamic form domain model.
     */
    private String filterConditionToJson(FilterCondition filterCondition) {
        String modelType="DynamicFormModel";
        DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType(modelType, false));
        DcJsonSerializer ser = new DcJsonSerializer(binder);
        // The inherit flag is set on the binder before serializing so that it applies to the
        // output.
        binder.setWriteInheritFlag(true);
        // 序列化查询条件对象为 Map
        Map<String, Object> filterConditionMap = ser.serializeToMap(filterCondition, null);
        // 序列化为 JSON 字符串
        return SerializationUtils.toJsonString(filterConditionMap);
    }

    /**
     * Example: table A with records for orgs 1 and 2, plus table B with one record for org 1,
     * gives {1: {A: [..], B: [..]}, 2: {A: [..]}}.
     */
    private Map<Long, Map<String, List<DynamicObject>>> mergeMap(Map<String, List<DynamicObject>> map) {
        Map<Long, Map<String, List<DynamicObject>>> result = new HashMap<>(16);
        for (Map.Entry<String, List<DynamicObject>> entry : map.entrySet()) {
            String tableName = entry.getKey();
            List<DynamicObject> values = entry.getValue();
            for (DynamicObject dynamicObject : values) {
                // Each record must reference an organization, and its id is the grouping key.
                long orgId = dynamicObject.getDynamicObject("org").getLong("id");
                // The first record of an organization creates its inner map. Later records append
                // to the list for their table, creating that list when the table is new for the
                // organization.
                if(!result.containsKey(orgId)){
                    Map<String, List<DynamicObject>> innerMap=new HashMap<>(16);
                    innerMap.put(tableName,Lists.newArrayList(dynamicObject));
                    result.put(orgId,innerMap);
                }else{
                    Map<String, List<DynamicObject>> innerMap = result.get(orgId);
                    List<DynamicObject> list = innerMap.get(tableName);
                    if(list==null){
                        innerMap.put(tableName,Lists.newArrayList(dynamicObject));
                    }else{
                        list.add(dynamicObject);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects user ids for one organization. Carbon-copy users are always included, and the role
     * type adds users by common role, business role or position. Any other role type yields only
     * the copied users, and the set removes duplicates.
     */
    @Override
    public Set<Long> getMessageReceiver(Long orgId, DynamicObject task) {
        Set<Long> result = new HashSet<>();
        String roletype = task.getString("roletype");
        DynamicObjectCollection ccusers = task.getDynamicObjectCollection("ccuser");
        if(!CollectionUtils.isEmpty(ccusers)){
            ccusers.stream().forEach(s -> {
                result.add(s.getLong("fbasedataid_id"));
            });
        }
        // Common roles are matched through user-role assignments in this organization, with role
        // ids compared as strings.
        if("common".equals(roletype)){
            DynamicObjectCollection commsysrole = task.getDynamicObjectCollection("commsysrole");
            if(!CollectionUtils.isEmpty(commsysrole)){
                List<String> commsysroleIds = commsysrole.stream().map(s -> s.getString("fbasedataid_id")).collect(Collectors.toList());
                DynamicObjectCollection userObjs = QueryServiceHelper.query("perm_userrole",
                        "user.id as userId",
                        new QFilter[]{new QFilter("org","=",orgId),new QFilter("role","in", commsysroleIds)});
                if(!CollectionUtils.isEmpty(userObjs)){
                    userObjs.stream().forEach(s -> result.add(s.getLong("userId")));
                }
            }
        }else if("biz".equals(roletype)){
            DynamicObjectCollection bizsysrole = task.getDynamicObjectCollection("bizsysrole");
            if(!CollectionUtils.isEmpty(bizsysrole)){
                List<Long> bizsysroleIds = bizsysrole.stream().map(s -> s.getLong("fbasedataid_id")).collect(Collectors.toList());
                // Keeps only the chosen business roles that belong to this organization.
                DynamicObjectCollection bizRoleObjs = QueryServiceHelper.query("perm_bizrole",
                        "id",
                        new QFilter[]{new QFilter("bizroleorg.org.id","=",orgId),new QFilter("id","in",bizsysroleIds)});
               if(!CollectionUtils.isEmpty(bizRoleObjs)){
                   bizsysroleIds = bizRoleObjs.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
               }else{
                   // None of the chosen business roles apply to this organization, so only the
                   // copied users are returned.
                   return result;
               }
                // Users are fetched by the narrowed role ids alone, with no further organization
                // condition.
                DynamicObjectCollection userObjs = QueryServiceHelper.query("perm_userbizrole",
                        "user.id as userId",
                        new QFilter[]{new QFilter("bizrole","in",bizsysroleIds)});
                if(!CollectionUtils.isEmpty(userObjs)){
                    userObjs.stream().forEach(s -> result.add(s.getLong("userId")));
                }
            }
        }else if("position".equals(roletype)){
            // Users are matched by name, so every user sharing a returned name is included.
            List<String> names = orgService.getPersonNames(orgId, roletype);
            DynamicObjectCollection userObjs = QueryServiceHelper.query("bos_user",
                    "id",
                    new QFilter[]{new QFilter("name","in",names)});
            if(!CollectionUtils.isEmpty(userObjs)){
                userObjs.stream().forEach(s -> result.add(s.getLong("id")));
            }
        }
        return result;
    }

    /**
     * Only records under the taxable listing table become reminder rows, one per record, and a map
     * without that key yields an empty list. Missing references become empty strings rather than
     * failing.
     */
    @Override
    public List<? super RemindTaskRequest> buildRemindTaskDto(Long orgId, DynamicObject task, Map<String, List<DynamicObject>> values) {
        List<? super RemindTaskRequest> list=new ArrayList<>(16);
        if(!values.containsKey(BDTAXR_TAXABLE_LISTING)){
            return list;
        }
        List<DynamicObject> dynamicObjects = values.get(BDTAXR_TAXABLE_LISTING);
        for(DynamicObject dynamicObject:dynamicObjects){
            RemindTaskDto remindTaskDto = new RemindTaskDto();
            remindTaskDto.setTaskId(task.getLong("id"));
            // The org id comes from the argument, while the org name and number come from the
            // record's own org reference.
            remindTaskDto.setOrgId(String.valueOf(orgId));
            remindTaskDto.setRemindType(task.getString("remindtype"));
            remindTaskDto.setOrgName(Optional.ofNullable(dynamicObject.getDynamicObject("org")).map(s -> s.getString("name")).orElse(""));
            remindTaskDto.setOrgNumber(Optional.ofNullable(dynamicObject.getDynamicObject("org")).map(s -> s.getString("number")).orElse(""));
            remindTaskDto.setTaxtype(Optional.ofNullable(dynamicObject.getDynamicObject("taxcatetory")).map(s -> s.getString("name")).orElse(""));
            remindTaskDto.setSkssqq(DateUtils.format(dynamicObject.getDate("skssqq")));
            remindTaskDto.setSkssqz(DateUtils.format(dynamicObject.getDate("skssqz")));
            remindTaskDto.setTaxofficeName(Optional.ofNullable(dynamicObject.getDynamicObject("taxauthority")).map(s -> s.getString("name")).orElse(""));
            remindTaskDto.setSbbBillno(dynamicObject.getString("sbbno"));
            // Stored combo values are shown by their display names from allComboitems.
            remindTaskDto.setDraftStatusName(getItemName(dynamicObject, "draftstatus"));
            remindTaskDto.setSbbStatusName(getItemName(dynamicObject, "declarestatus"));
            remindTaskDto.setPayStatusName(getItemName(dynamicObject, "paystatus"));
            remindTaskDto.setDraftTypeName(getItemName(dynamicObject, "dgcategory"));
            remindTaskDto.setSbbTypeName(getItemName(dynamicObject, "sbbcategory"));
            remindTaskDto.setTemplateName(Optional.ofNullable(dynamicObject.getDynamicObject("templatetype")).map(s -> s.getString("name")).orElseGet(() -> ""));
            list.add(remindTaskDto);
        }
        return list;
    }
    /**
     * Reads the taxable listing metadata and collects the items of each bill status and combo
     * property under the property's name.
     */
    private static Map<String,List<ValueMapItem>> getAllComboitems(){
        Map<String, List<ValueMapItem>> map = new HashMap<>(16);
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(BDTAXR_TAXABLE_LISTING);
        for (IDataEntityProperty property : mainEntityType.getProperties()) {
            if(property instanceof BillStatusProp){
                map.put(property.getName(), ((BillStatusProp)property).getComboItems());
            }
            if(property instanceof ComboProp){
                map.put(property.getName(), ((ComboProp)property).getComboItems());
            }
        }
        return map;
    }

    private String getItemName(DynamicObject dynamicObject,String property){
        // Compares the record's stored value with the item values of that property and takes the
        // first matching item's name. Returns "" when the property has no items or no item
        // matches.
        Optional<ValueMapItem> optional = Optional.ofNullable(allComboitems.get(property)).flatMap(s -> s.stream().filter(a -> a.getValue().equals(dynamicObject.getString(property))).findFirst());
        return optional.isPresent() ?  optional.get().getName().toString() : "";
    }
}
