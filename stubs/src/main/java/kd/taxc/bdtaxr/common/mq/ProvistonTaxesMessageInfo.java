// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): one provision bill in the statistics message.
package kd.taxc.bdtaxr.common.mq;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** A provision bill's number, status, dimensions (by id), period, amount and voucher data. */
public class ProvistonTaxesMessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String billno;
    private String billstatus;
    private Long taxorg;
    private Long accountorg;
    private Long taxsystem;
    private Long taxtype;
    private Long provistonitem;
    private Date startdate;
    private Date enddate;
    private Date entrydate;
    private Long coins;
    private BigDecimal total;
    private String isvoucher;
    private String entitytype;
    private String entitynumber;
    private String voucherno;
    private String accountsettype;
    private String sourcedrafttype;
    private Long taxarea;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public Long getTaxorg() {
        return taxorg;
    }

    public void setTaxorg(Long taxorg) {
        this.taxorg = taxorg;
    }

    public Long getAccountorg() {
        return accountorg;
    }

    public void setAccountorg(Long accountorg) {
        this.accountorg = accountorg;
    }

    public Long getTaxsystem() {
        return taxsystem;
    }

    public void setTaxsystem(Long taxsystem) {
        this.taxsystem = taxsystem;
    }

    public Long getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(Long taxtype) {
        this.taxtype = taxtype;
    }

    public Long getProvistonitem() {
        return provistonitem;
    }

    public void setProvistonitem(Long provistonitem) {
        this.provistonitem = provistonitem;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    public Long getCoins() {
        return coins;
    }

    public void setCoins(Long coins) {
        this.coins = coins;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getIsvoucher() {
        return isvoucher;
    }

    public void setIsvoucher(String isvoucher) {
        this.isvoucher = isvoucher;
    }

    public String getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(String entitytype) {
        this.entitytype = entitytype;
    }

    public String getEntitynumber() {
        return entitynumber;
    }

    public void setEntitynumber(String entitynumber) {
        this.entitynumber = entitynumber;
    }

    public String getVoucherno() {
        return voucherno;
    }

    public void setVoucherno(String voucherno) {
        this.voucherno = voucherno;
    }

    public String getAccountsettype() {
        return accountsettype;
    }

    public void setAccountsettype(String accountsettype) {
        this.accountsettype = accountsettype;
    }

    public String getSourcedrafttype() {
        return sourcedrafttype;
    }

    public void setSourcedrafttype(String sourcedrafttype) {
        this.sourcedrafttype = sourcedrafttype;
    }

    public Long getTaxarea() {
        return taxarea;
    }

    public void setTaxarea(Long taxarea) {
        this.taxarea = taxarea;
    }
}
