// Stand-in for the Kingdee Cosmic platform (host): one record of an operation as its validators see it.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** A field's value (a dotted path walks through references). */
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }
}
