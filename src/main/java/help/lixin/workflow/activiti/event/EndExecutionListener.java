/*
 * Activiti execution listener that, when fired for an execution that has a businessId variable,
 * passes that execution's variables to each registered completion callback in list order.
 */
package help.lixin.workflow.activiti.event;

import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;

public class EndExecutionListener implements ExecutionListener {

    private List<IProcessExecuteCompleteCallback> processExecuteCompleteCallbacks = new ArrayList<>(0);

    /**
     * A null list keeps the empty default, so notify then calls nothing; a non-null list is stored
     * as given.
     */
    public EndExecutionListener(List<IProcessExecuteCompleteCallback> processExecuteCompleteCallbacks) {
        if (null != processExecuteCompleteCallbacks) {
            this.processExecuteCompleteCallbacks = processExecuteCompleteCallbacks;
        }
    }

    @Override
    public void notify(DelegateExecution execution) {
        // A businessId stored as a non-String value makes this cast throw ClassCastException; an
        // absent variable skips every callback.
        String businessId = (String) execution.getVariable("businessId");
        if (null != businessId) {
            Map<String, Object> variables = execution.getVariables();
            processExecuteCompleteCallbacks.forEach(processInstanceEndCallback -> processInstanceEndCallback.callback(variables));
        }
    }

}
