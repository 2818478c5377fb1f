// Stand-in for the Kingdee Cosmic platform (host): a workflow plug-in, which the workflow engine notifies or asks for a condition.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    /** The engine reached the plug-in's node for a record. */
    default void notify(AgentExecution execution) {
    }

    /** Whether the plug-in's condition holds for the record (none unless the plug-in says so). */
    default boolean hasTrueCondition(AgentExecution execution) {
        return false;
    }
}
