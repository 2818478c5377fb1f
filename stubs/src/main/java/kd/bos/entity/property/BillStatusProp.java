// Stand-in for the Kingdee Cosmic platform (host): a bill's status field (a combo of A/B/C...).
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {

    public BillStatusProp(String name) {
        super(name);
    }
}
