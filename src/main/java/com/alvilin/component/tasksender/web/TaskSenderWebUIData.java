/*
 * Adds the attached process id to the base interaction data, while the component name, component
 * id and symbol table go to the superclass. The id is set only by the constructor and read through
 * getProcessId.
 */
package com.alvilin.component.tasksender.web;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.web.WebUIInteractionData;
import com.alvilin.server.core.SymbolTable;

/**
 * Interaction data for the TaskSender web UI, carrying the attached process id.
 *
 */
public class TaskSenderWebUIData
    extends WebUIInteractionData {

  /**
   * Package-private; it holds whatever the constructor was given, including null.
   */
  ID<POType.TWProcess> processId;

  public TaskSenderWebUIData(String componentName, ID componentId,
                             SymbolTable symbolTable,
                             ID<POType.TWProcess> processId) {
    super(componentName, componentId, symbolTable);
    this.processId = processId;
  }

  public ID<POType.TWProcess> getProcessId() {
    return processId;
  }

}
