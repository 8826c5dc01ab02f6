/*
 * Registers four flow node factory beans (start, end, sequence flow and service task) and builds
 * the process definition converter from every IFlowNodeFactoryService in the context. The
 * converter receives a map from the class each factory reports through support() to that factory.
 * Any factory bean the application adds joins the same map.
 */
package help.lixin.workflow.activiti.config;

import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.activiti.service.IProcessDefinitionConvertService;
import help.lixin.workflow.activiti.service.impl.ActivitiProcessDefinitionConvertService;
import help.lixin.workflow.activiti.service.impl.EndFactoryService;
import help.lixin.workflow.activiti.service.impl.SequenceFlowFactoryService;
import help.lixin.workflow.activiti.service.impl.ServiceTaskFactoryService;
import help.lixin.workflow.activiti.service.impl.StartFactoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * activiti流程定义FlowNode属性工厂服务
 */
@Configuration
@ConditionalOnClass(name = "org.activiti.engine.RuntimeService")
public class ActivitiFlowNodeFactoryConfig {

    @Bean
    @ConditionalOnMissingBean(name = "startFactoryService")
    public IFlowNodeFactoryService startFactoryService() {
        return new StartFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean(name = "endFactoryService")
    public IFlowNodeFactoryService endFactoryService() {
        return new EndFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean(name = "sequenceFlowFactoryService")
    public IFlowNodeFactoryService sequenceFlowFactoryService() {
        return new SequenceFlowFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean(name = "serviceTaskFactoryService")
    public IFlowNodeFactoryService serviceTaskFactoryService() {
        return new ServiceTaskFactoryService();
    }

    @Bean
    @ConditionalOnMissingBean
    public IProcessDefinitionConvertService activitiProcessDefinitionConvertService(
                final List<IFlowNodeFactoryService> flowNodeServices) {
        // The map is keyed by support(). If two factories report the same class, put overwrites,
        // so the one later in the injected list wins.
        Map<Class, IFlowNodeFactoryService> tmp = new HashMap<>();
        // If the list is null, the loop is skipped and the converter gets an empty map.
        if(Objects.nonNull(flowNodeServices)) {
            for (IFlowNodeFactoryService flowNodeService : flowNodeServices) {
                tmp.put(flowNodeService.support(), flowNodeService);
            }
        }
        return new ActivitiProcessDefinitionConvertService(tmp);
    }
}
