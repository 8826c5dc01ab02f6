/*
 * Builds an Activiti BpmnModel from a ProcessDefinition. Each node goes to the factory registered
 * for its exact class, and the resulting flow elements fill one executable process. Diagram shapes
 * and edges then become graphic info keyed by element reference. The model is serialized to XML,
 * which is only logged at debug level, and the model itself is returned.
 */
package help.lixin.workflow.activiti.service.impl;

import help.lixin.workflow.activiti.service.IFlowNodeFactoryService;
import help.lixin.workflow.activiti.service.IProcessDefinitionConvertService;
import help.lixin.workflow.di.AbstractElementDefinition;
import help.lixin.workflow.di.BoundsDefinition;
import help.lixin.workflow.di.EdgeDefinition;
import help.lixin.workflow.di.ShapeDefinition;
import help.lixin.workflow.di.WaypointDefinition;
import help.lixin.workflow.instance.BaseElementDefinition;
import help.lixin.workflow.instance.ProcessDefinition;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.GraphicInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitiProcessDefinitionConvertService implements IProcessDefinitionConvertService {

    private final Logger logger = LoggerFactory.getLogger(ActivitiProcessDefinitionConvertService.class);

    /**
     * Keyed by definition class, and lookup uses getClass(), so a subclass of a registered
     * definition class finds no factory.
     */
    private Map<Class, IFlowNodeFactoryService> plugins = new ConcurrentHashMap<>();

    /**
     * A null map keeps the empty default, so every node then fails conversion; a non-null map is
     * used as given.
     */
    public ActivitiProcessDefinitionConvertService(Map<Class, IFlowNodeFactoryService> plugins) {
        if (Objects.nonNull(plugins)) {
            this.plugins = plugins;
        }
    }

    @Override
    public BpmnModel convert(ProcessDefinition processDefinition) throws Exception {
        final BpmnModel bpmnModel = new BpmnModel();
        // This registers the same prefix and namespace that ServiceTaskFactoryService puts on its
        // extension elements, so the written XML can declare them.
        bpmnModel.addNamespace("plugin", "http://plugins.example");

        final org.activiti.bpmn.model.Process process = new org.activiti.bpmn.model.Process();
        process.setId(processDefinition.getId());
        process.setName(processDefinition.getName());
        process.setExecutable(true);
        bpmnModel.addProcess(process);


        // Nodes are added in list order; the first node with no factory aborts the whole
        // conversion with a RuntimeException naming its class.
        for (BaseElementDefinition element : processDefinition.getNodes()) {
            IFlowNodeFactoryService nodePluginService = plugins.get(element.getClass());
            if (null == nodePluginService) {
                String msg = String.format("不支持[%s]节点", element.getClass());
                throw new RuntimeException(msg);
            }

            FlowElement flowNode = nodePluginService.apply(element);
            process.addFlowElement(flowNode);

        }

        // Diagram data is optional: without a diagram or a plane the model carries no layout at
        // all.
        if (null != processDefinition.getDiagram() && null != processDefinition.getDiagram().getPlane()) {
            List<AbstractElementDefinition> elements = processDefinition.getDiagram().getPlane().getElements();
            for (AbstractElementDefinition element : elements) {
                if (element instanceof ShapeDefinition) {
                    ShapeDefinition shapeDefinition = (ShapeDefinition) element;
                    String shapeDefinitionRef = shapeDefinition.getRef();
                    BoundsDefinition bounds = shapeDefinition.getBounds();
                    // A shape without bounds gets no graphic info.
                    if (null != bounds) {
                        GraphicInfo graphicInfo = new GraphicInfo();
                        graphicInfo.setX(bounds.getX());
                        graphicInfo.setY(bounds.getY());
                        graphicInfo.setWidth(bounds.getWidth());
                        graphicInfo.setHeight(bounds.getHeight());
                        bpmnModel.addGraphicInfo(shapeDefinitionRef, graphicInfo);
                    }
                } else if (element instanceof EdgeDefinition) {
                    EdgeDefinition edgeDefinition = (EdgeDefinition) element;
                    String bpmnElementRef = edgeDefinition.getRef();
                    List<WaypointDefinition> waypointDefinitions = edgeDefinition.getWaypoints();
                    // Each waypoint keeps only x and y; an edge with null waypoints is skipped,
                    // while an empty list records an empty waypoint list.
                    if (null != waypointDefinitions) {
                        List<GraphicInfo> waypoints = waypointDefinitions.stream().map(i -> {
                            GraphicInfo graphicInfo = new GraphicInfo();
                            graphicInfo.setX(i.getX());
                            graphicInfo.setY(i.getY());
                            return graphicInfo;
                        }).collect(Collectors.toList());
                        bpmnModel.addFlowGraphicInfoList(bpmnElementRef, waypoints);

                    }
                }

            }

        }

        final BpmnXMLConverter bpmnXMLConverter = new BpmnXMLConverter();
        byte[] xml = bpmnXMLConverter.convertToXML(bpmnModel, "UTF-8");

        if (logger.isDebugEnabled()) {
            logger.debug(new String(xml));
        }

        // Callers receive the in-memory model, not the XML bytes.
        return bpmnModel;
    }
}
