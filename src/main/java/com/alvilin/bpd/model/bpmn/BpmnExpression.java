package com.alvilin.bpd.model.bpmn;

/**
 * Holds an expression as a string on an identifiable model element.
 */
public interface BpmnExpression extends BpmnIdentifiable {
    
    /**
     * Get the expression assigned to this object, if any
     * 
     * @return the expression
     */
    String getExpression();
    
    /**
     * Assign the expression for the variable
     * 
     * @param expression the new expression
     * @throws BpmnException
     */
    void setExpression(String expression) throws BpmnException;
}
