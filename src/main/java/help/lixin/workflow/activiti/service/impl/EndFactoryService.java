/*
 * Turns an EndEventDefinition into an Activiti EndEvent carrying an execution listener on the end
 * event, so code runs when an execution reaches this end node.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.event.EndEventDefinition;

import org.activiti.bpmn.model.ActivitiListener;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.FlowElement;

public class EndFactoryService implements IFlowNodeFactoryService {

    /**
     * Resolved by the engine at runtime to the bean named endExecutionListener.
     */
    private static final String DEFAULT_END_LISTENER_DELEGATE_EXPRESSION = "${endExecutionListener}";

    @Override
    public Class<? extends BaseElementDefinition> support() {
        return EndEventDefinition.class;
    }


    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        // Callers must pass an EndEventDefinition, otherwise this cast throws ClassCastException.
        EndEventDefinition endEventDefinition = (EndEventDefinition) elementDefinition;

        final EndEvent endEvent = new EndEvent();
        endEvent.setId(endEventDefinition.getId());
        endEvent.setName(endEventDefinition.getName());

        ActivitiListener endActivitiListener = new ActivitiListener();
        endActivitiListener.setEvent("end");
        endActivitiListener.setImplementation(DEFAULT_END_LISTENER_DELEGATE_EXPRESSION);
        // With delegateExpression the engine evaluates the expression to an existing listener
        // object instead of instantiating a class by name.
        endActivitiListener.setImplementationType("delegateExpression");

        endEvent.getExecutionListeners().add(endActivitiListener);


        return endEvent;
    }
}
