// Stand-in for the Kingdee Cosmic platform (host): the options an operation is run with.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
