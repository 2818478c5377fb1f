// Stand-in for the Kingdee Cosmic platform (host): an entity type (its name and properties).
package kd.bos.dataentity.metadata;

import java.util.Collection;

public interface IDataEntityType {

    String getName();

    Collection<? extends IDataEntityProperty> getProperties();

    IDataEntityProperty findProperty(String name);
}
