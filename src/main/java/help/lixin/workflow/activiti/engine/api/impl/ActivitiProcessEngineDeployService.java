/*
 * Deploys a neutral ProcessDefinition to Activiti. The definition is converted to a BpmnModel by
 * the injected converter and deployed under a resource name derived from its id. The Activiti
 * process definition created by that deployment is then looked up, and its id, key, name and
 * version are copied into a ProcessDefinitionDeployResult.
 */
package help.lixin.workflow.activiti.engine.api.impl;

import help.lixin.workflow.activiti.service.IProcessDefinitionConvertService;
import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.instance.ProcessDefinition;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;

public class ActivitiProcessEngineDeployService implements IProcessEngineDeployService {

    private final RepositoryService repositoryService;
    private final IProcessDefinitionConvertService processDefinitionConvertService;

    public ActivitiProcessEngineDeployService(final RepositoryService repositoryService,
                                              final IProcessDefinitionConvertService processDefinitionConvertService) {
        this.repositoryService = repositoryService;
        this.processDefinitionConvertService = processDefinitionConvertService;
    }

    @Override
    public ProcessDefinitionDeployResult deploy(ProcessDefinition processDefinition) throws Exception {
        // The same string serves as both deployment name and resource name; for example, id
        // "order" gives "order.bpmn".
        String resourceName = String.format("%s.bpmn", processDefinition.getId());
        BpmnModel bpmnModelInstance = processDefinitionConvertService.convert(processDefinition);
        // With duplicate filtering, Activiti compares the resources to the latest deployment of
        // the same name. If they match, it returns that existing deployment instead of creating a
        // new one, so redeploying an unchanged definition keeps its version.
        Deployment deploy = repositoryService.createDeployment()
                .name(resourceName)
                .enableDuplicateFiltering()
                .addBpmnModel(resourceName, bpmnModelInstance)
                .deploy();

        // 解析流程定义ID
        org.activiti.engine.repository.ProcessDefinition process = queryProcessDefinitionByDeploymentId(deploy.getId());

        // 部署结果设置
        ProcessDefinitionDeployResult result = new ProcessDefinitionDeployResult();
        // Id, key, name and version come from Activiti's definition, not from the input, so the
        // version reflects Activiti's numbering for that key.
        result.setId(process.getId());
        result.setKey(process.getKey());
        result.setName(process.getName());
        result.setVersion(process.getVersion());
        return result;
    }

    /**
     * singleResult returns null when no definition matches the deployment id and throws when more
     * than one does.
     */
    public org.activiti.engine.repository.ProcessDefinition queryProcessDefinitionByDeploymentId(final String deploymentId) {
        return repositoryService.createProcessDefinitionQuery()
                .deploymentId(deploymentId)
                .singleResult();
    }
}
