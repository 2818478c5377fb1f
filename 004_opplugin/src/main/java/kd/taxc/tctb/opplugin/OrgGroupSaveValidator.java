/*
 * Checks an organization-grouping scheme on save, one data entity at a time, by running two passes
 * and adding a fatal error message for each problem found. The first pass enforces rules that
 * depend on tax type, such as ratio ranges and allocation totals for "zzs", and head-office rules
 * for "qysds". The second pass first runs header checks: number, name, change reason, effective
 * dates, duplicate number or name, and overlapping periods for the same orgs. It then checks the
 * "orgrow" entry rows for nesting level, virtual orgs and taxpayer qualification, and finally
 * requires at least one row. Each method stops at its own first error, but the passes do not stop
 * each other. When the entity key marks a change bill, deleted rows are skipped, a change reason
 * is required, and the scheme being changed is excluded from duplicate lookups.
 */
package kd.taxc.tctb.opplugin;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.enums.changemodel.BizChangeTypeEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.common.util.DateUtils;
import kd.taxc.common.util.EmptyCheckUtils;
import kd.taxc.common.util.StringUtil;
import kd.taxc.tctb.business.taxcmain.TaxcMainBusiness;

public class OrgGroupSaveValidator extends AbstractValidator {

    private static final String ENTRYGRID_NAME = "orgrow";// 表体标识
    private static final String STATUS_PARENT = "2";// 总机构
    private static final String STATUS_CHILD = "3";// 分支机构
    public static final String TAX_CIT = "qysds";// 企业所得税
    public static final String TAX_SLJSJJ = "sljsjj";// 水利建设基金
    private static final String FIELD_NUMBER = "number";// 编码
    private static final String FIELD_NAME = "name";// 名称
    private static final String FIELD_EFFECTDATE = "effectdate";// 有效期起
    private static final String FIELD_INVALIDDATE = "invaliddate";// 有效期止
    public static final String FIELD_TAXTYPE = "taxtype";// 申报税种
    private static final String FIELD_ORGCODE = "orgid.number";// 组织编码
    private static final String FIELD_DECLARATION = "declaration";// 申报类型 2总机构申报 3分支机构申报
    private static final String FIELD_ORGID = "orgid";// 组织
    private static final String FIELD_LEVEL = "level";// level
    private static final String ID = "id";// id
    /**
     * Holds a cross-region enterprise type code; rows are compared against the codes "210", "311"
     * and "312" below.
     */
    private static final String KDQJYQYLX = "kdqjyqylx";// 跨地区经营企业类型
    /**
     * 对每个数据包依次执行保存校验
     */
    @Override
    public void validate() {
        // Both passes run for every entity even after the first one has added an error, so a
        // single entity can collect one message from each pass.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            doSaveValidators(dataEntity);
            saveClick(dataEntity);
        }
    }
    /**
     * 保存校验
     *
     * @param dataEntity
     */
    //保存时校验
    private void doSaveValidators(ExtendedDataEntity dataEntity) {
        // 固定比例值大于1或者小于等于0不进行保存
        //税种=增值税 汇总方式=1 预征率计算=固定比例
        String taxtype = (String) dataEntity.getValue("taxtype");
        String summaryorgtype = (String) dataEntity.getValue("summaryorgtype");
        String summaryway = (String) dataEntity.getValue("summaryway");
        String prelevyrate = (String) dataEntity.getValue("prelevyrate");
        // The fixed-ratio range applies only to "zzs" with summary way "1" and pre-levy rate "1";
        // other combinations skip it.
        if("zzs".equals(taxtype)&&"1".equals(summaryway)&&"1".equals(prelevyrate)){
            BigDecimal fixedratio = (BigDecimal) dataEntity.getValue("fixedratio");
            // Allowed range is (0,1]: 0.5 and 1 pass, while 0 and 1.2 fail; compareTo ignores
            // scale, so 1.00 counts as 1.
            if( fixedratio.compareTo(BigDecimal.ONE) > 0 || fixedratio.compareTo(BigDecimal.ZERO) <= 0){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("\"固定比例值\",超出数值范围(0,1]", "OrgGroupSaveValidator_0", "taxc-tctb-opplugin"));
                // This return ends only this pass; saveClick still runs for the same entity.
                return;
            }
        }
        //税种=增值税  汇总纳税企业类型=5  汇总方式=2
        if("zzs".equals(taxtype)
                &&
                ("5".equals(summaryorgtype))
                                 &&
                "2".equals(summaryway)){
            //分配销售收入范围 应补（退）税额划分方式、总分机构税额分配方式 不能为空
            String fpxssrfw = (String) dataEntity.getValue("fpxssrfw");
            String ybtsehffs = (String) dataEntity.getValue("ybtsehffs");
            String zfjgsefpfs = (String) dataEntity.getValue("zfjgsefpfs");
            // All three allocation fields must be non-blank before the per-row ratios are summed.
            if(StringUtils.isBlank(fpxssrfw) ||StringUtils.isBlank(ybtsehffs) || StringUtils.isBlank(zfjgsefpfs)){
                this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("分配销售收入范围、应补退税额划分方式、总分机构税额分配方式字段不能为空。", "OrgGroupSaveValidator_1", "taxc-tctb-opplugin"));
                return;
            }
            //一般项目货物及劳务、即征即退货物及劳务、一般项目应税服务、即征即退应税服务
            DynamicObjectCollection entryentity = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            //总分机构税额分配方式为按三因素分配
            if ("2".equals(zfjgsefpfs)&&entryentity.size()>0) {
                //非删除图标的行数据
                BigDecimal ybxmhwbl= BigDecimal.ZERO;
                BigDecimal jzjthwbl= BigDecimal.ZERO;
                BigDecimal ybxmysbl= BigDecimal.ZERO;
                BigDecimal jzjtysbl= BigDecimal.ZERO;
                for (DynamicObject row : entryentity){
                    //变更单中已删除的行不参与合计
                    if(isChangeBill()&&
                            BizChangeTypeEnum.DELETE.getValue().equalsIgnoreCase(row.getString("entrychangetype1"))){
                        continue;
                    }
                    // Each column is summed separately across the counted rows, and each total is
                    // tested on its own below.
                    ybxmhwbl = ybxmhwbl.add(row.getBigDecimal("ybxmhwbl"));
                    jzjthwbl = jzjthwbl.add(row.getBigDecimal("jzjthwbl"));
                    ybxmysbl = ybxmysbl.add(row.getBigDecimal("ybxmysbl"));
                    jzjtysbl = jzjtysbl.add(row.getBigDecimal("jzjtysbl"));
                }
                //一般项目货物及劳务分配比例合计需等于1
                if(!(ybxmhwbl.compareTo(BigDecimal.ZERO) ==0 || ybxmhwbl.compareTo(BigDecimal.ONE) ==0)){
                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("一般项目货物及劳务分配比例合计需等于1。",
                            "OrgGroupSaveValidator_2", "taxc-tctb-opplugin"));
                    return;
                }
                //即征即退货物及劳务分配比例合计需等于1
                if(!(jzjthwbl.compareTo(BigDecimal.ZERO) ==0 || jzjthwbl.compareTo(BigDecimal.ONE) ==0)){
                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("即征即退货物及劳务分配比例合计需等于1。",
                            "OrgGroupSaveValidator_3", "taxc-tctb-opplugin"));
                    return;
                }
                //一般项目应税服务分配比例合计需等于1
                if(!(ybxmysbl.compareTo(BigDecimal.ZERO) ==0 || ybxmysbl.compareTo(BigDecimal.ONE) ==0)){
                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("一般项目应税服务分配比例合计需等于1。",
                            "OrgGroupSaveValidator_4", "taxc-tctb-opplugin"));
                    return;
                }
                //即征即退应税服务分配比例合计需等于1
                if(!(jzjtysbl.compareTo(BigDecimal.ZERO) ==0 || jzjtysbl.compareTo(BigDecimal.ONE) ==0)){
                    this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("即征即退应税服务分配比例合计需等于1。",
                            "OrgGroupSaveValidator_5", "taxc-tctb-opplugin"));
                    return;
                }
            }
        }else if(TAX_CIT.equals(taxtype)){
            DynamicObjectCollection orgrow = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYGRID_NAME);
            // allMatch is true when every branch row (declaration "3") has type "312", and it is
            // also true when there are no branch rows at all, because an empty stream matches.
            boolean allMatch = orgrow.stream().filter(s -> s.getString(FIELD_DECLARATION).equals(STATUS_CHILD))
                    .allMatch(s -> s.getString(KDQJYQYLX).equals("312"));
            // Only the first head-office row is used if more than one exists.
            Optional<DynamicObject> headOffice = orgrow.stream().filter(s -> s.getString(FIELD_DECLARATION).equals(STATUS_PARENT)).findFirst();
            // 当被汇总组织均为不就地预缴分支机构时，汇总组织不得设置为适用跨地区经营管理办法的总机构。
            if(headOffice.isPresent() && allMatch && headOffice.get().getString(KDQJYQYLX).equals("210")){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("当被汇总组织均为不就地预缴分支机构时，汇总组织不得设置为适用跨地区经营管理办法的总机构。", "OrgGroupSaveValidator_6", "taxc-tctb-opplugin"));
                return;
            }
            // 汇总组织不得为非纳税主体
            if (headOffice.isPresent()&& QueryServiceHelper.exists("bastax_taxorg", new QFilter[]{new QFilter("org.number","=",headOffice.get().get("orgid.number")), new QFilter("istaxpayer","=","0")})) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("汇总组织为非纳税主体，保存失败。", "OrgGroupSaveValidator_7", "taxc-tctb-opplugin"));
                return;
            }
        }
    }

    /**
     * 保存校验
     *
     * @param dataEntity
     */
    // 保存时校验
    private void saveClick(ExtendedDataEntity dataEntity) {
     
        // verify adds its own error and returns normally, so saveClick still goes on to the row
        // checks below.
        this.verify(dataEntity);
        List<String> orgNumbers = new ArrayList<String>();
        // 子体集合
        DynamicObjectCollection entryList = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYGRID_NAME);
        String taxType = (String) dataEntity.getValue(FIELD_TAXTYPE); // 申报税种
        if (entryList != null) {
            // 校验组织
            List<Long> orgIds = entryList.stream().filter(v -> v.getDynamicObject("orgid") != null).map(v -> v.getDynamicObject("orgid").getLong("id")).collect(Collectors.toList());
            Map<Long, DynamicObject> orgMap = new HashMap<Long, DynamicObject>(10);
            TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgIds(orgIds);
            // If the lookup returns null or fails, orgMap stays empty and the virtual-org check
            // below is skipped for every row.
            if (result != null && result.isSuccess()) {
                // Keyed by org id; Collectors.toMap throws IllegalStateException if two returned
                // records share an org id.
                orgMap = result.getData().stream().filter(v -> v.getDynamicObject("orgid") != null)
                        .collect(Collectors.toMap(k -> k.getDynamicObject("orgid").getLong("id"), v -> v));
            }
            for (DynamicObject obj : entryList) {
                
                // Level limits are the same for all three tax types: level 4 or deeper is
                // rejected, and the check stops at the first such row.
                Integer level = (Integer) obj.get(FIELD_LEVEL);
                // 企业所得税
                if (TAX_CIT.equals(taxType)) {
                    if (level > 3) {
                        this.addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("企业所得税汇总关系最多只允许建立三级，请调整后再保存", "OrgGroupSaveValidator_8", "taxc-tctb-opplugin"));
                        return;
                    }
                    // 不能包含虚体组织
                    DynamicObject org = obj.getDynamicObject(FIELD_ORGID);
                    DynamicObject taxMain = orgMap.get(org.getLong("id"));
                    // Rows whose org has no matching tax-main record are not checked for virtual
                    // status.
                    if (taxMain != null) {
                        if (taxMain.getBoolean("taxorg.isvirtual")) {
                            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("汇总方案组织范围不得包含虚体组织：%s，请修改", "OrgGroupSaveValidator_9", "taxc-tctb-opplugin"), org.getString("name")));
                            return;
                        }
                    }
                    // 汇总申报的总机构跨地区企业类型不得配置为分支机构，请先调整分支机构分摊标识再重新调整汇总申报的总机构跨地区企业类型
                    if (STATUS_PARENT.equals(obj.getString(FIELD_DECLARATION))
                             &&
                        Lists.newArrayList("311", "312").contains(obj.getString(KDQJYQYLX))) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("【汇总申报的总机构跨地区企业类型不得配置为分支机构，请先调整分支机构分摊标识再重新调整汇总申报的总机构跨地区企业类型】", "OrgGroupSaveValidator_10", "taxc-tctb-opplugin"));
                        return;
                    }
                } else if ("zzs".equals(taxType)) {
                    if (level > 3) {
                        this.addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("增值税汇总关系最多只允许建立三级，请调整后再保存", "OrgGroupSaveValidator_11", "taxc-tctb-opplugin"));
                        return;
                    }
                } else if (TAX_SLJSJJ.equals(taxType)) {
                    // 水利建设基金汇总不能超过3级
                    if (level > 3) {
                        this.addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("水利建设基金汇总关系最多只允许建立三级，请调整后再保存", "OrgGroupSaveValidator_12", "taxc-tctb-opplugin"));
                        return;
                    }
                }
                // Org numbers are collected only for rows that reach this point, and they feed the
                // taxpayer queries below.
                orgNumbers.add(obj.getString(FIELD_ORGCODE));
            }
        }
        // Unlike the other comparisons, this one ignores case.
        if ("zzs".equalsIgnoreCase(taxType)) {
            QFilter orgsQFilter = new QFilter("orgid.number", "in", orgNumbers);
            QFilter taxtypeQfilter = new QFilter("categoryentryentity.taxtype", "=", "zzs");
            QFilter taxpayertypeQfilter = new QFilter("categoryentryentity.taxpayertype", "=", "ybnsr");

            QFilter[] zzsFilter = { orgsQFilter, taxtypeQfilter, taxpayertypeQfilter};
            // Returns the tax-main records among the row orgs that carry a "zzs" category of
            // taxpayer type "ybnsr".
            DynamicObjectCollection zzsOrgs = QueryServiceHelper.query("tctb_tax_main", "orgid.number", zzsFilter);
            // Compares counts: with 3 rows and only 2 qualifying orgs, 3 > 2 fails; with equal
            // counts the check passes.
            if (entryList != null && zzsOrgs != null && entryList.size() > zzsOrgs.size()) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("【汇总组织】总机构及其分支机构需为增值税一般纳税人，请重新选择。", "OrgGroupSaveValidator_13", "taxc-tctb-opplugin"));
                return;
            }
        } else if (TAX_CIT.equals(taxType)) {
            // 汇总方案组织范围内存在居民企业核定征收纳税人时报错
            DynamicObject[] objects = TaxcMainBusiness.loadTaxcMainQysdsByOrgNums(orgNumbers, TaxationsysMappingEnum.CHN.getId());
            List<String> jmqyhdzsOrgList = Stream.of(objects).filter(obj -> {
                DynamicObjectCollection taxTypes = obj.getDynamicObjectCollection("categoryentryentity");
                // Only the first category entry of each record is examined; records with no
                // entries are never flagged.
                if (taxTypes.size() > 0) {
                    DynamicObject taxTypeObj = taxTypes.get(0);
                    return "jmqy".equals(taxTypeObj.getString("residenttype")) &&
                            "hdzs".equals(taxTypeObj.getString("levytype"));
                }
                return false;
            }).map(v -> v.getString("taxorg.org.name")).collect(Collectors.toList());
            if (jmqyhdzsOrgList.size() > 0) {
                // The org names are joined with '、' and placed in front of the localized message,
                // so every offending org appears in one error.
                String message = StringUtils.join(jmqyhdzsOrgList.toArray(), '、').concat(ResManager.loadKDString("为居民企业核定征收，不允许设置汇总方案。", "OrgGroupSaveValidator_14", "taxc-tctb-opplugin"));
                this.addFatalErrorMessage(dataEntity, message);
                return;
            }
        }
        DynamicObjectCollection orgRows = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYGRID_NAME);
        // This check runs last, so with no rows the earlier queries run against an empty org
        // number list and do not fail, and the save is rejected here.
        if (orgRows == null || orgRows.isEmpty()) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请先添加汇总组织。", "OrgGroupSaveValidator_15", "taxc-tctb-opplugin"));
            return;
        }
    }

    /**
     * 进行编码名称的校验和重复校验,和同时间重复的校验
     *
     * @param dataEntity
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void verify(ExtendedDataEntity dataEntity) {
        OrmLocaleValue name = (OrmLocaleValue) dataEntity.getValue(FIELD_NAME);
        String number = (String) dataEntity.getValue(FIELD_NUMBER);
        Date startdate = (Date) dataEntity.getValue(FIELD_EFFECTDATE);
        Date enddate = (Date) dataEntity.getValue(FIELD_INVALIDDATE);
        String taxtype = (String) dataEntity.getValue("taxtype");
        String orgtype = (String) dataEntity.getValue("summaryorgtype");
        String summaryway = (String) dataEntity.getValue("summaryway");
        String prelevyrate = (String) dataEntity.getValue("prelevyrate");
        BigDecimal fixedratio = (BigDecimal) dataEntity.getValue("fixedratio");

        String fpxssrfw = (String) dataEntity.getValue("fpxssrfw");
        String ybtsehffs = (String) dataEntity.getValue("ybtsehffs");
        String zfjgsefpfs = (String) dataEntity.getValue("zfjgsefpfs");
        BigDecimal zjggdbl = (BigDecimal) dataEntity.getValue("zjggdbl");
        // A null number or one of only whitespace becomes "" and fails.
        if ("".equals(StringUtils.trimToEmpty(number))) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请输入方案编码", "OrgGroupSaveValidator_16", "taxc-tctb-opplugin"));
            return;
        }
        else if (name == null || StringUtils.isEmpty(name.getLocaleValue())) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请输入方案名称",
                    "OrgGroupSaveValidator_17", "taxc-tctb-opplugin"));
            return;
        } else if (isChangeBill() && StringUtils.isEmpty((String) dataEntity.getValue("changereason"))) {
            this.addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请输入变更原因", "OrgGroupSaveValidator_31", "taxc-tctb-opplugin"));
            return;
        }
        // 有效期起不能为空
        if (StringUtils.isBlank(startdate)) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请输入有效期起", "OrgGroupSaveValidator_18", "taxc-tctb-opplugin"));
            return;
        }

        // 增值税时汇总企业类型必填 汇总方式也必填
        if (StringUtil.equalsIgnoreCase(taxtype,"zzs")) {
            if (StringUtils.isBlank(orgtype)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请输入汇总企业类型", "OrgGroupSaveValidator_19", "taxc-tctb-opplugin"));
                return;
            }
            if (StringUtils.isBlank(summaryway)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请输入汇总方式", "OrgGroupSaveValidator_20", "taxc-tctb-opplugin"));
                return;
            }
            // 总机构缴纳时 预征率计算必填
            if(StringUtil.equalsIgnoreCase(summaryway, "1")){
                if(StringUtil.isBlank(prelevyrate)){
                    this.addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("请输入预征率计算", "OrgGroupSaveValidator_21", "taxc-tctb-opplugin"));
                    return;
                }
                // 预征率计算字段选择固定比例时固定比例值字段必录
                if(StringUtil.equalsIgnoreCase(prelevyrate, "1")){
                    if(EmptyCheckUtils.isEmpty(fixedratio)){
                        this.addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("请输入固定比例值", "OrgGroupSaveValidator_22", "taxc-tctb-opplugin"));
                        return;
                    }
                }
            }
        }

        // The start must be day 1 of a month, so day 15 fails.
        int day = DateUtils.getDayOfDate(startdate);
        if (day != 1) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效时间起只能为月度1号，请重新选择。", "OrgGroupSaveValidator_23", "taxc-tctb-opplugin"));
            return;
        } else if (enddate != null) {
            // 有效期止的校验
            Date lastDate = DateUtils.getLastDateOfMonth(enddate);
            int endDay = DateUtils.getDayOfDate(enddate);
            int lastDay = DateUtils.getDayOfDate(lastDate);
            if (endDay != lastDay) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效时间止只能为月度最后一天，请重新选择。", "OrgGroupSaveValidator_24", "taxc-tctb-opplugin"));
                return;
            }
        }
        // 有效期起止
        if (enddate != null && startdate.compareTo(enddate) > 0) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有效期起不能晚于有效期止", "OrgGroupSaveValidator_25", "taxc-tctb-opplugin"));
            return;
        }
        // 设置过滤条件，排除当前方案自身
        String fields = "id,name,number";
        QFilter idFilter = null;
        // The scheme being saved is excluded from the lookups: a change bill uses sourcebillid,
        // the scheme it changes, and an ordinary bill uses its own id. A missing id becomes 0 so
        // that every stored scheme is compared.
        if (isChangeBill()) {
            idFilter = new QFilter(ID, "!=", dataEntity.getValue("sourcebillid") == null ? Long.valueOf(0L) : dataEntity.getValue("sourcebillid"));
        } else {
            idFilter = new QFilter(ID, "!=", dataEntity.getValue(ID) == null ? Long.valueOf(0L) : dataEntity.getValue(ID));
        }
        // 只查询最新版本的汇总方案进行编码校验
        QFilter numberFilter = new QFilter(FIELD_NUMBER, "=", number)
                .or(new QFilter(FIELD_NAME, "=", name.getLocaleValue()));
        DynamicObjectCollection currentGroup = QueryServiceHelper.query("tctb_org_group_latest", fields,
                new QFilter[] { numberFilter, idFilter });
        if (currentGroup != null) {
            for (DynamicObject obj : currentGroup) {
                // 编码相同的校验
                if (number.equals(obj.getString(FIELD_NUMBER))) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("方案编码不能重复", "OrgGroupSaveValidator_26", "taxc-tctb-opplugin"));
                    return;
                }
                // 名称相同的校验
                if (name.getLocaleValue().equals(obj.getString(FIELD_NAME))) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("方案名称不能重复", "OrgGroupSaveValidator_27", "taxc-tctb-opplugin"));
                    return;
                }
            }
        }

        // 方案时间的重合性校验
        String fields2 = "id,status,number,name,orgrow.orgid as orgid,orgrow.orgcode as orgcode,orgrow.orgname as orgname";
        QFilter periodFilter; // 时间条件
        // Overlap is only checked against schemes of the same tax type.
        QFilter taxTypeFilter = new QFilter("taxtype", "=", dataEntity.getValue("taxtype")); // 必须为当前的汇总类型
        // With no end date, the new period is open-ended. An existing scheme clashes if it starts
        // on or after the new start, ends on or after it, or has no end and started before it.
        if (enddate == null) {
            // 情况1：有效期起 >= 时间1
            QFilter startsAfter = new QFilter(FIELD_EFFECTDATE, ">=", startdate);
            // 情况2：有效期起 <= 时间1,有效期止 >= 时间1
            QFilter coversStart = new QFilter(FIELD_EFFECTDATE, "<=", startdate);
            // 情况3：有效期起 <= 时间1,有效期止为空
            QFilter openFromBefore = new QFilter(FIELD_EFFECTDATE, "<=", startdate);
            openFromBefore = openFromBefore.and(QFilter.isNull(FIELD_INVALIDDATE));
            coversStart = coversStart.and(new QFilter(FIELD_INVALIDDATE, ">=", startdate));
            periodFilter = startsAfter.or(coversStart).or(openFromBefore);
        } else {
            // 情况1：时间1 <= 有效期止 <= 时间2
            QFilter endsInside = new QFilter(FIELD_INVALIDDATE, ">=", startdate);
            endsInside = endsInside.and(new QFilter(FIELD_INVALIDDATE, "<=", enddate));
            // 情况2：有效期起 >= 时间1,有效期止 <= 时间2
            QFilter liesInside = new QFilter(FIELD_EFFECTDATE, ">=", startdate);
            liesInside = liesInside.and(new QFilter(FIELD_INVALIDDATE, "<=", enddate));
            // 情况3：有效期起 <= 时间1,有效期止 >= 时间2
            QFilter coversPeriod = new QFilter(FIELD_EFFECTDATE, "<=", startdate);
            coversPeriod = coversPeriod.and(new QFilter(FIELD_INVALIDDATE, ">=", enddate));
            // 情况4：时间1 <= 有效期起 <= 时间2
            QFilter startsInside = new QFilter(FIELD_EFFECTDATE, ">=", startdate);
            startsInside = startsInside.and(new QFilter(FIELD_EFFECTDATE, "<=", enddate));
            // 情况5：有效期起 <= 时间1,有效期止 >= 时间1
            QFilter coversStart = new QFilter(FIELD_EFFECTDATE, "<=", startdate);
            coversStart = coversStart.and(new QFilter(FIELD_INVALIDDATE, ">=", startdate));
            // 情况6：有效期起 <= 时间1,有效期止为空
            QFilter openFromBefore = new QFilter(FIELD_EFFECTDATE, "<=", startdate);
            openFromBefore = openFromBefore.and(QFilter.isNull(FIELD_INVALIDDATE));
            periodFilter = endsInside.or(liesInside).or(coversPeriod).or(startsInside).or(coversStart).or(openFromBefore);
        }
        DynamicObjectCollection existsCollection = QueryServiceHelper.query("tctb_org_group_latest", fields2,
                new QFilter[] { idFilter, taxTypeFilter, periodFilter });
        // Keyed by the org id string; when one org appears in several overlapping schemes, the
        // later result row overwrites the earlier, so one scheme is reported per org.
        Map<String, Map<String, String>> existsMap = new HashMap<>();// key组织id
        // 暂存属性集合，避免重复获取
        DataEntityPropertyCollection propertyCollection = null;
        for (DynamicObject object : existsCollection) {
            // The property list is taken once from the first result and reused, since every row of
            // the query has the same type.
            if (propertyCollection == null) {
                propertyCollection = object.getDynamicObjectType().getProperties();
            }
            Map<String, String> map = new HashMap<>();
            for (IDataEntityProperty property : propertyCollection) {
                map.put(property.getName(), object.getString(property.getName()));
            }
            // "orgid" is the alias set in fields2, so the key is the entry org id and not the
            // scheme id.
            existsMap.put(object.getString(FIELD_ORGID), map);
        }
        DynamicObjectCollection entryList = dataEntity.getDataEntity().getDynamicObjectCollection(ENTRYGRID_NAME);
        List<Map<String, String>> existsList = new ArrayList<>();
        if (entryList != null) {
            for (DynamicObject obj : entryList) {
                // When orgid is a referenced object, its id is used. Otherwise the row's own id is
                // looked up instead.
                Object orgIdObj = obj.get(FIELD_ORGID);
                String orgId = null;
                if (orgIdObj instanceof DynamicObject) {
                    DynamicObject org = (DynamicObject) orgIdObj;
                    orgId = org.getString(ID);
                } else {
                    orgId = obj.getString(ID);
                }
                // Each current row whose org appears in an overlapping scheme adds one entry, so
                // the same org listed twice counts twice.
                Map<String, String> map = existsMap.get(orgId);
                if (map != null) {
                    existsList.add(map);
                }
            }
        }
        if (!existsList.isEmpty()) {
            // 最多列出前3个重复组织
            StringBuilder orgName = new StringBuilder();
            List<String> planList = new ArrayList<>();
            // At most 3 org names are listed, and the scheme names among those 3 are
            // de-duplicated. Example: with 5 matches, 3 names are joined with ',' and the
            // localized suffix carrying the total 5 is appended.
            int count = 3;
            for (int i = 0; i < count && i < existsList.size(); i++) {
                Map<String, String> map = existsList.get(i);
                if (!"".equals(orgName.toString())) {
                    orgName.append(',');
                }
                orgName.append(map.get("orgname"));
                if (!planList.contains(map.get(FIELD_NAME))) {
                    planList.add(map.get(FIELD_NAME));
                }
            }
            if (existsList.size() > count) {
                orgName.append(String.format(ResManager.loadKDString("......等%1$s个", "OrgGroupSaveValidator_32", "taxc-tctb-opplugin"), existsList.size()));
            }
            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("当前汇总方案有效期%1$s至%2$s内，组织（%3$s）在方案（%4$s）中已被配置，请勿重复配置", "OrgGroupSaveValidator_30", "taxc-tctb-opplugin"),
                    DateUtils.format(startdate), DateUtils.format(enddate), orgName.toString(), String.join(",", planList)));
            return;
        }
    }
    
    /**
     * A change bill is recognized only by the entity key "tctb_xorg_group", compared ignoring
     * case. This flag drives deleted-row skipping, the change-reason requirement and
     * self-exclusion by sourcebillid.
     */
    private boolean isChangeBill() {
        return "tctb_xorg_group".equalsIgnoreCase(this.getEntityKey());
    }
}
