// Stand-in for the Kingdee Cosmic platform (host): the binder a serializer uses to write objects of a domain model.
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {

    private final DomainModelType domainModelType;
    private boolean writeInheritFlag;

    public DomainModelBinder(DomainModelType domainModelType) {
        this.domainModelType = domainModelType;
    }

    public DomainModelType getDomainModelType() {
        return domainModelType;
    }

    public void setWriteInheritFlag(boolean writeInheritFlag) {
        this.writeInheritFlag = writeInheritFlag;
    }
}
