/*
 * Registers the engine-neutral deploy and runtime service beans backed by Activiti, and does so
 * only when Activiti's RuntimeService class is on the classpath. Each bean is skipped if the
 * context already holds a bean of that interface type, so an application can supply its own. The
 * deploy service combines Activiti's RepositoryService with the IProcessDefinitionConvertService
 * bean. The runtime service combines RuntimeService, ManagementService and an Executor bean.
 */
package help.lixin.workflow.activiti.config;

import help.lixin.workflow.activiti.engine.api.impl.ActivitiProcessEngineDeployService;
import help.lixin.workflow.activiti.engine.api.impl.ActivitiProcessEngineRuntimeService;
import help.lixin.workflow.activiti.service.IProcessDefinitionConvertService;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.engine.api.IProcessEngineRuntimeService;

import java.util.concurrent.Executor;

import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * activiti自动配置对象
 */
@Configuration
@ConditionalOnClass(name = "org.activiti.engine.RuntimeService")
public class ActivitiEngineConfig {

    @Bean
    @ConditionalOnMissingBean
    public IProcessEngineDeployService activitiProcessEngineDeployService(final RepositoryService repositoryService,
                                                                          final IProcessDefinitionConvertService processDefinitionConvertService) {
        return new ActivitiProcessEngineDeployService(repositoryService, processDefinitionConvertService);
    }

    @Bean
    @ConditionalOnMissingBean
    public IProcessEngineRuntimeService activitiProcessEngineRuntimeService(@Autowired @Qualifier("taskExecutor") Executor executor,
                                                                            final RuntimeService runtimeService,
                                                                            final ManagementService managementService) {
        return new ActivitiProcessEngineRuntimeService(executor, runtimeService, managementService);
    }
}
