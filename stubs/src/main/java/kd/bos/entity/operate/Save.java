// Stand-in for the Kingdee Cosmic platform (host): the save operation of a form.
package kd.bos.entity.operate;

public class Save extends FormOperate {

    public Save(String operateKey) {
        super(operateKey);
    }
}
