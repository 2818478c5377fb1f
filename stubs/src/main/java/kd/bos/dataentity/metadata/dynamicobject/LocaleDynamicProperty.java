// Stand-in for the Kingdee Cosmic platform (host): a multi-language text property (its value an OrmLocaleValue).
package kd.bos.dataentity.metadata.dynamicobject;

public class LocaleDynamicProperty extends DynamicProperty {

    public LocaleDynamicProperty(String name) {
        super(name);
    }
}
