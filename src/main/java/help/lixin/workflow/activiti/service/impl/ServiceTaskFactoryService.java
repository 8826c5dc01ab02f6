/*
 * Turns a ServiceTaskDefinition into an asynchronous Activiti ServiceTask whose work is delegated
 * to the pluginBridge bean. The chosen plugin and its parameters are attached as namespaced
 * extension elements.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.task.ServiceTaskDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.ExtensionElement;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.ServiceTask;

public class ServiceTaskFactoryService implements IFlowNodeFactoryService {


    @Override
    public Class<? extends BaseElementDefinition> support() {
        return ServiceTaskDefinition.class;
    }

    @Override
    public FlowElement apply(BaseElementDefinition elementDefinition) {
        ServiceTaskDefinition serviceTaskDefinition = (ServiceTaskDefinition) elementDefinition;

        final ServiceTask serviceTask = new ServiceTask();
        serviceTask.setId(serviceTaskDefinition.getId());
        serviceTask.setName(serviceTaskDefinition.getName());
        // Asynchronous tasks run as jobs on the engine's job executor rather than in the thread
        // that reached them.
        serviceTask.setAsynchronous(true);
        serviceTask.setImplementation("${pluginBridge}");
        serviceTask.setImplementationType("delegateExpression");

        // Both values pass through as raw text, and their format is not checked here.
        String plugin = serviceTaskDefinition.getPlugin();
        String pluginParams = serviceTaskDefinition.getParams();


        Map<String, List<ExtensionElement>> extensionElements = serviceTask.getExtensionElements();
        List<ExtensionElement> exts = new ArrayList<>();

        // A null plugin or params value is omitted, so a task carries zero, one or two extension
        // elements.
        if (null != plugin) {
            ExtensionElement pluginExtension = new ExtensionElement();
            // Namespace and prefix match those the converter registers on the model.
            pluginExtension.setNamespace("http://plugins.example");
            pluginExtension.setNamespacePrefix("plugin");
            pluginExtension.setName("plugin");
            pluginExtension.setElementText(plugin);
            exts.add(pluginExtension);
        }

        if (null != pluginParams) {
            ExtensionElement pluginParamsExtension = new ExtensionElement();
            pluginParamsExtension.setNamespace("http://plugins.example");
            pluginParamsExtension.setNamespacePrefix("plugin");
            pluginParamsExtension.setName("pluginParams");
            pluginParamsExtension.setElementText(pluginParams);
            exts.add(pluginParamsExtension);
        }

        // With neither value set, no plugin key is added. Otherwise the elements share one list
        // under the plugin key, plugin first; for example, with only params set the list holds one
        // element.
        if (!exts.isEmpty()) {
            extensionElements.put("plugin", exts);
            serviceTask.setExtensionElements(extensionElements);
        }

        return serviceTask;
    }
}
