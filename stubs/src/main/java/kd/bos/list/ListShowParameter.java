// Stand-in for the Kingdee Cosmic platform (host): what a list (or an F7 list) is opened with: the entity it lists
// and its filter.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + " list of " + billFormId
                + (listFilterParameter.getFilter() == null ? "" : " where " + listFilterParameter.getFilter());
    }
}
