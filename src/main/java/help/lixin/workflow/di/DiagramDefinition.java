package help.lixin.workflow.di;

/**
 * The layout of a process definition, drawn on one plane.
 */
public class DiagramDefinition {

    private PlaneDefinition plane;

    public PlaneDefinition getPlane() {
        return plane;
    }

    public void setPlane(PlaneDefinition plane) {
        this.plane = plane;
    }
}
