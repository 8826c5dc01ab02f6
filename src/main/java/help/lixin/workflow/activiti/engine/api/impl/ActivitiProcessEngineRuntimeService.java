/*
 * Wraps Activiti's RuntimeService behind IProcessEngineRuntimeService, and most methods pass their
 * arguments straight through. The two start methods also convert Activiti's instance into the
 * neutral ProcessInstance model. Before returning, they schedule a background task that waits two
 * seconds, queries the jobs attached to the new instance through ManagementService, and executes
 * each one, so the caller does not wait for those jobs. Suspending by definition id or by
 * definition key is not offered; both methods throw a RuntimeException.
 */
package help.lixin.workflow.activiti.engine.api.impl;

import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.model.ProcessInstance;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.activiti.engine.ManagementService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.runtime.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts Activiti's RuntimeService to the engine-neutral interface. Every start also runs the new
 * instance's pending jobs on the injected executor.
 */
public class ActivitiProcessEngineRuntimeService implements IProcessEngineRuntimeService {
    private final Logger logger = LoggerFactory.getLogger(ActivitiProcessEngineRuntimeService.class);

    /**
     * Used only by executeAsyncJob, which hands it one task per started instance.
     */
    private final Executor executor;
    private final RuntimeService runtimeService;
    private final ManagementService managementService;

    public ActivitiProcessEngineRuntimeService(final Executor executor,
                                               final RuntimeService runtimeService,
                                               final ManagementService managementService) {
        this.executor = executor;
        this.runtimeService = runtimeService;
        this.managementService = managementService;
    }

    @Override
    public ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String businessKey, Map<String, Object> variables) {
        // The instance is started first so its id exists for the job query. The returned model is
        // built right after the task is scheduled, so its ended and suspended flags show the state
        // at start, not after the jobs run.
        org.activiti.engine.runtime.ProcessInstance processInstance = runtimeService.startProcessInstanceByKey(processDefinitionKey, businessKey, variables);
        executeAsyncJob(processInstance);
        return toProcessInstance(processInstance);
    }

    @Override
    public ProcessInstance startProcessInstanceById(String processDefinitionId, String businessKey, Map<String, Object> variables) {
        // Same sequence as the key-based start, except the definition is chosen by its exact id
        // rather than by key.
        org.activiti.engine.runtime.ProcessInstance processInstance = runtimeService.startProcessInstanceById(processDefinitionId, businessKey, variables);
        executeAsyncJob(processInstance);
        return toProcessInstance(processInstance);
    }

    @Override
    public void deleteProcessInstance(final String processInstanceId, final String deleteReason) {
        runtimeService.deleteProcessInstance(processInstanceId, deleteReason);
    }

    /**
     * 获取所有流程实例变量
     */
    @Override
    public Map<String, Object> getVariables(String executionId) {
        // Activiti's getVariables includes variables visible from parent scopes. The Local
        // variants below return only those stored on the given execution itself.
        return runtimeService.getVariables(executionId);
    }

    @Override
    public Map<String, Object> getVariablesLocal(String executionId) {
        return runtimeService.getVariablesLocal(executionId);
    }

    @Override
    public Map<String, Object> getVariables(String executionId, Collection<String> variableNames) {
        return runtimeService.getVariables(executionId, variableNames);
    }

    @Override
    public Map<String, Object> getVariablesLocal(String executionId, Collection<String> variableNames) {
        return runtimeService.getVariablesLocal(executionId, variableNames);
    }

    @Override
    public Object getVariable(String executionId, String variableName) {
        return runtimeService.getVariable(executionId, variableName);
    }

    @Override
    public void setVariables(String executionId, Map<String, ?> variables) {
        runtimeService.setVariables(executionId, variables);
    }

    @Override
    public void setVariable(String executionId, String variableName, Object value) {
        runtimeService.setVariable(executionId, variableName, value);
    }

    @Override
    public void setVariableLocal(String executionId, String variableName, Object value) {
        // The Local setters and removers act only on the given execution's own scope.
        runtimeService.setVariableLocal(executionId, variableName, value);
    }

    @Override
    public void setVariablesLocal(String executionId, Map<String, ?> variables) {
        runtimeService.setVariablesLocal(executionId, variables);
    }

    @Override
    public void removeVariable(String executionId, String variableName) {
        runtimeService.removeVariable(executionId, variableName);
    }

    @Override
    public void removeVariableLocal(String executionId, String variableName) {
        runtimeService.removeVariableLocal(executionId, variableName);
    }

    @Override
    public void removeVariables(String executionId, Collection<String> variableNames) {
        runtimeService.removeVariables(executionId, variableNames);
    }

    @Override
    public void removeVariablesLocal(String executionId, Collection<String> variableNames) {
        runtimeService.removeVariablesLocal(executionId, variableNames);
    }

    @Override
    public void suspendProcessInstanceById(String processInstanceId) {
        runtimeService.suspendProcessInstanceById(processInstanceId);
    }

    @Override
    public void suspendProcessInstanceByProcessDefinitionId(String processDefinitionId) {
        // Callers must suspend instances one at a time through suspendProcessInstanceById.
        throw new RuntimeException("Activiti不支持该方法");
    }

    @Override
    public void suspendProcessInstanceByProcessDefinitionKey(String processDefinitionKey) {
        throw new RuntimeException("Activiti不支持该方法");
    }


    /**
     * Copies six fields into a new model object; it is a snapshot with no link back to the live
     * Activiti instance.
     */
    protected ProcessInstance toProcessInstance(org.activiti.engine.runtime.ProcessInstance activitiProcessInstance) {
        ProcessInstance processInstance = new ProcessInstance();
        processInstance.setSuspended(activitiProcessInstance.isSuspended());
        processInstance.setEnded(activitiProcessInstance.isEnded());
        processInstance.setProcessInstanceId(activitiProcessInstance.getProcessInstanceId());
        processInstance.setProcessDefinitionId(activitiProcessInstance.getProcessDefinitionId());
        processInstance.setBusinessKey(activitiProcessInstance.getBusinessKey());
        processInstance.setRootProcessInstanceId(activitiProcessInstance.getRootProcessInstanceId());
        return processInstance;
    }

    /**
     * 异步执行工作流中的异步任务
     *
     * @param processInstance
     */
    protected void executeAsyncJob(org.activiti.engine.runtime.ProcessInstance processInstance) {

        // For example, an instance id of "2501" gives the thread name "t-processid-2501".
        String threadName = String.format("t-processid-%s", processInstance.getProcessInstanceId());

        // Runs on the injected executor, so its pool limits how many run at once and its shutdown
        // stops them. Its thread carries the name while the jobs run.
        executor.execute(() -> {
            // The pool's own thread name is saved so the finally block can restore it. Without
            // that, the pooled thread would keep the instance-specific name for later, unrelated
            // tasks.
            String poolThreadName = Thread.currentThread().getName();
            Thread.currentThread().setName(threadName);
            try {
                // The job query runs two seconds after the task starts, so only jobs that exist at
                // that moment are picked up.
                TimeUnit.SECONDS.sleep(2);
                logger.info("开始执行异步任务");
                // 判断当前任务是否是异步操作
                List<Job> jobList = managementService.createJobQuery()
                        .processInstanceId(processInstance.getProcessInstanceId())
                        .list();
                // Jobs run one after another on this thread. Because the catch sits outside the
                // loop, an exception from one job skips the remaining jobs in the list.
                for (Job job : jobList) {
                    managementService.executeJob(job.getId());
                }
            } catch (Exception e) {
                // Any failure, including an interrupt during the sleep, is logged and not
                // rethrown, so the caller of the start method never sees it.
                logger.warn("异步执行任务出现错误,异常信息:[{}]", e);
            } finally {
                Thread.currentThread().setName(poolThreadName);
            }
        });
    }
}
