/*
 * Validates each relation bill being saved in three stages, stopping at the first stage that adds
 * an error. Two lookups are built once for the whole batch before the loop. One holds the tax orgs
 * for all use orgs. The other holds every relation in the touched groups, merging the bills being
 * saved with stored ones. A bill must have a known tax org and a non-empty entry list whose
 * business numbers all exist and are unique. After that, no entry may share a business number, an
 * overlapping date range and a common tax category with an entry of another relation in the same
 * group.
 */
package kd.taxc.tctb.opplugin.org.mapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.orgmap.OrgMapRelationBusiness;

/**
* @Description 映射关系字典保存校验器
 */
public class OrgMapRelationSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 获取税务组织Map
        Map<Long, DynamicObject> orgMap = getOrgMap();
        // 获取映射集合
        Map<Long, List<DynamicObject>> orgMapingMap = getOrgMapingMap();
        DynamicObject currentObj = null;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            currentObj = dataEntity.getDataEntity();
            // 校验使用组织是否合法
            if (!checkTaxOrgVoild(currentObj, dataEntity, orgMap)) {
                continue;
            }
            // 校验分录信息是否合法,合法时将数据库中已经存在的业务对象id和名称补充进分录中
            if (!checkEntryVolid(currentObj, dataEntity)) {
                continue;
            }
            // 校验税务组织和业务对象的唯一性
            checkTaxOrgBusObjectDuplicate(currentObj, dataEntity, orgMapingMap);
        }
    }

    protected Map<Long, DynamicObject> getOrgMap() {
        DynamicObject currentObj = null;
        List<Long> orgIds = new ArrayList<>(10);
        DynamicObject useOrg = null;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            currentObj = dataEntity.getDataEntity();
            useOrg = currentObj.getDynamicObject("useorg");
            if (useOrg != null) {
                orgIds.add(useOrg.getLong("id"));
            }
        }
        Map<Long, DynamicObject> orgMap = new HashMap<>(10);
        if (orgIds.size() > 0) {
            // If the service result is null or unsuccessful, the map stays empty and every bill
            // with a use org is reported as not existing or not enabled.
            TaxResult<List<DynamicObject>> taxResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgIds(orgIds);
            if (taxResult != null && taxResult.isSuccess()) {
                // toMap without a merge function throws if the returned rows contain the same id
                // twice.
                orgMap = taxResult.getData().stream().collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
            }
        }
        return orgMap;
    }

    protected Map<Long, List<DynamicObject>> getOrgMapingMap() {
        DynamicObject currentObj = null;
        List<Long> groupIds = new ArrayList<>(10);
        DynamicObject group = null;
        List<DynamicObject> relations = new ArrayList<>(10);
        Map<Long, DynamicObject> currentById = new HashMap<>(10);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            currentObj = dataEntity.getDataEntity();
            group = currentObj.getDynamicObject("group");
            if (group != null) {
                groupIds.add(group.getLong("id"));
                relations.add(currentObj);
                // Bills being saved are indexed by id so stored copies of them are dropped below
                // and their in-memory state is used instead.
                currentById.put(currentObj.getLong("id"), currentObj);
            }
        }
        // 获取分组下的所有映射关系
        Map<Long, List<DynamicObject>> orgMapingMap = new HashMap<>(10);
        if (groupIds.size() > 0) {
            DynamicObject[] dbColls = OrgMapRelationBusiness.queryOrgMapRelationByGroupIds(groupIds);
            // 排除掉当前正在校验的单据
            List<DynamicObject> uniqueDbColls = Stream.of(dbColls).filter(obj -> !currentById.containsKey(obj.getLong("id")))
                    .collect(Collectors.toList());
            relations.addAll(uniqueDbColls);
            // Relations are grouped by group.id. Because bills from this batch are included, bills
            // saved together are also compared with each other.
            relations.forEach(v -> {
                Long groupId = v.getLong("group.id");
                if (!orgMapingMap.containsKey(groupId)) {
                    orgMapingMap.put(groupId, new ArrayList(10));
                }
                orgMapingMap.get(groupId).add(v);
            });
        }
        return orgMapingMap;
    }

    protected boolean checkTaxOrgVoild(DynamicObject currentObj, ExtendedDataEntity dataEntity, Map<Long, DynamicObject> orgMap) {
        DynamicObject useOrg = currentObj.getDynamicObject("useorg");
        if (useOrg == null) {
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("请输入税务组织。", "OrgMapRelationSaveValidator_0","taxc-tctb-opplugin")));
            return false;
        }
        Long orgId = useOrg.getLong("id");
        String number = useOrg.getString("number");
        DynamicObject taxOrg = orgMap.get(orgId);
        if (taxOrg == null) {
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：该税务组织不存在或者未启用。", "OrgMapRelationSaveValidator_1","taxc-tctb-opplugin"), number));
            return false;
        }
        return true;
    }


    protected boolean checkEntryVolid(DynamicObject currentObj, ExtendedDataEntity dataEntity) {
        DynamicObjectCollection busObjectSubCol = currentObj.getDynamicObjectCollection("entryentity");
        if (busObjectSubCol.isEmpty()) {
            addErrorMessage(dataEntity, ResManager.loadKDString("映射关系分录不能为空。", "OrgMapRelationSaveValidator_2","taxc-tctb-opplugin"));
            return false;
        }
        Set<String> businessNumberSet = busObjectSubCol.stream().map(o -> o.getString("businessnumber")).collect(Collectors.toSet());
        String mapObjectId = currentObj.getString("group.mapobject.id");
        QFilter busNumberFilter = new QFilter("number", "in", businessNumberSet);
        DynamicObjectCollection businessNumberCol = OrgMapRelationBusiness.queryBusinessObject(mapObjectId, "id,number,name", new QFilter[]{busNumberFilter});
        // Fewer returned rows than distinct numbers means at least one code has no match, and the
        // error lists only those codes.
        if (businessNumberSet.size() > businessNumberCol.size()) {
            //至少有一个不存在的
            Set<String> foundNumbers = businessNumberCol.stream().map(o -> o.getString("number")).collect(Collectors.toSet());
            //获取这些不存在的业务对象
            businessNumberSet.removeIf(o -> foundNumbers.contains(o));
            String businessNumber = StringUtil.join(businessNumberSet, ",");
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("查不到业务对象编码：%s", "OrgMapRelationSaveValidator_3","taxc-tctb-opplugin"), businessNumber));
            return false;
        }
        // The distinct set is smaller than the entry count only when a number repeats. Example:
        // entries A, B, A give a set of size 2 against 3 rows, and the message lists A.
        if (businessNumberSet.size() < busObjectSubCol.size()) {
            //说明业务对象编码有重复的
            Map<String, Integer> numberCounts = new HashMap<>();
            busObjectSubCol.stream().forEach(o -> {
                String businessNumber = o.getString("businessnumber");
                if (null != numberCounts.get(businessNumber)) {
                    Integer v = numberCounts.get(businessNumber);
                    numberCounts.put(businessNumber, v + 1);
                } else {
                    numberCounts.put(businessNumber, 1);
                }
            });
            List<String> numbers = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : numberCounts.entrySet()) {
                if (entry.getValue() > 1) {
                    numbers.add(entry.getKey());
                }
            }
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("业务对象编码重复：%s", "OrgMapRelationSaveValidator_4","taxc-tctb-opplugin")
                    , StringUtil.join(numbers, ",")));
            return false;
        }

        // If the query returns the same number twice, the merge keeps the first row and avoids a
        // duplicate-key exception.
        Map<String, DynamicObject> busObjectMap = businessNumberCol
                .stream()
                .collect(Collectors.toMap(k -> k.getString("number"), v -> v, (v1, v2) -> v1));
        DynamicObject dbBusObject = null;
        //分录未填业务对象id时，补充业务对象id和名称
        for (DynamicObject busObject : busObjectSubCol) {
            dbBusObject = busObjectMap.get(busObject.getString("businessnumber"));
            // Only entries with an empty businessid are filled. An entry that already holds an id
            // keeps both its id and its name.
            if (dbBusObject != null && !StringUtil.isNotEmpty(busObject.getString("businessid"))) {
                busObject.set("businessid", dbBusObject.get("id"));
                busObject.set("businessname",dbBusObject.get("name"));

            }
        }
        return true;
    }


    protected void checkTaxOrgBusObjectDuplicate(DynamicObject currentObj, ExtendedDataEntity dataEntity, Map<Long, List<DynamicObject>> orgMapingMap) {
        Long groupId = currentObj.getLong("group.id");
        List<DynamicObject> groupRelations = orgMapingMap.get(groupId);
        // A bill without a group has no list in the map and is skipped here.
        if (groupRelations == null || groupRelations.size() == 0) {
            // 分组下没有映射关系,无需校验
            return;
        }
        // 排除当前的DynamicObject,自己不能和自己判断是否重复
        List<DynamicObject> orgRelations = null;
        // A change bill must not be reported as clashing with the bill it was made from, so that
        // source id is excluded as well as its own id.
        if (isChangeBill()) {
            orgRelations = groupRelations.stream().filter(obj -> currentObj.getLong("id") != obj.getLong("id")
                    && currentObj.getLong("sourcebillid") != obj.getLong("id")).collect(Collectors.toList());
        } else {
            orgRelations = groupRelations.stream().filter(obj -> currentObj.getLong("id") != obj.getLong("id")).collect(Collectors.toList());
        }
        //税务组织名称
        String orgName = currentObj.getDynamicObject("useorg").getString("name");
        DynamicObjectCollection busObjectSubCol = currentObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject currentBusObject : busObjectSubCol) {
            String businessNumber = currentBusObject.getString("businessnumber");
            String businessName = currentBusObject.getString("businessname");
            Date startDate = currentBusObject.getDate("startdate");
            Date endDate = currentBusObject.getDate("enddate");
            String taxType = currentBusObject.getString("taxcategory");
            for (DynamicObject relation : orgRelations) {
                for (DynamicObject busObject : relation.getDynamicObjectCollection("entryentity")) {
                    String oldBusinessNumber = busObject.getString("businessnumber");
                    Date oldStartDate = busObject.getDate("startdate");
                    Date oldEndDate = busObject.getDate("enddate");
                    String oldTaxType = busObject.getString("taxcategory");
                    // 业务对象编码不同时无需再比较日期和税种
                    if (!businessNumber.equals(oldBusinessNumber)) {
                        continue;
                    }
                    boolean dateDuplicate = hasDateDuplicate(startDate, endDate, oldStartDate, oldEndDate);
                    boolean taxTypeDuplicate = hasTaxTypeDuplicate(taxType, oldTaxType);
                    // An error is added for every clashing pair, so one entry can produce several
                    // messages.
                    if (dateDuplicate && taxTypeDuplicate) {
                        // The placeholders are positional: %1$s is this bill's org, %2$s is the
                        // other relation's org and %3$s is the business name.
                        String message = String.format(ResManager.loadKDString("业务对象：%3$s在同一个有效期内且适用相同税种时，不能对应多个税务组织：%1$s,%2$s", "OrgMapRelationSaveValidator_5","taxc-tctb-opplugin")
                                , orgName, relation.getString("useorg.name"), businessName);
                        addErrorMessage(dataEntity, message);
                    }
                }
            }
        }
    }

    /**
     * 判断时间段是否重复,新加入的时间，是否和其他时间有重合部分
     *
     * @param beginTime 新加入开始时间
     * @param endTime   新加入结束时间
     * @param startDate 现有新加入对比开始时间
     * @param endDate   现有新加入对比结束时间
     */
    protected boolean hasDateDuplicate(Date beginTime, Date endTime, Date startDate, Date endDate) {
        // Any non-null, non-empty intersection array counts as an overlap.
        Date[] intersection = DateUtils.getIntersectionDate(beginTime, endTime, startDate, endDate);
        if (intersection != null && intersection.length > 0) {
            return true;
        }
        return false;
    }

    protected boolean hasTaxTypeDuplicate(String taxType, String oldTaxType) {
        // An empty tax category on either side is treated as clashing with anything. Examples: ""
        // against "11" clashes, "11,12" against "12" clashes on 12, and "11" against "13" does not
        // clash.
        if (StringUtil.isEmpty(taxType) || StringUtil.isEmpty(oldTaxType)) {
            return true;
        }
        String[] taxTypes = taxType.split(",");
        List<String> oldTaxTypes = Arrays.asList(oldTaxType.split(","));
        for (String value : taxTypes) {
            if (oldTaxTypes.contains(value)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the validator's entity key, whereas the save operation reads the bill entity type's
     * name.
     */
    private boolean isChangeBill() {
        return "tctb_xorgmaprelation".equals(getEntityKey());
    }
}
