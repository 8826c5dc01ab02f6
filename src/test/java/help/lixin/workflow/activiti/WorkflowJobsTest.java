/*
 * Boots the example application with the library's auto-configuration plus two factories of its
 * own, then drives each public job end to end: conversion to a BPMN model, deploying, starting by
 * key and by id, service tasks reaching the plugin bridge, the end callback, variables, deletion
 * and suspension. Results that arrive asynchronously are awaited through the futures that
 * PluginBridge and PrintingCallback hand out per instance or businessId, each with a 30-second
 * limit. All tests share one context and one engine database, so each test uses its own definition
 * id; the version and count checks hold only while no other test deploys under that id.
 */
package help.lixin.workflow.activiti;

import help.lixin.workflow.activiti.event.EndExecutionListener;
import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.activiti.service.IProcessDefinitionConvertService;
import help.lixin.workflow.activiti.service.impl.StartFactoryService;
import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.example.ExampleApplication;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;
import help.lixin.workflow.model.ProcessInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.ServiceTask;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.RuntimeService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * One test a job, through the library's beans as Spring Boot joins them for the example
 * application, with an application's own factories added.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {ExampleApplication.class, WorkflowJobsTest.OwnFactories.class})
public class WorkflowJobsTest {

    // Used to look up beans by type and by name, so the auto-configuration's choices can be
    // checked directly.
    @Autowired
    private ApplicationContext context;
    @Autowired
    private IProcessDefinitionConvertService convertService;
    // The library's engine-neutral services, which are the interfaces under test.
    @Autowired
    private IProcessEngineDeployService deployService;
    @Autowired
    private IProcessEngineRuntimeService runtimeService;
    // The engine's own RuntimeService, used beside the library's interface, which has no queries,
    // to find executions and to check instance state.
    @Autowired
    private RuntimeService activitiRuntimeService;
    // The pool the library runs jobs on; its count of scheduled tasks shows that each start handed
    // exactly one job to it.
    @Autowired
    private ThreadPoolTaskExecutor taskExecutor;
    // These two beans hand out futures that engine threads complete, so tests wait on them instead
    // of sleeping.
    @Autowired
    private ExampleApplication.PluginBridge pluginBridge;
    @Autowired
    private ExampleApplication.PrintingCallback callback;

    /**
     * A definition class of the application's own, with its own factory.
     */
    public static class UserTaskDefinition extends BaseElementDefinition {
    }

    // Listed next to ExampleApplication in @SpringBootTest, so its beans join the library's: one
    // bean under the built-in start factory's name, which the first test shows replaces the
    // library's bean, and one factory for a definition class of this test's own.
    @TestConfiguration
    public static class OwnFactories {

        /**
         * Replaces the built-in start factory by name; it marks the start events it makes.
         */
        @Bean
        public IFlowNodeFactoryService startFactoryService() {
            // An anonymous subclass, so its class differs from StartFactoryService; the
            // auto-configuration test checks exactly that to prove this bean won.
            return new StartFactoryService() {
                @Override
                public FlowElement apply(BaseElementDefinition elementDefinition) {
                    // super.apply builds the start event as the built-in factory does; only the
                    // documentation is added, and the convert test reads it back as "own start".
                    FlowElement startEvent = super.apply(elementDefinition);
                    startEvent.setDocumentation("own start");
                    return startEvent;
                }
            };
        }

        @Bean
        public IFlowNodeFactoryService userTaskFactoryService() {
            return new IFlowNodeFactoryService() {
                @Override
                public Class<? extends BaseElementDefinition> support() {
                    // Factories are matched by the exact class returned here, so this one serves
                    // UserTaskDefinition only, not BaseElementDefinition or its other subclasses.
                    return UserTaskDefinition.class;
                }

                @Override
                public FlowElement apply(BaseElementDefinition elementDefinition) {
                    // Only the id is copied and the name stays unset; a BPMN user task waits for a
                    // person, which gives the tests instances that stay open.
                    UserTask userTask = new UserTask();
                    userTask.setId(elementDefinition.getId());
                    return userTask;
                }
            };
        }
    }

    /**
     * The example's definition with its service task swapped for a user task, so that its
     * instances wait.
     */
    private ProcessDefinition waitingDefinition(String id) {
        // The plugin "none" and the null params do not matter here, because the service task that
        // carries them is replaced below.
        ProcessDefinition definition = ExampleApplication.definition(id, id, "none", null);
        UserTaskDefinition userTask = new UserTaskDefinition();
        userTask.setId("task");
        // definition puts start, task and end at indexes 0 to 2 and appends flow0 and flow1 after
        // them, so index 1 is the service task; the user task keeps the id "task", so both flows
        // and the task's shape still point at it.
        definition.getNodes().set(1, userTask);
        return definition;
    }

    private ProcessInstance startWaiting(String id) throws Exception {
        // Deploys, then starts by the key the deploy returns, with the id as business key and no
        // variables; the instance stops at the user task.
        return runtimeService.startProcessInstanceByKey(deployService.deploy(waitingDefinition(id)).getKey(), id, null);
    }

    @Test
    public void autoConfigurationGivesTheBeansAndBacksOffByName() {
        assertNotNull(context.getBean(IProcessEngineDeployService.class));
        assertNotNull(context.getBean(IProcessEngineRuntimeService.class));
        // The listener is looked up by its bean name, so renaming that bean breaks this check.
        assertTrue(context.getBean("endExecutionListener") instanceof EndExecutionListener);
        assertTrue(context.getBeansOfType(IFlowNodeFactoryService.class).keySet().containsAll(Arrays.asList(
                "startFactoryService", "endFactoryService", "sequenceFlowFactoryService", "serviceTaskFactoryService")));
        // The bean named startFactoryService is the anonymous subclass from OwnFactories, which
        // shows the library's own bean of that name backed off.
        assertNotEquals(StartFactoryService.class, context.getBean("startFactoryService").getClass());
    }

    @Test
    public void convertBuildsTheModelWithItsDiagram() throws Exception {
        // The model is only built here, not deployed.
        BpmnModel model = convertService.convert(ExampleApplication.definition("convert", "Convert", "sendMail", "{}"));
        // The process takes its id and name from the definition's id and name.
        org.activiti.bpmn.model.Process process = model.getProcessById("convert");
        assertEquals("Convert", process.getName());
        // "own start" proves that the overriding start factory built this event.
        assertEquals("own start", process.getFlowElement("start").getDocumentation());
        // Every service task is wired to the bean pluginBridge through this expression.
        assertEquals("${pluginBridge}", ((ServiceTask) process.getFlowElement("task")).getImplementation());
        assertNotNull(process.getFlowElement("end"));
        // The two flows are flow0 and flow1.
        assertEquals(2, process.findFlowElementsOfType(org.activiti.bpmn.model.SequenceFlow.class).size());
        // The task is the shape at i = 1, so x = 100 + 150 * 1 = 250.
        assertEquals(250.0, model.getGraphicInfo("task").getX(), 0);
        // flow1 has the two waypoints (350, 140) and (400, 140), and each becomes one point.
        assertEquals(2, model.getFlowLocationGraphicInfo("flow1").size());
    }

    @Test
    public void deployKeepsTheVersionOfAnUnchangedDefinition() throws Exception {
        ProcessDefinitionDeployResult first = deployService.deploy(ExampleApplication.definition("deploy", "Deploy", "a", "b"));
        assertEquals("deploy", first.getKey());
        assertEquals("Deploy", first.getName());
        assertEquals(1, first.getVersion());
        // Redeploying identical content returns the same definition id, so no new version is made.
        assertEquals(first.getId(), deployService.deploy(ExampleApplication.definition("deploy", "Deploy", "a", "b")).getId());
        // Changing params from "b" to "c" changes the content, so the version rises to 2.
        assertEquals(2, deployService.deploy(ExampleApplication.definition("deploy", "Deploy", "a", "c")).getVersion());
    }

    @Test
    public void startByKeyAndByIdRunTheJobsOnTheTaskExecutor() throws Exception {
        ProcessDefinitionDeployResult deployed = deployService.deploy(ExampleApplication.definition("starting", "Starting", "a", "b"));
        // Tasks ever scheduled on the pool, taken as a baseline so that only the two starts below
        // are counted.
        long submitted = taskExecutor.getThreadPoolExecutor().getTaskCount();
        ProcessInstance byKey = runtimeService.startProcessInstanceByKey("starting", "by-key", Collections.singletonMap("v", 1));
        ProcessInstance byId = runtimeService.startProcessInstanceById(deployed.getId(), "by-id", null);
        assertEquals("by-key", byKey.getBusinessKey());
        assertEquals(deployed.getId(), byKey.getProcessDefinitionId());
        // A top-level instance is its own root.
        assertEquals(byKey.getProcessInstanceId(), byKey.getRootProcessInstanceId());
        // The instance has not ended yet, because the service task still has to run as a job.
        assertFalse(byKey.isEnded());
        assertEquals("by-id", byId.getBusinessKey());
        // Exactly one job per start reached the executor.
        assertEquals(submitted + 2, taskExecutor.getThreadPoolExecutor().getTaskCount());
        // The start returns before the service task's job has run, and the job runs later.
        for (ProcessInstance instance : Arrays.asList(byKey, byId)) {
            // received creates the future if the bridge has not been called yet, so asking before
            // the job runs is fine, and the future is then not done.
            assertFalse(pluginBridge.received(instance.getProcessInstanceId()).isDone());
        }
        for (ProcessInstance instance : Arrays.asList(byKey, byId)) {
            // Waits up to 30 seconds for each instance's job to complete its future with the
            // elements it read.
            assertNotNull(pluginBridge.received(instance.getProcessInstanceId()).get(30, TimeUnit.SECONDS));
        }
    }

    @Test
    public void serviceTaskReachesPluginBridgeWithPluginAndParams() throws Exception {
        // The params are a JSON string, which the bridge should get back unchanged.
        deployService.deploy(ExampleApplication.definition("service", "Service", "sendMail", "{\"to\":\"a\"}"));
        ProcessInstance instance = runtimeService.startProcessInstanceByKey("service", "s", null);
        Map<String, String> found = pluginBridge.received(instance.getProcessInstanceId()).get(30, TimeUnit.SECONDS);
        assertEquals("sendMail", found.get("plugin"));
        // The definition's params field arrives as the extension element named pluginParams, not
        // params.
        assertEquals("{\"to\":\"a\"}", found.get("pluginParams"));
    }

    @Test
    public void callbackGetsTheVariablesWhenBusinessIdIsSet() throws Exception {
        deployService.deploy(ExampleApplication.definition("callback", "Callback", "a", "b"));
        Map<String, Object> variables = new HashMap<>();
        // businessId is what makes the end listener call the callbacks, and its value is also the
        // key that PrintingCallback files the future under.
        variables.put("businessId", "callback-1");
        variables.put("amount", 3);
        runtimeService.startProcessInstanceByKey("callback", "c", variables);
        // The callback receives every instance variable, here exactly businessId and amount, as a
        // map equal to the one passed at start.
        assertEquals(variables, callback.received("callback-1").get(30, TimeUnit.SECONDS));
    }

    @Test
    public void variablesAreSetReadAndRemovedGlobalAndLocal() throws Exception {
        String instanceId = startWaiting("variables").getProcessInstanceId();
        // The execution waiting at the user task; the counts below show that its local scope is
        // separate from the instance's.
        String taskExecutionId = activitiRuntimeService.createExecutionQuery()
                .processInstanceId(instanceId).activityId("task").singleResult().getId();
        // a and b go on the instance, while c and d are local to the task execution.
        runtimeService.setVariable(instanceId, "a", 1);
        runtimeService.setVariables(instanceId, Collections.singletonMap("b", 2));
        runtimeService.setVariableLocal(taskExecutionId, "c", 3);
        runtimeService.setVariablesLocal(taskExecutionId, Collections.singletonMap("d", 4));

        assertEquals(1, runtimeService.getVariable(taskExecutionId, "a"));
        // The task execution sees its own c and d plus a and b from the instance, so 4.
        assertEquals(4, runtimeService.getVariables(taskExecutionId).size());
        // The instance sees only a and b.
        assertEquals(2, runtimeService.getVariables(instanceId).size());
        // A local lookup by names returns only d: a exists, but not locally.
        assertEquals(Collections.singleton("d"), runtimeService.getVariablesLocal(taskExecutionId, Arrays.asList("a", "d")).keySet());
        // A non-local lookup by names finds both a, from the instance, and d.
        assertEquals(2, runtimeService.getVariables(taskExecutionId, Arrays.asList("a", "d")).size());

        // Removing a through the task execution is not local, so it removes a from the instance
        // where it lives.
        runtimeService.removeVariable(taskExecutionId, "a");
        runtimeService.removeVariables(instanceId, Collections.singleton("b"));
        runtimeService.removeVariableLocal(taskExecutionId, "c");
        // Only d is left in the local scope.
        assertEquals(Collections.singleton("d"), runtimeService.getVariablesLocal(taskExecutionId).keySet());
        runtimeService.removeVariablesLocal(taskExecutionId, Collections.singleton("d"));
        // Nothing is visible even with inheritance, which shows that removing a through the task
        // execution reached the instance.
        assertTrue(runtimeService.getVariables(taskExecutionId).isEmpty());
    }

    @Test
    public void deleteEndsTheInstance() throws Exception {
        String instanceId = startWaiting("delete").getProcessInstanceId();
        runtimeService.deleteProcessInstance(instanceId, "no longer needed");
        // Once deleted, the engine's query finds no running instance with that id.
        assertNull(activitiRuntimeService.createProcessInstanceQuery().processInstanceId(instanceId).singleResult());
    }

    @Test
    public void suspendWorksByIdAndIsRefusedByDefinition() throws Exception {
        ProcessInstance instance = startWaiting("suspend");
        runtimeService.suspendProcessInstanceById(instance.getProcessInstanceId());
        // Checked through the engine's own query, because the returned ProcessInstance does not
        // update itself.
        assertTrue(activitiRuntimeService.createProcessInstanceQuery()
                .processInstanceId(instance.getProcessInstanceId()).singleResult().isSuspended());
        try {
            // Suspending by definition id is refused; the message is compared exactly, so it must
            // match the adapter's text character for character.
            runtimeService.suspendProcessInstanceByProcessDefinitionId(instance.getProcessDefinitionId());
            fail();
        } catch (RuntimeException e) {
            assertEquals("Activiti不支持该方法", e.getMessage());
        }
        try {
            // Suspending by definition key is refused in the same way, with the same message.
            runtimeService.suspendProcessInstanceByProcessDefinitionKey("suspend");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Activiti不支持该方法", e.getMessage());
        }
    }

    @Test
    public void ownFactoryIsUsedForItsOwnDefinitionClass() throws Exception {
        // convert finds the user-task factory for UserTaskDefinition, so the node at "task"
        // becomes a UserTask.
        assertTrue(convertService.convert(waitingDefinition("own")).getProcessById("own").getFlowElement("task") instanceof UserTask);
    }
}
