/*
 * Validates and saves imported rows of taxpayer-entity data, then runs follow-up steps for rows
 * whose tax system code is "001". Before saving, queryGather runs batched queries on every
 * organization, tax system and overseas tax-category code in the batch. beforeSave then applies
 * the results row by row, logging a failure and dropping each bad row. save runs further field
 * checks on all surviving rows and aborts the whole batch if any message was collected. Otherwise
 * it delegates to the base save and processes each saved id for code "001". The static maps pair
 * field keys with the localized labels used in "please fill" messages.
 */
package kd.taxc.tctb.formplugin.org.ver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.taxmain.util.TaxVersionUtil;
import kd.taxc.tctb.business.util.UpgradeUtil;
import kd.taxc.tctb.formplugin.util.TaxPayerTypeUtil;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

public class OrgTaxVerImportPlugin extends BatchImportPlugin {
    /**
     * Keys of the main-info fields that checkFields requires; each value is the label shown in the
     * missing-field message. Because it is a HashMap, messages come out in hash order, not in the
     * order of the put calls.
     */
    private static final Map<String, String> isEntityRelateFields = new HashMap<>();
    /**
     * Bank-entry fields checked per row of "entryentity" in checkFields; "tripleaggrement" is only
     * required when the row's "taxacct" flag is true.
     */
    private static final Map<String, String> bankInfoFields = new HashMap<>();
    /**
     * Shareholder fields, all required for every row of "entryentity1".
     */
    private static final Map<String, String> shareHolderFields = new HashMap<>();
    /**
     * Required fields of each overseas tax entry ("hwsentryentity"), checked in beforeSave before
     * the tax-category code is read from the entry.
     */
    public static final Map<String, String> hwsEntityFields = new HashMap<>();

    /**
     * Property list passed to BusinessDataServiceHelper.load in save; it must include the entry's
     * tax system and "entry_istaxpayer", because save matches entries on the first and reads the
     * second.
     */
    private static final String BASTAX_TAXORG_FIELD = "id,org,taxpayer,istaxpayer,unifiedsocialcode,cmborgtype,status,isvirtual,taxpayerdetail,licensestatus,org_id,cmborgtype_id,entryentity,entryentity.entry_taxpayerdetail,entryentity.entry_taxationsys,entryentity.entry_unifiedsocialcode,entryentity.entry_status,entryentity.entry_istaxpayer,entryentity.entry_taxpayer";

    static {
        isEntityRelateFields.put("taxationsys", ResManager.loadKDString("税收制度", "OrgTaxVerImportPlugin_0", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("accountingstandards", ResManager.loadKDString("适用会计准则或会计制度", "OrgTaxVerImportPlugin_1", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("registertype", ResManager.loadKDString("登记注册类型", "OrgTaxVerImportPlugin_2", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("registertime", ResManager.loadKDString("企业登记时间", "OrgTaxVerImportPlugin_3", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("codeandname", ResManager.loadKDString("所属行业代码及名称", "OrgTaxVerImportPlugin_4", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("registeraddress", ResManager.loadKDString("注册登记区域", "OrgTaxVerImportPlugin_5", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("actualaddress", ResManager.loadKDString("企业实际经营区域", "OrgTaxVerImportPlugin_6", "taxc-tctb-formplugin", new Object[0]));
        isEntityRelateFields.put("taxoffice", ResManager.loadKDString("主管税务机关", "OrgTaxVerImportPlugin_7", "taxc-tctb-formplugin", new Object[0]));

        bankInfoFields.put("bankacct", ResManager.loadKDString("银行账号", "OrgTaxVerImportPlugin_8", "taxc-tctb-formplugin", new Object[0]));
        bankInfoFields.put("acctname", ResManager.loadKDString("账号名称", "OrgTaxVerImportPlugin_9", "taxc-tctb-formplugin", new Object[0]));
        bankInfoFields.put("bankname", ResManager.loadKDString("开户银行", "OrgTaxVerImportPlugin_10", "taxc-tctb-formplugin", new Object[0]));
        bankInfoFields.put("opendate", ResManager.loadKDString("开户时间", "OrgTaxVerImportPlugin_11", "taxc-tctb-formplugin", new Object[0]));
        bankInfoFields.put("taxacct", ResManager.loadKDString("缴税账户", "OrgTaxVerImportPlugin_12", "taxc-tctb-formplugin", new Object[0]));
        bankInfoFields.put("tripleaggrement", ResManager.loadKDString("三方协议号", "OrgTaxVerImportPlugin_13", "taxc-tctb-formplugin", new Object[0]));

        hwsEntityFields.put("hwstaxtype", ResManager.loadKDString("税种", "OrgTaxVerImportPlugin_14", "taxc-tctb-formplugin", new Object[0]));
        hwsEntityFields.put("hwsdeadline", ResManager.loadKDString("缴纳期限", "OrgTaxVerImportPlugin_15", "taxc-tctb-formplugin", new Object[0]));
        hwsEntityFields.put("hwsenable", ResManager.loadKDString("使用状态", "OrgTaxVerImportPlugin_16", "taxc-tctb-formplugin", new Object[0]));


        shareHolderFields.put("name", ResManager.loadKDString("股东名称", "OrgTaxVerImportPlugin_17", "taxc-tctb-formplugin", new Object[0]));
        shareHolderFields.put("fidtype", ResManager.loadKDString("证件类型", "OrgTaxVerImportPlugin_18", "taxc-tctb-formplugin", new Object[0]));
        shareHolderFields.put("idnumber", ResManager.loadKDString("证件号码", "OrgTaxVerImportPlugin_19", "taxc-tctb-formplugin", new Object[0]));
        shareHolderFields.put("investrate", ResManager.loadKDString("投资比例(%)", "OrgTaxVerImportPlugin_20", "taxc-tctb-formplugin", new Object[0]));
        shareHolderFields.put("nationality", ResManager.loadKDString("国籍", "OrgTaxVerImportPlugin_21", "taxc-tctb-formplugin", new Object[0]));
    }
    /**
     * The three overrides below delegate unchanged to BatchImportPlugin.
     */
    @Override
    public String getDefaultKeyFields() {
        return super.getDefaultKeyFields();
    }

    @Override
    public String getBillFormId() {
        return super.getBillFormId();
    }

    @Override
    public String getDefaultImportType() {
        return super.getDefaultImportType();
    }

    /**
     * Always returns true, with no condition on the import options.
     */
    protected boolean isForceBatch() {
        return true;
    }

    /**
     * True only when the context option "importtype" is present, not blank, and equal to "new". It
     * returns false for a missing or empty option map, so queryGather then counts only rows in the
     * current batch.
     */
    private boolean isNewType() {
        Map<String, Object> option = ctx.getOption();
        if (MapUtils.isEmpty(option)) {
            return false;
        }
        Object importtype = option.get("importtype");
        return StringUtils.isNotBlank(importtype) && StringUtils.equals("new", importtype.toString());
    }

    /**
     * data 非空时移除迭代器当前元素
     *
     * @param data     引入数据
     * @param partList 引入数据的迭代器
     */
    private void remove(List<ImportBillData> data, Iterator<ImportBillData> partList) {
        // The removal goes through the iterator, not the list, so the loop in beforeSave can
        // continue. It is skipped when the list is empty.
        if (ObjectUtils.isNotEmpty(data)) {
            partList.remove();
        }
    }

    /**
     * 数据准备
     *
     * @param billdatas                    引入数据
     * @param taxationSysExpdateList       失效的税收制度编码
     * @param taxationSysNoExistList       不存在的税收制度编码
     * @param taxationSysDisableList       未启用的税收制度编码
     * @param taxTypeExpdateList           失效的税种编码
     * @param taxTypeDisableList           未启用的税种编码
     * @param taxTypeNoExistList           不存在的税种编码
     * @param orgNumberNoExistList         不存在的组织编码
     * @param taxTypeTaxationmap           税种编码--税收制度 集合
     * @param orgTaxationMap               组织编码--税收制度 集合
     * @param orgMainExistTaxationMap      已存在主体信息的税收制度编码集合
     */
    private void queryGather(List<ImportBillData> billdatas, List<String> taxationSysExpdateList, List<String> taxationSysNoExistList, List<String> taxationSysDisableList, List<String> taxTypeExpdateList, List<String> taxTypeDisableList, List<String> taxTypeNoExistList, List<String> orgNumberNoExistList, Map<String, String> taxTypeTaxationmap, Map<String, List<String>> orgTaxationMap, Map<String, Map<String, Integer>> orgMainExistTaxationMap) {
        // 查询用组织、税收制度、税种编码数据准备
        final Set<String> orgNumberSet = new HashSet<>();
        final Set<String> taxationsysNumerSet = new HashSet<>();
        final Set<String> taxcategoriesNumberSet = new HashSet<>();
        // One pass over the batch gathers the codes to query and counts rows per organization and
        // tax system. A row with no orgid or taxationsys object adds an empty placeholder, so the
        // sets stay non-empty and the queries below still run.
        for (ImportBillData importBillData : billdatas) {
            JSONObject data = importBillData.getData();
            orgNumberSet.add(ObjectUtils.isNotEmpty(data.getJSONObject("orgid")) ? data.getJSONObject("orgid").getString("number") : "");
            taxationsysNumerSet.add(ObjectUtils.isNotEmpty(data.getJSONObject("taxationsys")) ? data.getJSONObject("taxationsys").getString("number") : "");
            //海外税种编码
            if (data.containsKey("hwsentryentity")) {
                JSONArray hwsEnrtys = data.getJSONArray("hwsentryentity");
                if (ObjectUtils.isNotEmpty(hwsEnrtys)) {
                    for (int i = 0; i < hwsEnrtys.size(); i++) {
                        JSONObject hwsEntry = hwsEnrtys.getJSONObject(i);
                        JSONObject hwstaxtype = hwsEntry.getJSONObject("hwstaxtype");
                        taxcategoriesNumberSet.add(ObjectUtils.isNotEmpty(hwstaxtype) ? hwstaxtype.getString("number") : "");
                    }
                }
            }
            // 统计组织+同一税收制度的纳税主体信息个数
            if (ObjectUtils.isNotEmpty(data.getJSONObject("orgid")) && ObjectUtils.isNotEmpty(data.getJSONObject("taxationsys"))) {
                String orgNumber = data.getJSONObject("orgid").getString("number");
                String taxationsysNumber = data.getJSONObject("taxationsys").getString("number");
                if (orgMainExistTaxationMap.containsKey(orgNumber)) {
                    Map<String, Integer> map = orgMainExistTaxationMap.get(orgNumber);
                    if (map.containsKey(taxationsysNumber)) {
                        map.put(taxationsysNumber, map.get(taxationsysNumber) + 1);
                    } else {
                        map.put(taxationsysNumber, 1);
                    }
                } else {
                    Map<String, Integer> map = new HashMap<>();
                    map.put(taxationsysNumber, 1);
                    orgMainExistTaxationMap.put(orgNumber, map);
                }
            }
        }
        if (ObjectUtils.isNotEmpty(orgNumberSet)) {
            // One "in" query checks every organization code at once. The not-found list is the
            // requested set minus the numbers returned, or the whole set when nothing comes back.
            final QFilter numberQ = new QFilter("number", "in", orgNumberSet);
            DynamicObjectCollection collection = QueryServiceHelper.query("bos_org", "number", new QFilter[]{numberQ});
            if (ObjectUtils.isNotEmpty(collection)) {
                Set<String> existNumberSet = collection.stream().map(o -> o.getString("number")).collect(Collectors.toSet());
                orgNumberNoExistList.addAll(orgNumberSet.stream().filter(number -> !existNumberSet.contains(number)).collect(Collectors.toList()));
            } else {
                orgNumberNoExistList.addAll(orgNumberSet);
            }
            //组织的税收制度信息
            DynamicObjectCollection taxOrgRows = QueryServiceHelper.query("bastax_taxorg", "org.number,entryentity,entryentity.entry_taxationsys.number", new QFilter[]{new QFilter("org.number", "in", orgNumberSet)});
            for(DynamicObject row : taxOrgRows) {
                String orgNumber = row.getString("org.number");
                if (orgTaxationMap.containsKey(orgNumber)) {
                    orgTaxationMap.get(orgNumber).add(row.getString("entryentity.entry_taxationsys.number"));
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(row.getString("entryentity.entry_taxationsys.number"));
                    orgTaxationMap.put(orgNumber, list);
                }
            }

            //新类型引入的数据：tctb_tax_main纳税主体信息
            if (isNewType()) {
                DynamicObjectCollection orgMainCol = QueryServiceHelper.query("tctb_tax_main", "orgid.number,taxationsys.number", new QFilter[]{new QFilter("orgid.number", "in", orgNumberSet)});
                for(DynamicObject row : orgMainCol) {
                    String orgNumber = row.getString("orgid.number");
                    String taxationsysNumber = row.getString("taxationsys.number");
                    if (orgMainExistTaxationMap.containsKey(orgNumber)) {
                        Map<String, Integer> map = orgMainExistTaxationMap.get(orgNumber);
                        if (map.containsKey(taxationsysNumber)) {
                            map.put(taxationsysNumber, map.get(taxationsysNumber) + 1);
                        } else {
                            map.put(taxationsysNumber, 1);
                        }
                    } else {
                        Map<String, Integer> map = new HashMap<>();
                        map.put(taxationsysNumber, 1);
                        orgMainExistTaxationMap.put(orgNumber, map);
                    }
                }
            }

        }
        if (ObjectUtils.isNotEmpty(taxationsysNumerSet)) {
            final QFilter taxNumberQ = new QFilter("number", "in", taxationsysNumerSet);
            // The tax-system result sorts each found code into at most one list. Code with enable
            // not equal to "1" (case-insensitive) goes to the disabled list and is not checked for
            // dates. Otherwise it goes to the expired list when DateUtils.isEffectiveDate is false
            // for now against activedate and expdate.
            DynamicObjectCollection collection = QueryServiceHelper.query("bd_taxationsys", "number,expdate,activedate,enable", new QFilter[]{taxNumberQ});
            for(DynamicObject row : collection) {
                if (!StringUtil.equalsIgnoreCase(row.getString("enable"), "1")) {
                    taxationSysDisableList.add(row.getString("number"));
                } else {
                    if (!DateUtils.isEffectiveDate(new Date(), row.getDate("activedate"), row.getDate("expdate"))) {
                        taxationSysExpdateList.add(row.getString("number"));
                    }
                }
            }
            // Codes absent from the result go to the not-exist list, so a code is never both
            // missing and disabled or expired.
            if (ObjectUtils.isNotEmpty(collection)) {
                Set<String> existNumberSet = collection.stream().map(o -> o.getString("number")).collect(Collectors.toSet());
                taxationSysNoExistList.addAll(taxationsysNumerSet.stream().filter(number -> !existNumberSet.contains(number)).collect(Collectors.toList()));
            } else {
                taxationSysNoExistList.addAll(taxationsysNumerSet);
            }
        }
        if (!ObjectUtils.isEmpty(taxcategoriesNumberSet)) {
            final QFilter taxNumberQ = new QFilter("number", "in", taxcategoriesNumberSet);
            //查询税种及对应的税收制度 taxationsysid.number，用于校验税种是否属于填写的税收制度
            DynamicObjectCollection collection = QueryServiceHelper.query("bd_taxcategory", "number,taxationsysid.number,activedate,expdate,enable", new QFilter[]{taxNumberQ});
            for(DynamicObject row : collection) {
                String number = row.getString("number");
                if (!StringUtil.equalsIgnoreCase(row.getString("enable"), "1")) {
                    taxTypeDisableList.add(number);
                } else {
                    if (!DateUtils.isEffectiveDate(new Date(), row.getDate("activedate"), row.getDate("expdate"))) {
                        taxTypeExpdateList.add(number);
                    } else {
                        // Only enabled, currently effective categories enter taxTypeTaxationmap.
                        // The ownership check in beforeSave therefore applies only to them;
                        // disabled or expired codes are rejected earlier by their own lists.
                        taxTypeTaxationmap.put(row.getString("number"), row.getString("taxationsysid.number"));
                    }
                }
            }
            if (ObjectUtils.isNotEmpty(collection)) {
                Set<String> existNumberSet = collection.stream().map(o -> o.getString("number")).collect(Collectors.toSet());
                taxTypeNoExistList.addAll(taxcategoriesNumberSet.stream().filter(number -> !existNumberSet.contains(number)).collect(Collectors.toList()));
            } else {
                taxTypeNoExistList.addAll(taxcategoriesNumberSet);
            }
        }
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // The collections below are filled by queryGather and then only read. queryGather must run
        // before the loop, because every check depends on its results.
        if (ObjectUtils.isNotEmpty(billdatas)) {
            List<String> orgNumberNoExistList = new ArrayList<>();
            List<String> taxationSysExpdateList = new ArrayList<>();
            List<String> taxationSysNoExistList = new ArrayList<>();
            List<String> taxationSysDisableList = new ArrayList<>();

            List<String> taxTypeExpdateList = new ArrayList<>();
            List<String> taxTypeDisableList = new ArrayList<>();
            List<String> taxTypeNoExistList = new ArrayList<>();
            //税种编码--税收制度 集合
            Map<String, String> taxTypeTaxationmap = new HashMap<>();
            //组织编码--税收制度 集合
            Map<String, List<String>> orgTaxationMap = new HashMap<>();
            //已存在主体信息的税收制度编码集合
            Map<String, Map<String, Integer>> orgMainExistTaxationMap = new HashMap<>();

            queryGather(billdatas, taxationSysExpdateList, taxationSysNoExistList, taxationSysDisableList
                    , taxTypeExpdateList, taxTypeDisableList, taxTypeNoExistList, orgNumberNoExistList
                    , taxTypeTaxationmap, orgTaxationMap, orgMainExistTaxationMap);

            // The checks run in a fixed order, and the first failure logs against the row's start
            // index, removes the row and skips the rest. Rows that pass stay in billdatas for the
            // base beforeSave and save.
            for (Iterator<ImportBillData> it = billdatas.iterator(); it.hasNext(); ) {
                ImportBillData importBillData = it.next();
                int index = importBillData.getStartIndex();
                JSONObject data = importBillData.getData();
                // A row counts as main info when it carries either tax-category entry list. Only
                // such rows get the tax-system checks. All other rows get just the organization
                // checks.
                boolean isMainInfo = false;
                if (data.containsKey("hwsentryentity")) {
                    isMainInfo = true;
                } else if (data.containsKey("categoryentryentity")) {
                    isMainInfo = true;
                }
                //空校验
                JSONObject orgJson = data.getJSONObject("orgid");
                if (ObjectUtils.isEmpty(orgJson)) {
                    logger.log(index, ResManager.loadKDString("组织编码不能为空。", "OrgTaxVerImportPlugin_22", "taxc-tctb-formplugin", new Object[0])).fail();
                    remove(billdatas, it);
                    continue;
                }
                //不存在组织
                if (orgNumberNoExistList.contains(orgJson.getString("number"))) {
                    logger.log(index, String.format(ResManager.loadKDString("组织编码%1$s不存在，请修改。", "OrgTaxVerImportPlugin_23", "taxc-tctb-formplugin", new Object[0]), orgJson.getString("number"))).fail();
                    remove(billdatas, it);
                    continue;
                }
                //组织在税务不存在
                String orgNumber = orgJson.getString("number");
                // An organization that exists in bos_org but has no bastax_taxorg row is rejected
                // here. That keeps the orgTaxationMap.get call further down non-null.
                if (!orgTaxationMap.containsKey(orgNumber)) {
                    logger.log(index, String.format(ResManager.loadKDString("组织编码%1$s的税务组织信息未生成，请先同步税务组织。", "OrgTaxVerImportPlugin_24", "taxc-tctb-formplugin", new Object[0]), orgNumber)).fail();
                    remove(billdatas, it);
                    continue;
                }
                //基础信息不处理
                if (isMainInfo) {
                    JSONObject taxationSysJson = data.getJSONObject("taxationsys");
                    if (ObjectUtils.isEmpty(taxationSysJson)) {
                        logger.log(index, ResManager.loadKDString("税收制度编码不能为空。", "OrgTaxVerImportPlugin_25", "taxc-tctb-formplugin", new Object[0])).fail();
                        remove(billdatas, it);
                        continue;
                    }
                    String taxationNumber = taxationSysJson.getString("number");
                    //不存在税收制度
                    if (taxationSysNoExistList.contains(taxationNumber)) {
                        logger.log(index, String.format(ResManager.loadKDString("税收制度编码%1$s不存在,请修改。", "OrgTaxVerImportPlugin_26", "taxc-tctb-formplugin", new Object[0]), taxationNumber)).fail();
                        remove(billdatas, it);
                        continue;
                    }
                    //税收制度已失效
                    if (taxationSysExpdateList.contains(taxationNumber)) {
                        logger.log(index, String.format(ResManager.loadKDString("税收制度编码%1$s已失效,请修改。", "OrgTaxVerImportPlugin_27", "taxc-tctb-formplugin", new Object[0]), taxationNumber)).fail();
                        remove(billdatas, it);
                        continue;
                    }
                    //税收制度未启用
                    if (taxationSysDisableList.contains(taxationNumber)) {
                        logger.log(index, String.format(ResManager.loadKDString("税收制度编码%1$s未启用,请修改。", "OrgTaxVerImportPlugin_28", "taxc-tctb-formplugin", new Object[0]), taxationNumber)).fail();
                        remove(billdatas, it);
                        continue;
                    }
                    //组织的税收制度中无对应的税收制度
                    if (!orgTaxationMap.get(orgJson.getString("number")).contains(taxationNumber)) {
                        logger.log(index, String.format(ResManager.loadKDString("组织编码%1$s未维护对应的税收制度%2$s。", "OrgTaxVerImportPlugin_29", "taxc-tctb-formplugin", new Object[0]), orgJson.getString("number"), taxationNumber)).fail();
                        remove(billdatas, it);
                        continue;
                    }

                    // The template must match the tax system. Code "001" rows may not carry
                    // overseas entries, and every other code may not carry "categoryentryentity";
                    // each mismatch has its own message.
                    if (isChinaTaxation(taxationNumber)) {
                        if (data.containsKey("hwsentryentity")) {
                            logger.log(index, ResManager.loadKDString("请选择主信息和税种信息模板进行引入数据。", "OrgTaxVerImportPlugin_30", "taxc-tctb-formplugin", new Object[0])).fail();
                            remove(billdatas, it);
                            continue;
                        }
                    } else {
                        if (data.containsKey("categoryentryentity")) {
                            logger.log(index, ResManager.loadKDString("请选择主信息和税种信息（海外税）模板进行引入数据。", "OrgTaxVerImportPlugin_31", "taxc-tctb-formplugin", new Object[0])).fail();
                            remove(billdatas, it);
                            continue;
                        }
                        // Messages for missing fields of one overseas entry are collected and
                        // logged together through logAll. The row fails at the first entry that
                        // has any gap.
                        List<ImportLogger.ImportLog> importLogList = new ArrayList<>();
                        //海外主体校验
                        JSONArray hwsEnrtys = data.getJSONArray("hwsentryentity");
                        if (ObjectUtils.isNotEmpty(hwsEnrtys)) {
                            // isContinue carries a failure out of the inner for loop, so the outer
                            // iterator loop can skip the count check for a row that was already
                            // removed.
                            boolean isContinue = false;
                            for (int i = 0; i < hwsEnrtys.size(); i++) {
                                JSONObject hwsEntry = hwsEnrtys.getJSONObject(i);

                                for (Map.Entry<String, String> entry : hwsEntityFields.entrySet()) {
                                    if (null == hwsEntry.get(entry.getKey())) {
                                        ImportLogger.ImportLog importLog = new ImportLogger.ImportLog(String.format(ResManager.loadKDString("请填写：\"%s\"。", "OrgTaxVerImportPlugin_32", "taxc-tctb-formplugin", new Object[0]), entry.getValue()));
                                        importLogList.add(importLog);
                                    }
                                }
                                if (ObjectUtils.isNotEmpty(importLogList)) {
                                    logger.logAll(index, importLogList).fail();
                                    remove(billdatas, it);
                                    isContinue = true;
                                    break;
                                }

                                // The required-field check above already ensured "hwstaxtype" is
                                // present, so reading its number here relies on that earlier pass.
                                JSONObject hwstaxTypeJson = hwsEntry.getJSONObject("hwstaxtype");
                                String hwsTaxTypeNumber = hwstaxTypeJson.getString("number");
                                //不存在税种
                                if (taxTypeNoExistList.contains(hwsTaxTypeNumber)) {
                                    logger.log(index, String.format(ResManager.loadKDString("税种编码%1$s不存在,请修改。", "OrgTaxVerImportPlugin_33", "taxc-tctb-formplugin", new Object[0]), hwsTaxTypeNumber)).fail();
                                    remove(billdatas, it);
                                    isContinue = true;
                                    break;
                                }
                                //税种编码已失效
                                if (taxTypeExpdateList.contains(hwsTaxTypeNumber)) {
                                    logger.log(index, String.format(ResManager.loadKDString("税种编码%1$s已失效,请修改。", "OrgTaxVerImportPlugin_34", "taxc-tctb-formplugin", new Object[0]), hwsTaxTypeNumber)).fail();
                                    remove(billdatas, it);
                                    isContinue = true;
                                    break;
                                }
                                //税种编码未启用
                                if (taxTypeDisableList.contains(hwsTaxTypeNumber)) {
                                    logger.log(index, String.format(ResManager.loadKDString("税种编码%1$s未启用,请修改。", "OrgTaxVerImportPlugin_35", "taxc-tctb-formplugin", new Object[0]), hwsTaxTypeNumber)).fail();
                                    remove(billdatas, it);
                                    isContinue = true;
                                    break;
                                }
                                //税种编码中无税收制度
                                if (taxTypeTaxationmap.containsKey(hwsTaxTypeNumber) && !taxTypeTaxationmap.get(hwsTaxTypeNumber).equals(taxationNumber)) {
                                    logger.log(index, String.format(ResManager.loadKDString("税种编码%1$s未维护对应的税收制度%2$s。", "OrgTaxVerImportPlugin_36", "taxc-tctb-formplugin", new Object[0]), hwsTaxTypeNumber, taxationNumber)).fail();
                                    remove(billdatas, it);
                                    isContinue = true;
                                    break;
                                }
                            }
                            if (isContinue) {
                                continue;
                            }
                        }
                    }

                    // Applies to every main-info row that reaches this point, Chinese or overseas.
                    // A count above 1 means the org/tax-system pair appears more than once in the
                    // batch, or in the batch plus stored records in "new" mode. The row is
                    // removed, and since this is the last step no continue is needed.
                    if (orgMainExistTaxationMap.containsKey(orgNumber) && ObjectUtils.isNotEmpty(orgMainExistTaxationMap.get(orgNumber)) && ObjectUtils.isNotEmpty(orgMainExistTaxationMap.get(orgNumber).get(taxationNumber))) {
                        Integer count = orgMainExistTaxationMap.get(orgNumber).get(taxationNumber);
                        if (count > 1) {
                            logger.log(index, String.format(ResManager.loadKDString("%1$s只能维护一个纳税主体信息。", "OrgTaxVerImportPlugin_37", "taxc-tctb-formplugin", new Object[0]), taxationNumber)).fail();
                            remove(billdatas, it);
                        }
                    }

                }
            }
        }
        // The base beforeSave runs in every case, including an empty batch, and receives only the
        // rows that survived.
        super.beforeSave(billdatas, logger);
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // Checks run over every row first, and their messages accumulate in one builder. Any
        // message fails the whole batch without saving, not just the row that caused it.
        if (EmptyCheckUtils.isNotEmpty(rowdatas)) {
            StringBuilder errors = new StringBuilder();
            for (ImportBillData importBillData : rowdatas) {
                JSONObject data = importBillData.getData();
                boolean isMainInfo = false;
                if (data.containsKey("hwsentryentity")) {
                    isMainInfo = true;
                } else if (data.containsKey("categoryentryentity")) {
                    isMainInfo = true;
                }
                if(isMainInfo) {
                    String orgNumber = data.getJSONObject("orgid").getString("number");
                    String taxationsys = data.getString("taxationsys");
                    String taxationNumber = data.getJSONObject("taxationsys").getString("number");
                    // The organization is loaded by number, and its id is then used as the
                    // bastax_taxorg id to find the tax org record.
                    DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id",
                            new QFilter[]{new QFilter("number", "=", orgNumber)});
                    if (EmptyCheckUtils.isNotEmpty(orgs)) {
                        Long orgid = orgs[0].getLong("id");
                        DynamicObject[] taxorgs = BusinessDataServiceHelper.load("bastax_taxorg", BASTAX_TAXORG_FIELD,
                                new QFilter[]{new QFilter("id", "=", orgid)});
                        if (EmptyCheckUtils.isEmpty(taxorgs)) {
                            errors.append(ResManager.loadKDString("税务组织信息未生成，请先同步税务组织。", "OrgTaxVerImportPlugin_38", "taxc-tctb-formplugin", new Object[0]));
                        } else {
                            // The first tax-org entry whose tax system matches the row is used.
                            // Its "entry_istaxpayer" flag picks which branch of checkFields runs.
                            // With no matching entry, no field check is made for the row.
                            Optional<DynamicObject> entry = taxorgs[0]
                                    .getDynamicObjectCollection("entryentity")
                                    .stream()
                                    .filter(v -> taxationNumber.equals(v.getString("entry_taxationsys.number")))
                                    .findFirst();
                            if (entry.isPresent()) {
                                checkFields(data, entry.get().getBoolean("entry_istaxpayer"), errors);
                            }
                        }
                    } else {
                        // When the organization is not found, the row gets the bank and
                        // shareholder checks of checkFields instead of the main-info checks.
                        checkFields(data, false, errors);
                    }
                    // For code "001" rows that carry categories, checkInnerIdExist runs only when
                    // exist finds a tctb_tax_main record numbered like the organization. New
                    // organizations therefore skip the inner-id check.
                    if (StringUtil.isNotBlank(taxationsys)) {
                        if (isChinaTaxation(taxationNumber)) {
                            final JSONArray categories = data.getJSONArray("categoryentryentity");
                            if (null != categories && categories.size() > 0 && exist(orgNumber)) {
                                checkInnerIdExist(errors, categories, orgNumber);
                            }
                        }
                    }
                }else {
                    checkFields(data, false, errors);
                }
                //标记为初始化数据
                data.put("isinitial",Boolean.TRUE);
            }
            if (!errors.toString().isEmpty()) {
                // The failure result carries all collected messages, joined by newlines, as its
                // message.
                ApiResult mockResult = new ApiResult();
                mockResult.setMessage(errors.toString());
                mockResult.setSuccess(false);
                return mockResult;
            } else {
                //保存后对中国税制的纳税主体同步税种、保存版本并更新纳税人类型
                ApiResult result = super.save(rowdatas, logger);
                if (result.getSuccess()) {
                    // The base save's data is read as a list of maps, and each map's "id" is cast
                    // to Long. Those ids are then reloaded as tax-main records.
                    List<Long> ids = ((List<Map<String, Object>>) result.getData()).stream().map(v -> (Long) v.get("id"))
                            .collect(Collectors.toList());
                    if (EmptyCheckUtils.isNotEmpty(ids)) {
                        for (Long id : ids) {
                            // Each saved record is handled on its own, and a KDBizException from
                            // one record is swallowed so the rest are still processed. The base
                            // save has already committed them, so the overall result stays
                            // successful.
                            try {
                                DynamicObject taxMainInfo = TaxPayerTypeUtil.getTaxMainInfoById(id);
                                if (isChinaTaxation(taxMainInfo.getString("taxationsys.number"))) {
                                    Long orgid = taxMainInfo.getLong("orgid.id");
                                    final DynamicObjectCollection curDataCollection = taxMainInfo
                                            .getDynamicObjectCollection("categoryentryentity");
                                    // The category entries are synced first. saveTaxLastVersion
                                    // then returns the effective date that uodateNsrType needs, so
                                    // the version has to be saved before the taxpayer type is
                                    // updated.
                                    UpgradeUtil.executeInitSyncTask(curDataCollection);
                                    String effectiveDate =  TaxVersionUtil.saveTaxLastVersion(null, id);
                                    TaxPayerTypeUtil.uodateNsrType(orgid, curDataCollection, effectiveDate);
                                }
                            } catch (KDBizException ignored) {
                            }
                        }
                    }
                }
                return result;
            }
        }
        // Reached only for a null or empty row list, which goes straight to the base save with no
        // checks.
        return super.save(rowdatas, logger);
    }

    private boolean isChinaTaxation(String taxationNumber) {
        // True only for the exact code "001"; null and any other code give false.
        if(Objects.equals("001", taxationNumber)) {
            return true;
        }
            return false;
    }

    /**
     * Adds one message at most, at the first category entry with a blank "id", then stops scanning
     * the rest.
     */
    private void checkInnerIdExist(StringBuilder errors, final JSONArray categories, String orgNumber) {
        for (int i = 0; i < categories.size(); i++) {
            JSONObject info = categories.getJSONObject(i);
            if (StringUtil.isEmpty(info.getString("id"))) {
                String message = String.format(ResManager.loadKDString("组织编码：%s已存在，请填写完整相关联的税种内码", "OrgTaxVerImportPlugin_39", "taxc-tctb-formplugin", new Object[0]), orgNumber);
                errors.append(message).append("\n");
                break;
            }
        }
    }

    /**
     * The boolean picks the check set. True checks the main-info fields and register type; false
     * checks bank entries and shareholders. Messages are appended to errors, and the same builder
     * is returned for chaining.
     */
    private StringBuilder checkFields(JSONObject data, boolean isMainInfo, StringBuilder errors) {
        if (isMainInfo) {
            final String taxationNumber = data.getJSONObject("taxationsys").getString("number");
            final String taxationName = data.getJSONObject("taxationsys").getString("name");
            for (Map.Entry<String, String> entry : isEntityRelateFields.entrySet()) {
                // For codes other than "001", taxoffice, accountingstandards, registertype and
                // codeandname are optional. Only taxationsys, registertime, registeraddress and
                // actualaddress are required. Code "001" requires all eight.
                if (!StringUtil.equalsIgnoreCase(taxationNumber, "001")) {
                    if (!StringUtil.equalsIgnoreCase("taxoffice", entry.getKey())) {
                        if (!StringUtil.equalsIgnoreCase("accountingstandards", entry.getKey())) {
                            if (!StringUtil.equalsIgnoreCase("registertype", entry.getKey())) {
                                if (!StringUtil.equalsIgnoreCase("codeandname", entry.getKey())) {
                                    if (null == data.get(entry.getKey())) {
                                        String message = String.format(ResManager.loadKDString("请填写：\"%s\"。", "OrgTaxVerImportPlugin_32", "taxc-tctb-formplugin", new Object[0]), entry.getValue());
                                        errors.append(message).append("\n");
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (null == data.get(entry.getKey())) {
                        String message = String.format(ResManager.loadKDString("请填写：\"%s\"。", "OrgTaxVerImportPlugin_32", "taxc-tctb-formplugin", new Object[0]), entry.getValue());
                        errors.append(message).append("\n");
                    }
                }
            }
            // The register type is checked only when given. The code must be among the
            // tax_info_registertype records of the row's tax system. Example: the system has types
            // {A, B} and the row gives C, which appends one message naming the system and the
            // type.
            if (ObjectUtils.isNotEmpty(data.getJSONObject("registertype"))) {
                String registertypeNumber = data.getJSONObject("registertype").getString("number");
                String registertypeName = data.getJSONObject("registertype").getString("name");
                //查询该税收制度下是否包含该登记注册类型编码
                final DynamicObject[] registerTypes = BusinessDataServiceHelper.load("tax_info_registertype", "id,number,name,enable,taxationsys", new QFilter[]{new QFilter("taxationsys.number", "=",taxationNumber)});
                // An empty lookup fails the check just as an unmatched code does.
                if (registerTypes.length <= 0 || !Arrays.stream(registerTypes).map(type -> type.getString("number")).collect(Collectors.toList()).contains(registertypeNumber)) {
                    String message = String.format(ResManager.loadKDString("税收制度%1$s，不存在登记注册类型%2$s，请重新输入", "OrgTaxVerImportPlugin_40", "taxc-tctb-formplugin", new Object[0]), taxationName, registertypeName);
                    errors.append(message).append("\n");
                }
            }

        } else {
            final JSONArray bankInfos = data.getJSONArray("entryentity");
            if (null != bankInfos) {
                int count  = 0;
                for (int i = 0; i < bankInfos.size(); i++) {
                    JSONObject info = bankInfos.getJSONObject(i);
                    // A missing "taxacct" is written back as false into the row's data, so the
                    // later cast to Boolean never meets null and the saved entry carries an
                    // explicit false.
                    if(Objects.isNull(info.get("taxacct"))) {
                       info.put("taxacct", false);
                    }
                    Boolean taxacctFlag =  (Boolean) info.get("taxacct");
                    if(taxacctFlag) {
                        count++;
                    }
                    for (Map.Entry<String, String> entry : bankInfoFields.entrySet()) {
                        // When taxacct is false, the third-party agreement number may be left
                        // empty; every other bank field is still required. When it is true, all
                        // six are required.
                        if (!taxacctFlag) {
                            if (!"tripleaggrement".equals(entry.getKey())) {
                                if (null == info.get(entry.getKey())) {
                                    String message = String.format(ResManager.loadKDString("请填写：\"%s\"。", "OrgTaxVerImportPlugin_32", "taxc-tctb-formplugin", new Object[0]), entry.getValue());
                                    errors.append(message).append("\n");
                                }
                            }
                        } else {
                            if (null == info.get(entry.getKey())) {
                                String message = String.format(ResManager.loadKDString("请填写：\"%s\"。", "OrgTaxVerImportPlugin_32", "taxc-tctb-formplugin", new Object[0]), entry.getValue());
                                errors.append(message).append("\n");
                            }
                        }
                    }
                }
                // Checked after all bank rows are read, so the message appears only once. Example:
                // three bank rows, two with taxacct true, give count 2 and one message.
                if(count > 1) {
                    String message = String.format(ResManager.loadKDString("每个纳税主体只能有一个银行信息打开缴款账户开关", "OrgTaxVerImportPlugin_41", "taxc-tctb-formplugin", new Object[0]));
                    errors.append(message).append("\n");
                }
            }
            final JSONArray shareHolders = data.getJSONArray("entryentity1");
            if (null != shareHolders) {
                // Every shareholder row must fill all five fields, and each missing field adds its
                // own message.
                for (int i = 0; i < shareHolders.size(); i++) {
                    for (Map.Entry<String, String> entry : shareHolderFields.entrySet()) {
                        JSONObject holder = shareHolders.getJSONObject(i);
                        if (null == holder.get(entry.getKey())) {
                            String message = String.format(ResManager.loadKDString("请填写：\"%s\"。", "OrgTaxVerImportPlugin_32", "taxc-tctb-formplugin", new Object[0]), entry.getValue());
                            errors.append(message).append("\n");
                        }
                    }
                }
            }
        }
        return errors;
    }

    /**
     * True when a tctb_tax_main record's number equals the organization code; save uses this to
     * decide whether category inner ids are required.
     */
    private boolean exist(String orgNumber) {
        return null != QueryServiceHelper.queryOne("tctb_tax_main", "id",
                new QFilter[]{new QFilter("number", "=", orgNumber)});
    }
}
