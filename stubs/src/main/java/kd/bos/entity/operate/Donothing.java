// Stand-in for the Kingdee Cosmic platform (host): an operation that runs nothing on the data (the plug-ins act on it).
package kd.bos.entity.operate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey) {
        super(operateKey);
    }
}
