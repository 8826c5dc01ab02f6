/*
 * Holds a diagram's drawn elements, with shapes and edges mixed in one list that is null until
 * set.
 */
package help.lixin.workflow.di;

import java.util.List;

public class PlaneDefinition {

    private List<AbstractElementDefinition> elements;

    public List<AbstractElementDefinition> getElements() {
        return elements;
    }

    public void setElements(List<AbstractElementDefinition> elements) {
        this.elements = elements;
    }
}
