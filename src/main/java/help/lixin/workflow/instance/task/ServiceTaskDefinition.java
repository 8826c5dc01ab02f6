package help.lixin.workflow.instance.task;

import help.lixin.workflow.instance.BaseElementDefinition;

/**
 * A task that the application runs: plugin names what to run, params what to hand it.
 */
public class ServiceTaskDefinition extends BaseElementDefinition {

    private String plugin;
    private String params;

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
