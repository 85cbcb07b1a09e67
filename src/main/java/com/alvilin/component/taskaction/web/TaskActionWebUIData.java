/*
 * Carries the component name, id and symbol table for a task-action web interaction, passing all
 * three unchanged to the parent class.
 */
package com.alvilin.component.taskaction.web;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.component.common.web.WebUIInteractionData;
import com.alvilin.server.core.SymbolTable;

public class TaskActionWebUIData extends WebUIInteractionData
{
    public TaskActionWebUIData(String compName, ID compId, SymbolTable symbolTable)
    {
        super(compName, compId, symbolTable);
    }

}
