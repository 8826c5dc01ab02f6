package help.lixin.workflow.service;

import java.util.Map;

/**
 * Implemented by the application: called when a process instance that carries the variable
 * "businessId" reaches an end event.
 */
public interface IProcessExecuteCompleteCallback {

    void callback(Map<String, Object> variables);
}
