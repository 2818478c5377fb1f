/*
 * Extends RemindTaskDto with a risk name and a risk number, carried as plain properties, for
 * reminder data of the risk kind.
 */
package kd.taxc.tctb.business.message;

/**
 * 风险类提醒数据
 */
public class RiskReminderTaskDto extends RemindTaskDto {

    private String riskName;

    private String riskNumber;

    public String getRiskName() {
        return riskName;
    }

    public void setRiskName(String riskName) {
        this.riskName = riskName;
    }

    public String getRiskNumber() {
        return riskNumber;
    }

    public void setRiskNumber(String riskNumber) {
        this.riskNumber = riskNumber;
    }
}
