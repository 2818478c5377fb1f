/*
 * Carries reminder-task data as plain strings layered on top of whatever RemindTaskRequest already
 * holds, so one object can be filled in stages by setters and read back later. Every field is a
 * String that starts as null, and each getter returns only what its matching setter last stored.
 * Nothing here validates, converts or links fields together, so calls can come in any order and
 * callers must fill in whatever they later read.
 */
package kd.taxc.tctb.business.message;

/**
 * Because it extends RemindTaskRequest, an instance can be passed wherever that request type is
 * expected, with these extra fields carried along unseen.
 */
public class RemindTaskDto extends RemindTaskRequest{

    private String remindType;

    private String orgId;

    private String orgName;

    private String orgNumber;

    private String taxtype;

    /**
     * skssqq and skssqz are kept as raw text; no parsing or check that one comes before the other
     * is done, so any format the caller supplies passes through unchanged.
     */
    private String skssqq;

    private String skssqz;

    private String taxofficeName;

    private String sbbBillno;

    /**
     * The status and type fields hold ready-made text rather than codes, so nothing here maps
     * values or rejects unknown ones.
     */
    private String draftStatusName;

    private String sbbStatusName;

    private String payStatusName;

    private String draftTypeName;

    private String sbbTypeName;

    private String templateName;

    /**
     * The accessors only read or assign a field, so a null or empty value is stored and returned
     * as given.
     */
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(String taxtype) {
        this.taxtype = taxtype;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }

    public String getTaxofficeName() {
        return taxofficeName;
    }

    public void setTaxofficeName(String taxofficeName) {
        this.taxofficeName = taxofficeName;
    }

    public String getSbbBillno() {
        return sbbBillno;
    }

    public void setSbbBillno(String sbbBillno) {
        this.sbbBillno = sbbBillno;
    }

    public String getDraftStatusName() {
        return draftStatusName;
    }

    public void setDraftStatusName(String draftStatusName) {
        this.draftStatusName = draftStatusName;
    }

    public String getSbbStatusName() {
        return sbbStatusName;
    }

    public void setSbbStatusName(String sbbStatusName) {
        this.sbbStatusName = sbbStatusName;
    }

    public String getPayStatusName() {
        return payStatusName;
    }

    public void setPayStatusName(String payStatusName) {
        this.payStatusName = payStatusName;
    }

    public String getDraftTypeName() {
        return draftTypeName;
    }

    public void setDraftTypeName(String draftTypeName) {
        this.draftTypeName = draftTypeName;
    }

    public String getSbbTypeName() {
        return sbbTypeName;
    }

    public void setSbbTypeName(String sbbTypeName) {
        this.sbbTypeName = sbbTypeName;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * Like every setter here, a later call simply overwrites the earlier value.
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }


}
