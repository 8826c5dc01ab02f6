/*
 * Calls the service-task and sequence-flow factories directly, with no engine, to pin down how
 * they treat null and empty strings: an empty plugin still becomes an extension element, a null
 * plugin becomes none, and an empty source leaves the flow unset.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.instance.sequence.SequenceFlowDefinition;
import help.lixin.workflow.instance.task.ServiceTaskDefinition;

import java.util.List;

import org.activiti.bpmn.model.ExtensionElement;
import org.activiti.bpmn.model.SequenceFlow;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class FlowNodeFactoryServiceTest {

    @Test
    public void serviceTaskTurnsOnlyNonNullValuesIntoExtensionElements() {
        ServiceTaskDefinition definition = new ServiceTaskDefinition();
        definition.setPlugin("");
        // Extension elements are grouped by name; plugin gives a list with one element named
        // plugin whose text is the empty string.
        List<ExtensionElement> extensions = new ServiceTaskFactoryService().apply(definition).getExtensionElements().get("plugin");
        assertEquals(1, extensions.size());
        assertEquals("plugin", extensions.get(0).getName());
        assertEquals("", extensions.get(0).getElementText());

        definition.setPlugin(null);
        // With plugin null the key is absent altogether, not mapped to an empty list.
        assertFalse(new ServiceTaskFactoryService().apply(definition).getExtensionElements().containsKey("plugin"));
    }

    @Test
    public void sequenceFlowLeavesEmptySourceAndTargetUnset() {
        SequenceFlowDefinition definition = new SequenceFlowDefinition();
        definition.setSource("");
        SequenceFlow flow = (SequenceFlow) new SequenceFlowFactoryService().apply(definition);
        // Both refs are null: an empty source is treated like the target that was never set.
        assertNull(flow.getSourceRef());
        assertNull(flow.getTargetRef());
    }
}
