/*
 * Turns a SequenceFlowDefinition into an Activiti SequenceFlow that links the referenced source
 * and target nodes.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.sequence.SequenceFlowDefinition;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.SequenceFlow;
import org.apache.commons.lang3.ObjectUtils;

public class SequenceFlowFactoryService implements IFlowNodeFactoryService {

    @Override
    public Class<? extends BaseElementDefinition> support() {
        return SequenceFlowDefinition.class;
    }

    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        SequenceFlowDefinition sequenceFlowDefinition = (SequenceFlowDefinition) elementDefinition;

        final SequenceFlow sequenceFlow = new SequenceFlow();
        // Id and name are read through the base type; it is the same object as the cast
        // definition.
        sequenceFlow.setId(elementDefinition.getId());
        sequenceFlow.setName(elementDefinition.getName());

        String source = sequenceFlowDefinition.getSource();
        String target = sequenceFlowDefinition.getTarget();

        // isNotEmpty is false for null and for "", so a blank source or target leaves that
        // reference unset instead of pointing at an empty id.
        if (ObjectUtils.isNotEmpty(source)) {
            sequenceFlow.setSourceRef(source);
        }
        if (ObjectUtils.isNotEmpty(target)) {
            sequenceFlow.setTargetRef(target);
        }
        return sequenceFlow;
    }
}
