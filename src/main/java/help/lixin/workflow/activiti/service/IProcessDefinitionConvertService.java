/*
 * Contract for building an Activiti BPMN model from a process definition; conversion may throw any
 * exception.
 */
package help.lixin.workflow.activiti.service;

import help.lixin.workflow.instance.ProcessDefinition;

import org.activiti.bpmn.model.BpmnModel;

public interface IProcessDefinitionConvertService {

    BpmnModel convert(ProcessDefinition processDefinition) throws Exception;
}
