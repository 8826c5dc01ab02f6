/*
 * Pairs a node's id, kept in ref, with its box; bounds is null until set.
 */
package help.lixin.workflow.di;

/**
 * Draws a node as a box.
 */
public class ShapeDefinition extends AbstractElementDefinition {

    private BoundsDefinition bounds;

    public BoundsDefinition getBounds() {
        return bounds;
    }

    public void setBounds(BoundsDefinition bounds) {
        this.bounds = bounds;
    }
}
