/*
 * Source and target hold node ids as plain strings and are null until set. The factory tests show
 * that an empty source leaves the engine flow's source ref unset, just as a null one does.
 */
package help.lixin.workflow.instance.sequence;

import help.lixin.workflow.instance.BaseElementDefinition;

/**
 * Connects two nodes of the same definition by their ids.
 */
public class SequenceFlowDefinition extends BaseElementDefinition {

    private String source;
    private String target;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
