/*
 * Returned by a deploy. The tests show that key and name come from the definition's id and name,
 * that version starts at 1 and rises only when the content changes, and that redeploying unchanged
 * content returns the same id.
 */
package help.lixin.workflow.dto;

/**
 * What the engine registered for a deployed definition.
 */
public class ProcessDefinitionDeployResult {

    private String id;
    private String key;
    private String name;
    private int version;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
