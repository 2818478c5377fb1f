// Stand-in for the Kingdee Cosmic platform (host): a text field (it reads as empty text when it holds none),
// declared in "texts" of an entity or entry.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {

    public TextProp(String name) {
        super(name);
    }
}
