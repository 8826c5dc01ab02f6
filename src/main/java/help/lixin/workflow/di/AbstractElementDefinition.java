package help.lixin.workflow.di;

/**
 * A drawn element of a diagram; ref is the id of the node or flow that it draws.
 */
public abstract class AbstractElementDefinition {

    private String ref;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
