/*
 * Turns one provision rule into a single amount. The rule's data-factor rows become detail models,
 * each row's source amount is queried through the custom-source factory, that amount is adjusted
 * for absolute value, direction and tax rate, and the results are summed.
 * buildProvisionRuleDetailDtos must run before any query, because it turns each row, or each entry
 * of a composite row's serialized form, into the access detail that carries the organisation, the
 * period and the field to sum. Metadata of the entity set in the constructor decides which
 * optional columns are read.
 */
package kd.taxc.tctb.business.provision.fetchdata.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.customsource.CustomSourceFactory;
import kd.taxc.bdtaxr.business.rule.impl.AbstractAccessConfigIdentify;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.bdtaxr.common.enums.DataType;
import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.utils.DynamicObjectUtils;
import kd.taxc.tctb.business.provision.fetchdata.model.ProvisionRuleDetailModel;
import kd.taxc.tctb.business.provision.fetchdata.model.ProvisionRuleSubDetailModel;
import kd.taxc.tctb.business.provision.fetchdata.service.ProvisionRuleCalculateService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * description: 数据因子计算取数主类
 */
public class ProvisionRuleCalculateServiceImpl extends AbstractAccessConfigIdentify implements ProvisionRuleCalculateService {
    
    /**
     * Names the entity whose metadata is checked for the optional vatrate and basedatatype
     * properties.
     */
    public ProvisionRuleCalculateServiceImpl() {
        super.accessConfigEntityName = "tctb_jtgz_rules";
    }
    
    /**
     * Builds the details, fills each access detail with its queried amount, then adds each detail
     * model's fetch amount to the total; a rule with no entries gives zero.
     */
    @Override
    public BigDecimal calculate(ProvisionRuleFetchDto fetchDto, DynamicObject ruleDo) {
        List<ProvisionRuleDetailModel> detailDtos = buildProvisionRuleDetailDtos(fetchDto, ruleDo);
        //计提取数总和
        BigDecimal total = BigDecimal.ZERO;
        for (ProvisionRuleDetailModel detailDto : detailDtos) {
            // A composite row queries every entry of its serialized form; a composite row whose
            // form was empty has no sub entries and queries nothing.
            if(detailDto.getComposite()){
                List<ProvisionRuleSubDetailModel> subDetailDtos = detailDto.getSubDetailDtos();
                for (ProvisionRuleSubDetailModel subDetailDto : subDetailDtos) {
                    calculateDataSourceAmount(fetchDto, ruleDo, subDetailDto.getAccessDetailDto());
                }
            }else {
                calculateDataSourceAmount(fetchDto, ruleDo, detailDto.getAccessDetailDto());
            }
            // The sum runs in entry order, and BigDecimal addition keeps the larger scale of the
            // two operands.
            total = total.add(detailDto.getFetchAmount());
        }
        return total;
    }
    
    protected List<ProvisionRuleDetailModel> buildProvisionRuleDetailDtos(ProvisionRuleFetchDto fetchDto, DynamicObject accessConfig) {
        DynamicObjectCollection collection = accessConfig.getDynamicObjectCollection(entryentity);
        // Looked up once per call, not once per row; a null property means the entity has no
        // tax-rate column, and the builder then leaves the rate null instead of reading it from
        // the row.
        IDataEntityProperty vatRateProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty(vatrate);
        //判断数据因子基数标记是否存在
        IDataEntityProperty baseDataTypeProperty = MetadataServiceHelper.getDataEntityType(accessConfigEntityName).findProperty("basedatatype");
        // Chooses which of the three ways buildRuleAccessDetailDto resolves the amount field's
        // entity and field number.
        boolean isContainBasedatatype = false;
        if(null != baseDataTypeProperty){
            isContainBasedatatype = true;
        }
        List<ProvisionRuleDetailModel> detailDtos = new ArrayList<>(10);
        ProvisionRuleDetailModel detailDto = null;
        RuleAccessDetailDto ruleAccessDetailDto = null;
        boolean composite = false;
        // Each row yields exactly one detail model, composite or not, so the list has as many
        // models as the collection has rows.
        for (DynamicObject row : collection) {
            composite = row.getBoolean("composite");
            detailDto  = new ProvisionRuleDetailModel();
            detailDto.setComposite(composite);
            if(composite){
                Object entryData = row.get("compositejson_tag");
                // The tag holds a serialized tctb_jtgz_datasource_form; its expression is kept on
                // the model and each of its entries becomes a sub detail keyed by that entry's id.
                if (EmptyCheckUtils.isNotEmpty(entryData)) {
                    DynamicObject compositeForm = DynamicObjectUtils.deSerializerFromString((String) entryData, "tctb_jtgz_datasource_form");
                    String expression = compositeForm.getString("expression");
                    detailDto.setExpression(expression);
                    DynamicObjectCollection entries = compositeForm.getDynamicObjectCollection(entryentity);
                    ProvisionRuleSubDetailModel subDetailDto = null;
                    for (DynamicObject entry : entries) {
                        ruleAccessDetailDto = buildRuleAccessDetailDto(entry,fetchDto,accessConfig,isContainBasedatatype,vatRateProperty);
                        subDetailDto = new ProvisionRuleSubDetailModel(entry.getLong("id"), ruleAccessDetailDto);
                        detailDto.getSubDetailDtos().add(subDetailDto);
                    }
                }
            }else {
                // A plain row goes through the same builder the composite entries use.
                ruleAccessDetailDto = buildRuleAccessDetailDto(row,fetchDto,accessConfig,isContainBasedatatype,vatRateProperty);
                detailDto.setAccessDetailDto(ruleAccessDetailDto);
            }
            detailDtos.add(detailDto);
        }
        return detailDtos;
    }
    
    /**
     * 构造数据因子取数详情类
     * @param row               数据因子分录
     * @param fetchDto          前端取数对象
     * @param accessConfig      数据因子取数方案对象
     * @param isContainBasedatatype          是否包含基数标记
     * @param vatRateProperty                 税率属性，为空表示不包含vatrate
     * @return
     */
    private RuleAccessDetailDto buildRuleAccessDetailDto(DynamicObject row ,ProvisionRuleFetchDto fetchDto, DynamicObject accessConfig, boolean isContainBasedatatype, IDataEntityProperty vatRateProperty){
        // Every branch reads the row's amount field object, so each row must have an amount field
        // set.
        RuleAccessDetailDto detailDto;
        String bizName = row.getString(bizname);
        String amountFieldEntity = "";
        String amountFieldNum = "";
        String baseDataType = "tctb_datasource_entry";
        if (isContainBasedatatype) {
            if (StringUtil.equalsIgnoreCase(row.getString("basedatatype"), "tctb_datasource_entry")) {
                // The base-data entry is loaded from the cache by the amount field id, and its
                // fieldsubname and fieldname give the entity and the field to sum.
                DynamicObject amountObject = BusinessDataServiceHelper.loadSingleFromCache(row.getDynamicObject(amountfield).get("id"), "tctb_datasource_entry", "fieldsubname,fieldname");
                amountFieldEntity = amountObject.getString("fieldsubname");
                amountFieldNum = amountObject.getString("fieldname");
            } else {
                // For any other base-data type, the type itself names the entity, the amount field
                // id serves as the field number, and the type replaces the default passed on.
                amountFieldEntity = row.getString("basedatatype");
                amountFieldNum = row.getDynamicObject(amountfield).getString("id");
                baseDataType = row.getString("basedatatype");
            }
        } else {
            // Without the basedatatype column, the amount field object already carries
            // fieldsubname and fieldname.
            amountFieldEntity = row.getDynamicObject(amountfield).getString("fieldsubname");
            amountFieldNum = row.getDynamicObject(amountfield).getString("fieldname");
        }
        Long amountFieldId = row.getDynamicObject(amountfield).getLong("id");
        String dataDirection = row.getString(datadirection);
        String absoluteB = row.getString(absolute);
        String filterCondition = row.getString(filtercondition);
        String dataType = row.getString(datatype);
        Long dataSourceId = row.getDynamicObject(ftable).getLong("id");

        String advancedConf = row.getString(advancedconf);
        String conditionJsonS = row.getString(conditionjson);
        String advancedConfJson = row.getString(advancedconfjson);
        // Read only when the rule entity defines vatrate; a null rate later skips every tax-rate
        // conversion.
        BigDecimal vatRate = null != vatRateProperty ? row.getBigDecimal(vatrate) : null;
        detailDto = new RuleAccessDetailDto(accessConfig,fetchDto.getOrgId(),fetchDto.getStartDate(),fetchDto.getEndDate(),bizName,dataSourceId,amountFieldId
                ,dataDirection,absoluteB,filterCondition,dataType,advancedConf,conditionJsonS,advancedConfJson,amountFieldEntity,amountFieldNum
                ,vatRate,baseDataType);
        return detailDto;
    }
    
    /**
     * 计算详情取数
     * @param fetchDto
     * @param rule
     * @param detailRowDto
     * @return
     */
    private RuleAccessDetailDto calculateDataSourceAmount(ProvisionRuleFetchDto fetchDto,DynamicObject rule,RuleAccessDetailDto detailRowDto){
        // The tax type of the rule's provision item goes to the source query along with the org,
        // the period, the data source, the field, the condition JSON and the advanced-config JSON.
        Long taxType = rule.getLong("provistonitem.taxtype.id");
        Long dataSourceId = detailRowDto.getDataSource();
        BigDecimal originAmount = CustomSourceFactory.getInstance().queryBizDataRetSum(detailRowDto.getOrgId(), detailRowDto.getSkssqq(), detailRowDto.getSkssqz(),
                dataSourceId, detailRowDto.getAmountFieldNum(), detailRowDto.getAmountFieldEntity(), detailRowDto.getConditionJson(), detailRowDto.getAdvancedConfJson(),taxType);
        //返回空表示无取数入口，页面提示未维护数据源或取数错误
        if(ObjectUtils.isEmpty(originAmount)){
            // Only a null sum counts as empty, so a zero sum still goes on; here the dto keeps no
            // origin or fetch amount, and calculate ignores the return value either way.
            return null;
        }
        // Both the raw sum and the converted amount are stored on the same dto that calculate
        // passed in.
        BigDecimal fetchAmount = convertFetchAmount(originAmount,detailRowDto);
        detailRowDto.setOriginAmount(originAmount);
        detailRowDto.setFetchAmount(fetchAmount);
        return detailRowDto;
    }
    
    /**
     * 转换取数
     * @param originAmount
     * @param detailRowDto
     * @return
     */
    protected BigDecimal convertFetchAmount(BigDecimal originAmount, RuleAccessDetailDto detailRowDto) {
        // Order is absolute value first, then direction, then tax-rate conversion; for example,
        // -200 with absolute true and a direction other than positive becomes 200 and then -200.
        BigDecimal resultAmount = BigDecimal.ZERO;
        String absolute = detailRowDto.getAbsolute();
        // Any absolute flag other than true, ignoring case, keeps the sign.
        BigDecimal numAfterPositive = StringUtil.equalsIgnoreCase(absolute, "true") ? originAmount.abs() : originAmount;
        String dataDirection = detailRowDto.getFetchDirection();
        BigDecimal reverse = new BigDecimal(-1);
        // Only the direction positive keeps the value; every other direction, null included,
        // negates it.
        resultAmount = StringUtil.equalsIgnoreCase("positive", dataDirection) ? numAfterPositive : numAfterPositive.multiply(reverse);
        // 缺少特殊取数、净税负切在退等计算
        String datatypeS = detailRowDto.getFetchType();
        //税率
        BigDecimal vatRate = detailRowDto.getVatRate();
        // With no type or no rate, the directed amount is returned at the origin's scale; a type
        // matching no branch also leaves it unchanged.
        if (StringUtil.isNotEmpty(datatypeS) && null != vatRate) {
            if (DataType.JSFLQS.getCode().equals(datatypeS)) {
                // Divides by one plus the rate: 200 at a rate of 0.13 gives 200 / 1.13 = 176.99.
                resultAmount = resultAmount.divide(BigDecimal.ONE.add(vatRate), 2, RoundingMode.HALF_UP);//税额处理时候需保留两位小数
            } else if (DataType.CYSLDSQS.getCode().equals(datatypeS)) {
                // A zero rate skips the division here and in the next two branches, returning the
                // directed amount unchanged; 13 at 0.13 gives 100.00.
                if (vatRate.compareTo(BigDecimal.ZERO) != 0) {
                    resultAmount = resultAmount.divide(vatRate, 2, RoundingMode.HALF_UP);
                }
            } else if (DataType.SEHSHSJ.getCode().equals(datatypeS)) {
                if (vatRate.compareTo(BigDecimal.ZERO) != 0) {
                    // Rounding happens before the multiply, so 13 at 0.13 gives 100.00 × 1.13 =
                    // 113.0000, at scale four rather than two.
                    resultAmount = resultAmount.divide(vatRate, 2, RoundingMode.HALF_UP).multiply(BigDecimal.ONE.add(vatRate));
                }
            } else if (DataType.HSJHSSE.getCode().equals(datatypeS)) {
                if (vatRate.compareTo(BigDecimal.ZERO) != 0) {
                    // 113 at 0.13 gives 14.69 / 1.13 = 13.00.
                    BigDecimal numerator = resultAmount.multiply(vatRate);
                    BigDecimal denominator = vatRate.add(new BigDecimal(1));
                    resultAmount = numerator.divide(denominator, 2, RoundingMode.HALF_UP);
                }
            } else if (DataType.BHSJHSSE.getCode().equals(datatypeS)) {
                if (vatRate.compareTo(BigDecimal.ZERO) != 0) {
                    // 100 at 0.13 gives 13.00.
                    resultAmount = resultAmount.multiply(vatRate).setScale(2, RoundingMode.HALF_UP);
                }
            }
        }
        return resultAmount;
    }
}
