// Stand-in for the Kingdee Cosmic platform (host): what a bill form is opened with.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private String billTypeId;

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }
}
