// Stand-in for the Kingdee Cosmic platform (host): the operation that deletes the selected rows of an entry.
package kd.bos.form.operate.formop;

import kd.bos.entity.operate.FormOperate;

public class DeleteEntry extends FormOperate {

    public DeleteEntry(String operateKey) {
        super(operateKey);
    }
}
