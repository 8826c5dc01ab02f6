package help.lixin.workflow.engine.api;

import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.instance.ProcessDefinition;

/**
 * Deploys an engine-neutral process definition to the workflow engine behind it.
 */
public interface IProcessEngineDeployService {

    ProcessDefinitionDeployResult deploy(ProcessDefinition processDefinition) throws Exception;
}
