// Stand-in for the Kingdee Cosmic platform (host): a domain model type (the kind of form model) named by the code.
package kd.bos.metadata.domainmodel;

public class DomainModelType {

    private final String name;

    private DomainModelType(String name) {
        this.name = name;
    }

    /** The model type of that name ("DynamicFormModel", ...); the flag (whether to load its extensions) changes nothing here. */
    public static DomainModelType getDomainModelType(String name, boolean loadExtension) {
        return new DomainModelType(name);
    }

    public String getName() {
        return name;
    }
}
