// Stand-in for the Kingdee Cosmic platform (host): an operation of a form as its plug-ins see it (its key, its type).
package kd.bos.form.operate;

public class FormOperate {

    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The operation's type; the host's operations are typed by their key. */
    public String getType() {
        return operateKey;
    }
}
