/*
 * Queries tax provision plans from itp_proviston_plan and relates them to each other and to share
 * plans, always loading the same field list. checkGroupFieldUnique builds one filter over the
 * grouping fields, using getPermutations and permute so that multi-value fields match in any
 * order. getSameDimPlans groups plans by the key from getDimKey. specifiedSharing appends plans to
 * share plans as rule rows and saves them.
 */
package kd.taxc.tctb.business.provision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 税金计提计划
 *
 */
public class ProvisionPlanBusiness {

    /**
     * 按税制、税种、税区查询单条启用的计提计划
     *
     * taxationsysId  税收制度
     * categoryId     税种
     * taxareaId      税区
     * return 返回单个计提计划对象
     */
    public static DynamicObject queryOneProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        // When taxareaId is null the tax area is left out of the filter, so a plan in any tax area
        // can match. Only enabled plans (enable = "1") are considered, and a single plan is
        // returned.
        QFilter qFilter;
        if (taxareaId != null) {
            qFilter = new QFilter("taxsystem", "=", taxationsysId).
                    and("taxtype", "=", categoryId).
                    and("taxarea", "=", taxareaId).
                    and("enable", "=", "1");
        } else {
            qFilter = new QFilter("taxsystem", "=", taxationsysId).
                    and("taxtype", "=", categoryId).
                    and("enable", "=", "1");
        }

        return BusinessDataServiceHelper.loadSingle(
                "itp_proviston_plan",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension",
                new QFilter[]{qFilter});
    }

    /**
     * Uses the same filter as queryOneProvisionPlan, including leaving out the tax area when
     * taxareaId is null, but returns every enabled plan that matches.
     */
    public static DynamicObject[] queryProvisionPlan(Long taxationsysId, Long categoryId, Long taxareaId) {
        QFilter qFilter;
        if (taxareaId != null) {
            qFilter = new QFilter("taxsystem", "=", taxationsysId).
                    and("taxtype", "=", categoryId).
                    and("taxarea", "=", taxareaId).
                    and("enable", "=", "1");

        } else {
            qFilter = new QFilter("taxsystem", "=", taxationsysId).
                    and("taxtype", "=", categoryId).
                    and("enable", "=", "1");
        }

        return BusinessDataServiceHelper.load(
                "itp_proviston_plan",
                "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension",
                new QFilter[]{qFilter});
    }


    /**
     * 按主键ID批量查询计提计划
     *
     * @param ids 主键ID列表
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryProvisionPlanByIds(List<Long> ids) {
        return ProvisionPlanDao.queryProvisionPlanByIds(ids, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension");
    }

    /**
     * 检查是否已存在组合组别字段相同的其他启用计提计划
     *
     * @param plan
     * @return boolean
     */
    public static boolean checkGroupFieldUnique(DynamicObject plan) {
        // Returns true when some other enabled plan matches every grouping field below, so true
        // means the grouping is not unique.
        QFilter filter = new QFilter("taxsystem", "=", plan.getLong("taxsystem.id"));
        filter.and("taxtype", "=", plan.getLong("taxtype.id"));
        filter.and("taxarea", "=", plan.getLong("taxarea.id"));
        filter.and("cycle", "=", plan.getString("cycle"));
        filter.and("isdimprovision", "=", plan.getBoolean("isdimprovision"));
        if (StringUtils.isNotEmpty((plan.getString("provisiondimension")))) {
            // A comma-wrapped value such as ",a,b," splits into ["", "a", "b"] because split drops
            // trailing empty strings. More than two parts therefore means at least two values, and
            // these are matched in any order. A single value is compared directly.
            String[] provisiondimensions = plan.getString("provisiondimension").split(",");
            if (provisiondimensions.length > 2) {
                List<String> collect = getPermutations(provisiondimensions);
                filter.and("provisiondimension", "in", collect);
            } else {
                filter.and("provisiondimension", "=", plan.get("provisiondimension"));
            }
        } else {
            // An empty provision dimension matches only plans whose stored value is the empty
            // string.
            filter.and("provisiondimension", "=", "");
        }
        if (CollectionUtils.isNotEmpty(plan.getDynamicObjectCollection("businessdimension"))) {
            // Each business dimension row contributes the id of its fbasedataid. With no rows, the
            // filter compares the id with null.
            List<Object> collect = plan.getDynamicObjectCollection("businessdimension").stream().map(o -> o.getDynamicObject("fbasedataid").get("id")).collect(Collectors.toList());
            filter.and("businessdimension.fbasedataid.id", "in", collect);
        } else {
            filter.and("businessdimension.fbasedataid.id", "=", null);
        }
        filter.and("enable", "=", "1");

        // Book types follow the same rule as the provision dimension: several values match in any
        // order, one value matches exactly, and none matches the empty string.
        if (StringUtils.isNotEmpty((plan.getString("booktype")))) {
            String[] bookTypes = plan.getString("booktype").split(",");
            if (bookTypes.length > 2) {
                List<String> collect = getPermutations(bookTypes);
                filter.and("booktype", "in", collect);
            } else {
                filter.and("booktype", "=", plan.getString("booktype"));
            }
        } else {
            filter.and("booktype", "=", "");
        }
        // Excluding the plan's own id lets an already saved plan be checked without matching
        // itself.
        filter.and("id", "!=", plan.getLong("id"));
        return QueryServiceHelper.exists("itp_proviston_plan", new QFilter[]{filter});
    }

    /**
     * Drops the leading empty part left by split, permutes the rest and wraps each ordering in
     * commas again, so ["", "a", "b"] gives ",a,b," and ",b,a,".
     */
    private static List<String> getPermutations(String[] values) {
        List<String> valueList = new ArrayList<>(Arrays.asList(values));
        valueList.remove(0);
        List<String[]> result = new ArrayList<>();
        permute(valueList.toArray(new String[0]), result, 0, valueList.size() - 1);
        return result.stream().map(permutation -> {
            List<String> element = new ArrayList<>(Arrays.asList(permutation));
            element.add(0, "");
            element.add(element.size(), "");
            return StringUtils.join(element.toArray(), ",");
        }).collect(Collectors.toList());
    }

    /**
     * Builds an eight-part key joined by underscores. Business dimension ids are sorted and joined
     * with a full-width comma, so row order does not change the key. provisiondimension and
     * booktype are used as stored, so their order does change it.
     */
    public static String getUniqueDimKeys(DynamicObject plan) {
        String keyFormat = "%1$1s_%2$s_%3$s_%4$s_%5$s_%6$s_%7$s_%8$s";

        return String.format(keyFormat,
                plan.getLong("taxsystem.id"),
                plan.getLong("taxtype.id"),
                plan.getLong("taxarea.id"),
                plan.getString("cycle"),
                plan.getString("isdimprovision"),
                plan.getString("provisiondimension"),
                plan.getDynamicObjectCollection("businessdimension").stream().map(o -> o.getDynamicObject("fbasedataid").getString("id")).sorted().collect(Collectors.joining("，")),
                plan.getString("booktype"));
    }


    /**
     * 按维度批量查询计提计划
     *
     * @param taxsystemIds 税制列表
     * @param taxtypeIds   税种列表
     * @param taxareaIds   税区列表
     * @return DynamicObject[]
     */
    public static DynamicObject[] queryProvisionPlanByDims(Set<Long> taxsystemIds, Set<Long> taxtypeIds, Set<Long> taxareaIds) {
        return ProvisionPlanDao.queryProvisionPlanByDims(taxsystemIds, taxtypeIds, taxareaIds, "id,number,name,status,creator,modifier,enable,createtime,modifytime,masterid,taxsystem,taxtype,systemset,cycle,method,taxarea,booktype,isdimprovision,provisiondimension,businessdimension");
    }

    /**
     * 获取与给定计提计划税制、税种、税区维度相同的计提计划ID，包含给定计划自身
     *
     * @param ids 传入计提计划ID列表
     * @return List<Long> 相同维度的计提计划id列表
     */
    public static List<Long> getSameDimPlans(List<Long> ids) {
        // The dimension query matches each id against its own set, so it can return cross
        // combinations. For example, inputs (1,10,100) and (2,20,200) also fetch a plan
        // (1,20,100), which the dimMap check drops because 1_20_100 is not an input key. The given
        // plans match their own keys and are returned, and the enable flag is not checked.
        DynamicObject[] plans = queryProvisionPlanByIds(ids);
        Set<Long> taxsystemIds = new HashSet<>(10);
        Set<Long> taxtypeIds = new HashSet<>(10);
        Set<Long> taxareaIds = new HashSet<>(10);
        Map<String, Object> dimMap = new HashMap<>(10);
        for (DynamicObject plan : plans) {
            taxsystemIds.add(plan.getLong("taxsystem.id"));
            taxtypeIds.add(plan.getLong("taxtype.id"));
            taxareaIds.add(plan.getLong("taxarea.id"));
            dimMap.put(getDimKey(plan), plan);
        }
        DynamicObject[] dbPlans = queryProvisionPlanByDims(taxsystemIds, taxtypeIds, taxareaIds);
        return Stream.of(dbPlans).filter(v -> dimMap.containsKey(getDimKey(v))).map(v -> v.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 获取计提计划税制、税种、税区维度的key值
     *
     * @param plan
     * @return String
     */
    public static String getDimKey(DynamicObject plan) {
        // Produces keys such as 1_10_100 from the tax system, tax type and tax area ids.
        String keyFormat = "%1$1s_%2$s_%3$s";
        return String.format(keyFormat, plan.getLong("taxsystem.id"), plan.getLong("taxtype.id"), plan.getLong("taxarea.id"));
    }

    /**
     * 将给定计提计划添加为分摊计划的规则条目
     *
     * @param sharePlanIds 分摊计划ID列表
     * @param ids          计提计划ID列表
     * @return OperationResult
     */
    public static OperationResult specifiedSharing(List<Long> sharePlanIds, List<Long> ids) {
        // Every provision plan is appended to every share plan, so two share plans and three
        // provision plans add six rule rows, and existing rows stay. All share plans are then
        // saved in one operation, and its result is returned.
        DynamicObject[] shardingPlans = ProvisionSharePlanBusiness.queryProvisionSharePlanByIds(sharePlanIds);
        DynamicObject[] plans = queryProvisionPlanByIds(ids);
        // 构建规则条目
        Stream.of(shardingPlans).forEach(shardingPlan -> {
            DynamicObjectCollection ruleCollection = shardingPlan.getDynamicObjectCollection("ruleentity");
            Stream.of(plans).forEach(plan -> {
                DynamicObject ruleRow = ruleCollection.addNew();
                // addNew has already grown the collection, so size minus one is the zero-based
                // position of the new row: with two existing rows the new one gets seq 2.
                ruleRow.set("seq", ruleCollection.size() - 1);
                ruleRow.set("rule", plan);
            });
        });
        // 保存分摊计划
        return OperationServiceHelper.executeOperate("save", "tctb_jtfa_shareplan", shardingPlans, OperateOption.create());
    }

    /**
     * Swaps each position from start to end into start, permutes the remainder, then undoes the
     * swap so the shared array is restored for the next choice. Each finished ordering is copied
     * because the array keeps changing. n values yield n! orderings, for example 24 for four.
     */
    private static void permute(String[] str, List<String[]> ans, int start, int end) {
        if (start == end) {
            ans.add(Arrays.copyOf(str, str.length));
        } else {
            for (int i = start; i <= end; i++) {
                swap(str, i, start);
                permute(str, ans, start + 1, end);
                swap(str, i, start);
            }
        }
    }

    private static void swap(String[] arr, int start, int index) {
        String temp = arr[start];
        arr[start] = arr[index];
        arr[index] = temp;
    }
}
