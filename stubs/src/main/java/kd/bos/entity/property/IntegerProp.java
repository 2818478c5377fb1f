// Stand-in for the Kingdee Cosmic platform (host): an integer field (its value an Integer), declared in
// "integers" of an entity or entry.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {

    public IntegerProp(String name) {
        super(name);
    }
}
