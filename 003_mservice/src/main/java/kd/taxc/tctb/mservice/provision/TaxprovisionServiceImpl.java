/*
 * Builds and saves tax provision bills ("itp_proviston_taxes") from a JSON array of header maps
 * and returns a JSON result listing each created bill's source entitynumber and billno.
 * createTaxprovision parses and wraps; doCreateTaxprovision walks each header, uses isDimprovision
 * to decide whether its details must be split by accounting organisation, and calls dealData once
 * per resulting bill. dealData fills the header, has buildEntry create entry rows, copies
 * remaining params that match bill properties, assigns a code-rule number and queues the object.
 * All queued bills are saved together after every header is processed.
 */
package kd.taxc.tctb.mservice.provision;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tctb.business.shareplan.ProvisionSharePlanBusiness;
import kd.taxc.tctb.mservice.api.provision.TaxprovisionService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description: 计提服务接口
 */
public class TaxprovisionServiceImpl implements TaxprovisionService {

    /**
     * Records the raw input, the JSON result and any exception swallowed during creation.
     */
    private static final Log logger = LogFactory.getLog(TaxprovisionServiceImpl.class);

    /**
     * @Description: 生成税金计提单
     * @param: [paramsJson]
     * @return: java.lang.String
     */
    @Override
    public String createTaxprovision(String paramsJson) {
        logger.info("创建税金计提单参数：" + paramsJson);
        // The body must be a JSON array; each element is later cast to a map, so a header of
        // another shape throws inside doCreateTaxprovision and is only logged there.
        List listparams = SerializationUtils.fromJsonString(paramsJson, List.class);
        if (listparams == null) {
            return SerializationUtils.toJsonString(BaseResult.fail(ResManager.loadKDString("参数不能为空", "TaxprovisionServiceImpl_0", "taxc-tctb-mservice", new Object[0])));
        }
        List<Map<String, String>> message = doCreateTaxprovision(listparams);
        // An empty list means nothing was saved, either because an exception was caught and logged
        // or because save returned nothing, and that case falls through to the failure result
        // below.
        if (CollectionUtils.isNotEmpty(message)) {
            String result = SerializationUtils.toJsonString(BaseResult.ok(message));
            logger.info("创建税金计提单出参：" + result);
            return result;
        }
        return SerializationUtils.toJsonString(BaseResult.fail(ResManager.loadKDString("计提单生成失败", "TaxprovisionServiceImpl_1", "taxc-tctb-mservice", new Object[0])));
    }

    /**
     * 创建税金计提单
     */
    public List<Map<String, String>> doCreateTaxprovision(List listparams) {
        List<DynamicObject> saveObjects = new ArrayList<>();
        // Capacity is the header count, but one header can yield several bills when its details
        // are split.
        List<Map<String, String>> message = new ArrayList<>(listparams.size());
        try {
            for (int i = 0; i < listparams.size(); i++) {
                Map<String, Object> params = (LinkedHashMap) listparams.get(i);
                //创建一个含有实体属性名的set用于在后面对动态对象赋值排查先添加非非实体属性如details进去
                Set<String> noExtraProps = new HashSet<>(16);

                //保存下details属性，防止污染之后的自由实体属性赋值
                Object taxorg = params.get("taxorg");
                Object accountorg = params.get("accountorg");
                Object details = params.get("details");
                // Marking "details" as consumed keeps the generic property copy in dealData from
                // writing the raw detail list onto the bill.
                noExtraProps.add("details");

                Object taxtype = params.get("taxtype");
                // Splitting is considered only when details, taxorg and taxtype are all present
                // and isDimprovision finds a matching share plan; ids pass through String.valueOf
                // so any numeric JSON value becomes a Long, while a non-numeric value throws and
                // aborts the batch in the catch below.
                if (details != null && taxorg != null && taxtype != null && isDimprovision(Long.valueOf(String.valueOf(taxorg)), Long.valueOf(String.valueOf(taxtype)))) {
                    List<Map<String, Object>> detailDatas = (List<Map<String, Object>>) details;
                    if (CollectionUtils.isNotEmpty(detailDatas)) {
                        //需要对计提明细进行拆单 判定条件,当前传递的明细中含有核算组织
                        Map<Optional<Object>, List<Map<String, Object>>> detailsByAccountorg = detailDatas.stream().collect(Collectors.groupingBy(d -> Optional.ofNullable(ObjectUtils.defaultIfNull(d.get("accountorg"), accountorg))));
                        for (Map.Entry<Optional<Object>, List<Map<String, Object>>> accountorgDetailsEntry : detailsByAccountorg.entrySet()) {
                            // Each group becomes its own bill with that accounting organisation
                            // and merged entry rows; an empty key gives a null accountorg.
                            dealData(saveObjects, params, noExtraProps, accountorgDetailsEntry.getValue(), accountorgDetailsEntry.getKey().orElse(null), Boolean.TRUE);
                        }
                    } else {
                        // An empty detail list still produces one bill, but buildEntry adds no
                        // entries to it.
                        dealData(saveObjects, params, noExtraProps, details, accountorg, Boolean.FALSE);
                    }
                }
                //不满足拆单条件，走普通处理
                else {
                    dealData(saveObjects, params, noExtraProps, details, accountorg, Boolean.FALSE);
                }
            }
            // Saving happens once after the loop, so an exception while building any header means
            // no bill is saved.
            if (CollectionUtils.isNotEmpty(saveObjects)) {
                Object[] successResult = SaveServiceHelper.save(
                        saveObjects.toArray(new DynamicObject[saveObjects.size()]));
                if (ObjectUtils.isNotEmpty(successResult)) {
                    for (Object result : successResult) {
                        Map<String, String> map = new HashMap<>(1);
                        DynamicObject dynamicObject = (DynamicObject) result;
                        // One map per saved bill, keyed by the source entitynumber with the
                        // generated billno as value; bills split from one header share the same
                        // key in separate maps.
                        map.put(dynamicObject.getString("entitynumber"), dynamicObject.getString("billno"));
                        message.add(map);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, not rethrown; the returned list then holds only what was
            // added before the failure, which is empty unless the failure came after save.
            logger.error("生成税金计提单接口 异常报错" + e.getMessage(), e);
        }
        return message;
    }

    /**
     * @param saveObjects 返回的计提单集合
     * @param params      创建计提单接口中的参数
     * @param noExtraProps 已经获取的传递参数数据map中的key
     * @param details     明细数据，需要根据明细中的某些值进行拆单
     * @param accountorg  核算组织，经过判定之后的
     * @param needSplit   是否需要根据明细数据进行拆分计提行数据
     */
    private void dealData(List<DynamicObject> saveObjects, Map<String, Object> params, Set<String> noExtraProps, Object details, Object accountorg, boolean needSplit) {
        // Every header key read here is recorded in noExtraProps so the generic copy at the end
        // skips it; accountorg is recorded too but taken from the argument, which can differ from
        // params after a split.
        Object taxsystem = params.get("taxsystem");
        noExtraProps.add("taxsystem");
        Object taxtype = params.get("taxtype");
        noExtraProps.add("taxtype");
        //所属地区
        Object taxarea = params.get("taxarea");
        noExtraProps.add("taxarea");
        Object taxorg = params.get("taxorg");
        noExtraProps.add("taxorg");
        noExtraProps.add("accountorg");
        Object item = params.get("provistonitem");
        noExtraProps.add("provistonitem");
        Object startdate = params.get("startdate");
        noExtraProps.add("startdate");
        Object enddate = params.get("enddate");
        noExtraProps.add("enddate");
        Object entrydate = params.get("entrydate");
        noExtraProps.add("entrydate");
        Object coins = params.get("coins");
        noExtraProps.add("coins");
        //价税合计总金额
        Object total = params.get("total");
        noExtraProps.add("total");
        //来源单据实体key
        Object entitytype = params.get("entitytype");
        noExtraProps.add("entitytype");
        //来源单据实体编号
        Object entitynumber = params.get("entitynumber");
        noExtraProps.add("entitynumber");
        Object creator = params.get("creator");
        noExtraProps.add("creator");
        Object modifier = params.get("modifier");
        noExtraProps.add("modifier");
        Object accountsettype = params.get("accountsettype");
        noExtraProps.add("accountsettype");
        //来源单据类型
        Object sourcedrafttype = params.get("sourcedrafttype");
        noExtraProps.add("sourcedrafttype");

        // One timestamp serves as both createtime and modifytime.
        Date date = new Date();
        DynamicObject dynamicObject = BusinessDataServiceHelper
                .newDynamicObject("itp_proviston_taxes");
        dynamicObject.set("taxorg", taxorg);
        dynamicObject.set("accountorg", accountorg);
        dynamicObject.set("taxsystem", taxsystem);
        dynamicObject.set("taxtype", taxtype);
        dynamicObject.set("taxarea", taxarea);
        dynamicObject.set("provistonitem", item);
        // Dates must arrive as "yyyy-MM-dd" strings; a missing date leaves the field null.
        dynamicObject.set("startdate",
                null != startdate
                        ? DateUtils.stringToDate((String) startdate,
                        "yyyy-MM-dd")
                        : null);
        dynamicObject.set("enddate",
                null != enddate
                        ? DateUtils.stringToDate((String) enddate, "yyyy-MM-dd")
                        : null);
        dynamicObject.set("entrydate",
                null != entrydate
                        ? DateUtils.stringToDate((String) entrydate,
                        "yyyy-MM-dd")
                        : null);
        dynamicObject.set("coins", coins);
        dynamicObject.set("total", total);
        // isvoucher and billstatus get fixed starting values, but they are not in noExtraProps, so
        // a same-named key in params overwrites them in the copy loop below, as it would
        // createtime and modifytime.
        dynamicObject.set("isvoucher", "0");
        dynamicObject.set("billstatus", "A");
        dynamicObject.set("entitytype", entitytype);
        dynamicObject.set("entitynumber", entitynumber);
        dynamicObject.set("creator", creator);
        dynamicObject.set("createtime", date);
        dynamicObject.set("modifier", modifier);
        dynamicObject.set("modifytime", date);
        dynamicObject.set("accountsettype", accountsettype);
        // In split mode buildEntry replaces total with the sum of its rows; because "total" is in
        // noExtraProps, the later copy loop does not restore the passed value.
        if (details != null) {
            //创建单据分录
            //有判定条件时，创建明细行按照特别处理
            buildEntry((List<Map<String, Object>>) details, dynamicObject, needSplit);
        }

        // An explicit sourcedrafttype wins; otherwise the name of the bos_entityobject whose id is
        // entitytype is used, loaded from cache.
        if (ObjectUtils.isNotEmpty(sourcedrafttype)) {
            dynamicObject.set("sourcedrafttype", sourcedrafttype);
        } else if (ObjectUtils.isNotEmpty(entitytype)) {
            DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(entitytype, "bos_entityobject", "name");
            dynamicObject.set("sourcedrafttype", object.getString("name"));
        }

        //遍历自由实体属性进行数据赋值,防止部分数据多传报错
        List<String> propertyNames = new ArrayList<>(16);
        // Only keys that are real properties of the bill type are copied, so extra keys in params
        // are ignored instead of failing on set.
        for (IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            propertyNames.add(property.getName());
        }
        for (Map.Entry entry : params.entrySet()) {
            if (!noExtraProps.contains(entry.getKey()) && propertyNames.contains(entry.getKey()))
                dynamicObject.set((String) entry.getKey(), entry.getValue());
        }

        //编码处理
        ICodeRuleService codeRuleService = ServiceFactory
                .getService(ICodeRuleService.class);
        // The number is requested after all fields are set, so the code rule sees the filled
        // object, and it replaces any billno copied from params.
        String number = codeRuleService.getNumber(
                "itp_proviston_taxes", dynamicObject, null);
        dynamicObject.set("billno", number);
        // The bill is only queued here; doCreateTaxprovision saves it.
        saveObjects.add(dynamicObject);
    }

    /**
     * 构建计提明细分录
     *
     * @param details 明细数据
     * @param obj     主表数据
     * @param needSplit 指定生成明细数据时是否进行明细细分
     */
    private static void buildEntry(List<Map<String, Object>> details,
                                   DynamicObject obj, boolean needSplit) {
        // Null or empty details leave the bill without entries and, in split mode, without a
        // recomputed total.
        if (CollectionUtils.isEmpty(details)) {
            return;
        }

        if (needSplit) {
            // Rows are merged by taxitem, business dimension type and dimension id; groupingBy
            // builds a HashMap, so row order need not follow input order.
            Map<String, List<Map<String, Object>>> detailGroupMap = details.stream().collect(Collectors.groupingBy(o -> getDetailGroupKey(o)));
            BigDecimal total = BigDecimal.ZERO;
            DynamicObjectCollection entry = obj
                    .getDynamicObjectCollection("taxesentryentity");
            for (Map.Entry<String, List<Map<String, Object>>> detailListEntry : detailGroupMap.entrySet()) {
                if (detailListEntry.getValue() == null || detailListEntry.getValue().size() == 0) {
                    continue;
                }
                // The first detail of a group supplies the descriptive fields and only sjjt is
                // summed. Example: two details keyed "7_T_5" with sjjt 10 and 15 give one row with
                // jtsj 25, and with one more row of 5 the bill total becomes 30.
                Map<String, Object> detail = detailListEntry.getValue().get(0);
                DynamicObject entryObj = entry.addNew();
                entryObj.set("taxitem", detail.get("taxitem"));
                entryObj.set("bizdimensiontype",
                        detail.get("bizdimensiontype"));
                entryObj.set("bizdimensionname",
                        detail.get("bizdimensionname"));
                entryObj.set("bizdimensionid", detail.get("bizdimensionid"));
                BigDecimal jtsj = getSumJtsj(detailListEntry.getValue());
                entryObj.set("jtsj",jtsj);
                total = total.add(jtsj);
            }
            obj.set("total", total);

        } else {
            DynamicObjectCollection entry = obj
                    .getDynamicObjectCollection("taxesentryentity");
            // Without splitting each detail becomes its own row and the header total stays as
            // passed in params.
            details.stream().forEach(o -> {
                DynamicObject entryObj = entry.addNew();
                entryObj.set("bizdimensiontype",
                        o.get("bizdimensiontype"));
                entryObj.set("bizdimensionname",
                        o.get("bizdimensionname"));
                entryObj.set("bizdimensionid", o.get("bizdimensionid"));
                entryObj.set("taxitem", o.get("taxitem"));
                // The input key is "sjjt" while the entry field is "jtsj"; the value is stored as
                // given, not converted.
                entryObj.set("jtsj", o.get("sjjt"));
            });
        }
    }

    /**
     * Missing values appear as "null" in the key via String.valueOf, so details lacking the same
     * fields still group together, e.g. taxitem 7 with no dimension gives "7_null_null".
     */
    private static String getDetailGroupKey(Map<String, Object> o) {
        String dim = "%s_%s_%s";
        String taxitem = String.valueOf(o.get("taxitem"));
        String bizdimensiontype = String.valueOf(o.get("bizdimensiontype"));
        String bizdimensionid = String.valueOf(o.get("bizdimensionid"));
        return String.format(dim, taxitem, bizdimensiontype, bizdimensionid);
    }

    private static BigDecimal getSumJtsj(List<Map<String, Object>> values) {
        if (values == null || values.size() == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        int size = values.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> value = values.get(i);
            // sjjt must already be a BigDecimal; null counts as zero, while any other type throws
            // ClassCastException, which aborts the batch in doCreateTaxprovision.
            BigDecimal jtsj = value.get("sjjt") == null ? BigDecimal.ZERO : (BigDecimal) value.get("sjjt");
            total = total.add(jtsj);
        }
        return total;
    }

    /**
     * 判定当前税种下是否配置了按核算组织维度计提的信息
     * @param orgId 税申组织
     * @param categoryId 税种
     * @return 是否配置了维度计提
     */
    private static Boolean isDimprovision(Long orgId,Long categoryId) {
        // Share plans are looked up for this single organisation and tax category under the
        // taxation system id from TaxationsysMappingEnum.CHN.
        DynamicObjectCollection objects = ProvisionSharePlanBusiness.queryProvisionSharePlanByOrgIdsAndCategoryId(Collections.singletonList(orgId), categoryId, TaxationsysMappingEnum.CHN.getId());
        Boolean isDimprovision = false;
        if (CollectionUtils.isNotEmpty(objects)){
            // The result is true as soon as one plan rule both has isdimprovision set and has
            // "accountorg" in its provisiondimension text; no plans means false.
            Optional<DynamicObject> first = objects.stream().filter(o -> o.getBoolean("ruleentity.rule.isdimprovision") && o.getString("ruleentity.rule.provisiondimension").contains("accountorg")).findFirst();
            isDimprovision = first.isPresent();
        }
        return isDimprovision;
    }
}
