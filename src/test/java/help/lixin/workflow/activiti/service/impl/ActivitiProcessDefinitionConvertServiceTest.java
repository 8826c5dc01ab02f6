/*
 * Builds the converter without Spring, through the same config method the library uses, and checks
 * conversion edge cases: a node class with no factory, diagram elements without bounds or
 * waypoints, and no diagram at all.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.activiti.config.ActivitiFlowNodeFactoryConfig;
import help.lixin.workflow.activiti.service.IProcessDefinitionConvertService;
import help.lixin.workflow.di.EdgeDefinition;
import help.lixin.workflow.di.ShapeDefinition;
import help.lixin.workflow.example.ExampleApplication;
import help.lixin.workflow.instance.ProcessDefinition;

import java.util.Arrays;

import org.activiti.bpmn.model.BpmnModel;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ActivitiProcessDefinitionConvertServiceTest {

    /**
     * The four built-in factories cover every node class that ExampleApplication.definition makes:
     * start event, service task, end event and sequence flow.
     */
    private final IProcessDefinitionConvertService convertService = new ActivitiFlowNodeFactoryConfig()
            .activitiProcessDefinitionConvertService(Arrays.asList(new StartFactoryService(), new EndFactoryService(),
                    new SequenceFlowFactoryService(), new ServiceTaskFactoryService()));

    @Test
    public void aNodeWithNoFactoryFails() throws Exception {
        try {
            // With a null factory list no class has a factory, so the first node, the start event,
            // fails; the message, with the full class name, is compared exactly.
            new ActivitiProcessDefinitionConvertService(null).convert(ExampleApplication.definition("p", "P", "a", "b"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("不支持[class help.lixin.workflow.instance.event.StartEventDefinition]节点", e.getMessage());
        }
    }

    @Test
    public void shapesWithoutBoundsAndEdgesWithoutWaypointsGetNoGraphicInfo() throws Exception {
        // In the example's plane the shapes come first (start, task and end at indexes 0 to 2) and
        // the edges after (flow0 and flow1 at 3 and 4), so the next two lines strip the task's
        // bounds and flow0's waypoints.
        ProcessDefinition definition = ExampleApplication.definition("p", "P", "a", "b");
        ((ShapeDefinition) definition.getDiagram().getPlane().getElements().get(1)).setBounds(null);
        ((EdgeDefinition) definition.getDiagram().getPlane().getElements().get(3)).setWaypoints(null);
        BpmnModel model = convertService.convert(definition);
        // Only the stripped elements lose their graphic info; the start's shape and flow1's edge
        // keep theirs.
        assertNotNull(model.getGraphicInfo("start"));
        assertNull(model.getGraphicInfo("task"));
        assertNotNull(model.getFlowLocationGraphicInfo("flow1"));
        assertNull(model.getFlowLocationGraphicInfo("flow0"));
    }

    @Test
    public void noDiagramGivesAModelWithoutGraphicInfo() throws Exception {
        ProcessDefinition definition = ExampleApplication.definition("p", "P", "a", "b");
        definition.setDiagram(null);
        BpmnModel model = convertService.convert(definition);
        // 5 is the three nodes plus the two flows, all converted even though nothing is drawn.
        assertEquals(5, model.getMainProcess().getFlowElements().size());
        // With no diagram, both the shape map and the flow map stay empty.
        assertTrue(model.getLocationMap().isEmpty());
        assertTrue(model.getFlowLocationMap().isEmpty());
    }
}
