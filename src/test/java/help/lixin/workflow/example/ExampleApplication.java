/*
 * Runs the library end to end as a client would: main boots Spring, deploys a definition built by
 * definition, starts it with a businessId and blocks until PrintingCallback's future completes.
 * definition is also the fixture that every test starts from, so its ids, list indexes and
 * coordinates are what the tests assert on. PluginBridge and PrintingCallback record what the
 * engine hands them in futures keyed by process instance id or businessId. received may be called
 * before or after the engine's call, because whichever comes first creates the future.
 */
package help.lixin.workflow.example;

import help.lixin.workflow.di.AbstractElementDefinition;
import help.lixin.workflow.di.BoundsDefinition;
import help.lixin.workflow.di.DiagramDefinition;
import help.lixin.workflow.di.EdgeDefinition;
import help.lixin.workflow.di.PlaneDefinition;
import help.lixin.workflow.di.ShapeDefinition;
import help.lixin.workflow.di.WaypointDefinition;
import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;
import help.lixin.workflow.instance.event.EndEventDefinition;
import help.lixin.workflow.instance.event.StartEventDefinition;
import help.lixin.workflow.instance.sequence.SequenceFlowDefinition;
import help.lixin.workflow.instance.task.ServiceTaskDefinition;
import help.lixin.workflow.model.ProcessInstance;
import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Example: an application that uses the library. It supplies what the library needs (H2, the
 * in-memory UserDetailsService that spring-security-config brings, the bean "pluginBridge" and a
 * callback), then deploys a definition, starts it and waits until the callback has run.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) throws Exception {
        // The context closes when main leaves the block, after the waits below.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            ProcessDefinitionDeployResult deployed = context.getBean(IProcessEngineDeployService.class)
                    .deploy(definition("order", "Order", "sendMail", "{\"to\":\"buyer\"}"));
            System.out.printf("deployed: id=%s key=%s name=%s version=%d%n",
                    deployed.getId(), deployed.getKey(), deployed.getName(), deployed.getVersion());

            Map<String, Object> variables = new HashMap<>();
            // Without businessId the end listener calls no callback, and the 30-second wait below
            // would then fail with a TimeoutException.
            variables.put("businessId", "order-1001");
            // The business key and businessId share a value here, but only the variable is used to
            // key the callback's future.
            ProcessInstance instance = context.getBean(IProcessEngineRuntimeService.class)
                    .startProcessInstanceByKey(deployed.getKey(), "order-1001", variables);
            System.out.printf("started: processInstanceId=%s processDefinitionId=%s businessKey=%s ended=%s%n",
                    instance.getProcessInstanceId(), instance.getProcessDefinitionId(), instance.getBusinessKey(), instance.isEnded());

            // Blocks for at most 30 seconds; if the callback never runs, get throws
            // TimeoutException and main throws it on.
            context.getBean(PrintingCallback.class).received("order-1001").get(30, TimeUnit.SECONDS);
            // The callback runs inside the job's transaction: let the job commit the instance's end
            // before the context closes the database.
            RuntimeService runtimeService = context.getBean(RuntimeService.class);
            // Polls every 100 ms with no time limit, and exits only once the engine counts 0
            // instances with this id.
            while (runtimeService.createProcessInstanceQuery().processInstanceId(instance.getProcessInstanceId()).count() > 0) {
                TimeUnit.MILLISECONDS.sleep(100);
            }
        }
    }

    /**
     * start -> service task (plugin and params) -> end, with a shape per node and an edge per flow.
     */
    public static ProcessDefinition definition(String id, String name, String plugin, String params) {
        StartEventDefinition start = new StartEventDefinition();
        start.setId("start");
        ServiceTaskDefinition task = new ServiceTaskDefinition();
        task.setId("task");
        // Only the task gets a name; start and end keep null names.
        task.setName("Run " + plugin);
        task.setPlugin(plugin);
        task.setParams(params);
        EndEventDefinition end = new EndEventDefinition();
        end.setId("end");

        // A growable ArrayList, because flows are appended below and the jobs test replaces index
        // 1; the fixed-size list from Arrays.asList would throw on add.
        List<BaseElementDefinition> nodes = new ArrayList<>(Arrays.asList(start, task, end));
        List<AbstractElementDefinition> elements = new ArrayList<>();
        // One shape per node, in the order start, task, end: x = 100 + 150 * i gives 100, 250 and
        // 400, with y 100, width 100 and height 80.
        for (int i = 0; i < 3; i++) {
            BoundsDefinition bounds = new BoundsDefinition();
            bounds.setX(100 + 150 * i);
            bounds.setY(100);
            bounds.setWidth(100);
            bounds.setHeight(80);
            ShapeDefinition shape = new ShapeDefinition();
            shape.setRef(nodes.get(i).getId());
            shape.setBounds(bounds);
            elements.add(shape);
        }
        // flow0 joins start to task and flow1 joins task to end; each flow is appended after the
        // three nodes, so nodes ends as start, task, end, flow0, flow1.
        for (int i = 0; i < 2; i++) {
            SequenceFlowDefinition flow = new SequenceFlowDefinition();
            flow.setId("flow" + i);
            flow.setSource(nodes.get(i).getId());
            flow.setTarget(nodes.get(i + 1).getId());
            nodes.add(flow);
            EdgeDefinition edge = new EdgeDefinition();
            edge.setRef(flow.getId());
            // Two waypoints per edge on y = 140, the boxes' vertical middle (100 + 80 / 2); flow0
            // runs from x 200, the start box's right side, to 250, the task box's left side, and
            // flow1 runs from 350 to 400.
            edge.setWaypoints(Arrays.asList(waypoint(200 + 150 * i, 140), waypoint(250 + 150 * i, 140)));
            elements.add(edge);
        }

        // The plane holds the shapes first and then the edges, an order the converter test relies
        // on when it reads indexes 1 and 3.
        PlaneDefinition plane = new PlaneDefinition();
        plane.setElements(elements);
        DiagramDefinition diagram = new DiagramDefinition();
        diagram.setPlane(plane);
        ProcessDefinition definition = new ProcessDefinition();
        definition.setId(id);
        definition.setName(name);
        definition.setNodes(nodes);
        definition.setDiagram(diagram);
        return definition;
    }

    private static WaypointDefinition waypoint(double x, double y) {
        WaypointDefinition waypoint = new WaypointDefinition();
        waypoint.setX(x);
        waypoint.setY(y);
        return waypoint;
    }

    /**
     * Every service task calls this bean; it reads which plugin to run, and with which params,
     * from the extension elements of its flow element.
     */
    @Component("pluginBridge")
    public static class PluginBridge implements JavaDelegate {

        /**
         * One future per process instance id, in a ConcurrentHashMap because job threads complete
         * the futures while other threads ask for them.
         */
        private final Map<String, CompletableFuture<Map<String, String>>> calls = new ConcurrentHashMap<>();

        @Override
        public void execute(DelegateExecution execution) {
            // Flattens every extension element of the current flow element into a map from name to
            // text; if two elements share a name, the last one read wins.
            Map<String, String> found = new HashMap<>();
            execution.getCurrentFlowElement().getExtensionElements().values()
                    .forEach(list -> list.forEach(element -> found.put(element.getName(), element.getElementText())));
            System.out.printf("pluginBridge: plugin=%s pluginParams=%s%n", found.get("plugin"), found.get("pluginParams"));
            // Completes the future that a waiting caller may already hold; a second complete for
            // the same instance changes nothing.
            received(execution.getProcessInstanceId()).complete(found);
        }

        /**
         * The extension elements found for a process instance, once its service task has run.
         */
        public CompletableFuture<Map<String, String>> received(String processInstanceId) {
            // computeIfAbsent makes the future on the first ask from either side, so the caller
            // and the job meet on one object in whichever order they come.
            return calls.computeIfAbsent(processInstanceId, key -> new CompletableFuture<>());
        }
    }

    @Component
    public static class PrintingCallback implements IProcessExecuteCompleteCallback {

        /**
         * Keyed by the value of the businessId variable, typed Object like the variables
         * themselves.
         */
        private final Map<Object, CompletableFuture<Map<String, Object>>> calls = new ConcurrentHashMap<>();

        @Override
        public void callback(Map<String, Object> variables) {
            System.out.printf("callback: variables=%s%n", variables);
            // The future gets a read-only view of the map passed in, not a copy; a missing
            // businessId would give a null key, which ConcurrentHashMap rejects with
            // NullPointerException.
            received(variables.get("businessId")).complete(Collections.unmodifiableMap(variables));
        }

        /**
         * The variables handed over at the end of the instance with this businessId.
         */
        public CompletableFuture<Map<String, Object>> received(Object businessId) {
            // Same rendezvous as PluginBridge.received: the first ask creates the future, and
            // later asks get the same one.
            return calls.computeIfAbsent(businessId, key -> new CompletableFuture<>());
        }
    }
}
