/*
 * Nodes and flows share one list of BaseElementDefinition, and a flow's source and target and a
 * diagram element's ref name ids of entries in that list. Every field is stored as given and is
 * null until set. The converter tests show that a null diagram yields a model without any graphic
 * info.
 */
package help.lixin.workflow.instance;

import help.lixin.workflow.di.DiagramDefinition;

import java.util.List;

/**
 * An engine-neutral process: its nodes and flows, and an optional diagram that lays them out.
 */
public class ProcessDefinition {

    private String id;
    private String name;
    private List<BaseElementDefinition> nodes;
    private DiagramDefinition diagram;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BaseElementDefinition> getNodes() {
        return nodes;
    }

    public void setNodes(List<BaseElementDefinition> nodes) {
        this.nodes = nodes;
    }

    public DiagramDefinition getDiagram() {
        return diagram;
    }

    public void setDiagram(DiagramDefinition diagram) {
        this.diagram = diagram;
    }
}
