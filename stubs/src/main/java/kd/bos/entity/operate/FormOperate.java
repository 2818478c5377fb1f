// Stand-in for the Kingdee Cosmic platform (host): an operation of a form (its key).
package kd.bos.entity.operate;

public class FormOperate {

    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
