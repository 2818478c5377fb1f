// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the advanced fetch settings of a rule row.
package kd.taxc.bdtaxr.common.taxdeclare.dto;

import java.math.BigDecimal;

public class AdvanceConfDto {

    private final String advancedConfJson;
    private final String dataType;
    private final BigDecimal vatRate;
    private final BigDecimal jsbl;
    private final BigDecimal yzVatRate;
    private String convertExrateJson;

    public AdvanceConfDto(String advancedConfJson, String dataType, BigDecimal vatRate, BigDecimal jsbl, BigDecimal yzVatRate) {
        this.advancedConfJson = advancedConfJson;
        this.dataType = dataType;
        this.vatRate = vatRate;
        this.jsbl = jsbl;
        this.yzVatRate = yzVatRate;
    }

    public String getAdvancedConfJson() {
        return advancedConfJson;
    }

    public String getDataType() {
        return dataType;
    }

    public BigDecimal getVatRate() {
        return vatRate;
    }

    public BigDecimal getJsbl() {
        return jsbl;
    }

    public BigDecimal getYzVatRate() {
        return yzVatRate;
    }

    public String getConvertExrateJson() {
        return convertExrateJson;
    }

    public void setConvertExrateJson(String convertExrateJson) {
        this.convertExrateJson = convertExrateJson;
    }
}
