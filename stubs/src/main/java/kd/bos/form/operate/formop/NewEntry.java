// Stand-in for the Kingdee Cosmic platform (host): the operation that adds a row to an entry.
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.FormOperate;

public class NewEntry extends FormOperate {

    public NewEntry(String operateKey) {
        super(operateKey);
    }
}
