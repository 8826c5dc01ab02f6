/*
 * Holds plain values and no reference to the engine, so ended and suspended change only through
 * their setters and not when the engine's instance moves on. The jobs test shows this for an
 * instance started at the top level: processInstanceId equals rootProcessInstanceId,
 * processDefinitionId equals the deployed id, businessKey is the one passed in, and ended is false
 * because the service task's job has not yet run.
 */
package help.lixin.workflow.model;

/**
 * An engine-neutral view of a started process instance.
 */
public class ProcessInstance {

    private boolean suspended;
    private boolean ended;
    private String processInstanceId;
    private String processDefinitionId;
    private String businessKey;
    private String rootProcessInstanceId;

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getRootProcessInstanceId() {
        return rootProcessInstanceId;
    }

    public void setRootProcessInstanceId(String rootProcessInstanceId) {
        this.rootProcessInstanceId = rootProcessInstanceId;
    }
}
