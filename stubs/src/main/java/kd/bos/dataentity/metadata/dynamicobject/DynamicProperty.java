// Stand-in for the Kingdee Cosmic platform (host): a plain or reference property of a dynamic entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private DynamicObjectType parent;
    /** The entity a reference (basedata) field points to, null for a plain field. */
    private final String refEntity;
    /** The caption a person sees (metadata "names"); the property name when none is declared. */
    private String displayName;
    private String alias;

    public DynamicProperty(String name) {
        this(name, null);
    }

    public DynamicProperty(String name, String refEntity) {
        this.name = name;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(displayName == null ? name : displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getRefEntity() {
        return refEntity;
    }

    @Override
    public String toString() {
        return name;
    }
}
