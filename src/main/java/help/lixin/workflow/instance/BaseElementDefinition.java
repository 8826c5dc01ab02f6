package help.lixin.workflow.instance;

/**
 * A node of a process definition. Each engine adapter turns a subclass into its own model through
 * the factory registered for that exact class.
 */
public class BaseElementDefinition {

    private String id;
    private String name;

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
}
