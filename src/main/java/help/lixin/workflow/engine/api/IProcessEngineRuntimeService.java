package help.lixin.workflow.engine.api;

import help.lixin.workflow.model.ProcessInstance;

import java.util.Collection;
import java.util.Map;

/**
 * Starts, deletes and suspends process instances and reads and writes their variables, whatever
 * the engine behind it.
 */
public interface IProcessEngineRuntimeService {

    ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String businessKey, Map<String, Object> variables);

    ProcessInstance startProcessInstanceById(String processDefinitionId, String businessKey, Map<String, Object> variables);

    void deleteProcessInstance(String processInstanceId, String deleteReason);

    Map<String, Object> getVariables(String executionId);

    Map<String, Object> getVariablesLocal(String executionId);

    Map<String, Object> getVariables(String executionId, Collection<String> variableNames);

    Map<String, Object> getVariablesLocal(String executionId, Collection<String> variableNames);

    Object getVariable(String executionId, String variableName);

    void setVariables(String executionId, Map<String, ?> variables);

    void setVariable(String executionId, String variableName, Object value);

    void setVariableLocal(String executionId, String variableName, Object value);

    void setVariablesLocal(String executionId, Map<String, ?> variables);

    void removeVariable(String executionId, String variableName);

    void removeVariableLocal(String executionId, String variableName);

    void removeVariables(String executionId, Collection<String> variableNames);

    void removeVariablesLocal(String executionId, Collection<String> variableNames);

    void suspendProcessInstanceById(String processInstanceId);

    /**
     * Suspends every instance of a definition; an engine that cannot do so throws.
     */
    void suspendProcessInstanceByProcessDefinitionId(String processDefinitionId);

    /**
     * Suspends every instance of the definitions with this key; an engine that cannot do so throws.
     */
    void suspendProcessInstanceByProcessDefinitionKey(String processDefinitionKey);
}
