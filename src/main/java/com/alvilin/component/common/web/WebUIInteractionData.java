/*
 * Carries what a component hands over when it needs a web UI interaction: its name and ID plus
 * either a symbol table or an arbitrary data object, chosen by which constructor is used. Fields
 * are only set in the constructors and have no setters.
 */
package com.alvilin.component.common.web;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.server.core.SymbolTable;

import java.io.Serializable;

public class WebUIInteractionData implements Serializable {

    private String componentName;
    private ID componentId;
    private SymbolTable symbolTable;
    private Object dataObject;

    public WebUIInteractionData(String componentName, ID componentId, SymbolTable symbolTable) {
        this.componentName = componentName;
        this.componentId = componentId;
        this.symbolTable = symbolTable;
    }

    /**
     * Leaves symbolTable null, while the other constructor leaves dataObject null instead.
     */
    public WebUIInteractionData(String componentName, ID componentId, Object dataObject) {
        this.componentName = componentName;
        this.componentId = componentId;
        this.dataObject = dataObject;
    }

    public Object getDataObject() {
        return dataObject;
    }

    public String getComponentName() {
        return componentName;
    }

    public ID getComponentId() {
        return componentId;
    }

    public SymbolTable getSymbolTable() {
        return symbolTable;
    }

    /**
     * dataObject is not included, so an instance built with a data object prints symbolTable =
     * null.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("componentName = " + componentName);
        buf.append(", componentId = " + componentId);
        buf.append(", symbolTable = " + symbolTable);
        return buf.toString();
    }
}
