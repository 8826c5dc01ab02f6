/*
 * Turns a StartEventDefinition into a bare Activiti StartEvent carrying only its id and name, with
 * no listeners.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.event.StartEventDefinition;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.StartEvent;

public class StartFactoryService implements IFlowNodeFactoryService {



    @Override
    public Class<? extends BaseElementDefinition> support() {
        return StartEventDefinition.class;
    }


    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        // Any other definition type passed in fails this cast with ClassCastException.
        StartEventDefinition startEventDefinition = (StartEventDefinition) elementDefinition;

        final StartEvent startEvent = new StartEvent();
        startEvent.setId(startEventDefinition.getId());
        startEvent.setName(startEventDefinition.getName());
        // No event definition is attached, so this is a plain none start event.
        return startEvent;
    }
}
