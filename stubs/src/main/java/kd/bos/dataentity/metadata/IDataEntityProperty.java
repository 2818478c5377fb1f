// Stand-in for the Kingdee Cosmic platform (host): a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    IDataEntityType getParent();

    /** The field's column alias; null when none is declared. */
    String getAlias();
}
