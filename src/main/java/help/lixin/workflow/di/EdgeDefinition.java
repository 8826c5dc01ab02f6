package help.lixin.workflow.di;

import java.util.List;

/**
 * Draws a flow as a line through its waypoints.
 */
public class EdgeDefinition extends AbstractElementDefinition {

    private List<WaypointDefinition> waypoints;

    public List<WaypointDefinition> getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(List<WaypointDefinition> waypoints) {
        this.waypoints = waypoints;
    }
}
