// Stand-in for the Kingdee Cosmic platform (host): a button; its operation key is given in the form's controls after its type ("Button close").
package kd.bos.form.control;

public class Button extends Control {

    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
