// Stand-in for the Kingdee Cosmic platform (host): the type of a main entity (a form's bill or basedata).
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }
}
