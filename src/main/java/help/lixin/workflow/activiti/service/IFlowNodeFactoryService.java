/*
 * Contract for turning one kind of element definition into an Activiti flow element; support names
 * the definition class it handles.
 */
package help.lixin.workflow.activiti.service;

import help.lixin.workflow.instance.BaseElementDefinition;

import org.activiti.bpmn.model.FlowElement;

public interface IFlowNodeFactoryService {

    Class<? extends BaseElementDefinition> support();

    FlowElement apply(BaseElementDefinition elementDefinition);
}
