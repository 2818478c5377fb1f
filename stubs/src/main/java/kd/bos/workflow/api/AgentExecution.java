// Stand-in for the Kingdee Cosmic platform (host): what the workflow engine hands a workflow plug-in (the record's entity and id).
package kd.bos.workflow.api;

public class AgentExecution {

    private final String entityNumber;
    private final String businessKey;

    public AgentExecution(String entityNumber, String businessKey) {
        this.entityNumber = entityNumber;
        this.businessKey = businessKey;
    }

    /** The record's entity (form) number. */
    public String getEntityNumber() {
        return entityNumber;
    }

    /** The record's id, as text. */
    public String getBusinessKey() {
        return businessKey;
    }
}
