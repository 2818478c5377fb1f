// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): one data-source row of a rule, ready to fetch by.
package kd.taxc.bdtaxr.common.rule.dto;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What to fetch for one row of a rule's data sources (org, period, data source, amount field,
 * conditions, direction, sign and conversion), and the amounts fetched.
 */
public class RuleAccessDetailDto {

    private final DynamicObject accessConfig;
    private final Long orgId;
    private final Date skssqq;
    private final Date skssqz;
    private final String bizName;
    private final Long dataSource;
    private final Long amountField;
    private final String fetchDirection;
    private final String absolute;
    private final String filterCondition;
    private final String fetchType;
    private final String advancedConf;
    private final String conditionJson;
    private final String advancedConfJson;
    private final String amountFieldEntity;
    private final String amountFieldNum;
    private final BigDecimal vatRate;
    private final String baseDataType;
    private BigDecimal originAmount;
    private BigDecimal fetchAmount;

    /**
     * @param accessConfig      the rule (取数方案)
     * @param orgId             组织
     * @param skssqq            属期起
     * @param skssqz            属期止
     * @param bizName           业务名称
     * @param dataSource        数据源 id
     * @param amountField       金额字段 id
     * @param fetchDirection    取数方向 (positive / reverse)
     * @param absolute          取绝对值 ("true" / "false")
     * @param filterCondition   过滤条件 (text)
     * @param fetchType         取数类型 (see DataType)
     * @param advancedConf      高级设置 (text)
     * @param conditionJson     过滤条件 JSON
     * @param advancedConfJson  高级设置 JSON
     * @param amountFieldEntity 金额字段所在实体
     * @param amountFieldNum    金额字段标识
     * @param vatRate           税率
     * @param baseDataType      基数类型
     */
    public RuleAccessDetailDto(DynamicObject accessConfig, Long orgId, Date skssqq, Date skssqz, String bizName,
            Long dataSource, Long amountField, String fetchDirection, String absolute, String filterCondition,
            String fetchType, String advancedConf, String conditionJson, String advancedConfJson,
            String amountFieldEntity, String amountFieldNum, BigDecimal vatRate, String baseDataType) {
        this.accessConfig = accessConfig;
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.bizName = bizName;
        this.dataSource = dataSource;
        this.amountField = amountField;
        this.fetchDirection = fetchDirection;
        this.absolute = absolute;
        this.filterCondition = filterCondition;
        this.fetchType = fetchType;
        this.advancedConf = advancedConf;
        this.conditionJson = conditionJson;
        this.advancedConfJson = advancedConfJson;
        this.amountFieldEntity = amountFieldEntity;
        this.amountFieldNum = amountFieldNum;
        this.vatRate = vatRate;
        this.baseDataType = baseDataType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public String getFetchDirection() {
        return fetchDirection;
    }

    public String getAbsolute() {
        return absolute;
    }

    public String getFetchType() {
        return fetchType;
    }

    public String getConditionJson() {
        return conditionJson;
    }

    public String getAdvancedConfJson() {
        return advancedConfJson;
    }

    public String getAmountFieldEntity() {
        return amountFieldEntity;
    }

    public String getAmountFieldNum() {
        return amountFieldNum;
    }

    public BigDecimal getVatRate() {
        return vatRate;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public BigDecimal getFetchAmount() {
        return fetchAmount;
    }

    public void setFetchAmount(BigDecimal fetchAmount) {
        this.fetchAmount = fetchAmount;
    }
}
