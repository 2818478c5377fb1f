// Stand-in for the Kingdee Cosmic platform (host): rows of an entry are about to be deleted.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BeforeDeleteRowEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;
    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(Object source, int[] rowIndexs) {
        super(source);
        this.rowIndexs = rowIndexs;
    }
}
