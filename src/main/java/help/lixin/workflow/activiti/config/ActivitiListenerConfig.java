/*
 * Registers an Activiti ExecutionListener bean named endExecutionListener, built as an
 * EndExecutionListener over every IProcessExecuteCompleteCallback in the context. A bean already
 * registered under that name suppresses this one.
 */
package help.lixin.workflow.activiti.config;

import help.lixin.workflow.activiti.event.EndExecutionListener;
import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.List;

import org.activiti.engine.delegate.ExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * activiti监听器配置类
 */
@Configuration
@ConditionalOnClass(name = "org.activiti.engine.RuntimeService")
public class ActivitiListenerConfig {

    @Bean
    @ConditionalOnMissingBean(name = "endExecutionListener")
    public ExecutionListener endExecutionListener(
                @Autowired(required = false) List<IProcessExecuteCompleteCallback> processExecuteCompleteCallbacks) {
        // Because the list is injected with required=false, the context starts even with no
        // callback beans, and the list passed here may then be null.
        return new EndExecutionListener(processExecuteCompleteCallbacks);
    }
}
