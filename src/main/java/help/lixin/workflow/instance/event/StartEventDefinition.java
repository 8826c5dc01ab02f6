/*
 * A start-event node with no fields of its own; its exact class picks its factory.
 */
package help.lixin.workflow.instance.event;

import help.lixin.workflow.instance.BaseElementDefinition;

public class StartEventDefinition extends BaseElementDefinition {
}
