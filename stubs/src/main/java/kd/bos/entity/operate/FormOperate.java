// Stand-in for the Kingdee Cosmic platform (host): an operation of a form (its key).
package kd.bos.entity.operate;

public class FormOperate extends kd.bos.form.operate.FormOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
