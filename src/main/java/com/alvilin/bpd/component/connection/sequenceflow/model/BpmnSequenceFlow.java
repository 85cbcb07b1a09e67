/*
 * Read-only BPMN view of a sequence flow: default flag, condition, id, and a line type of either
 * happy path (0) or exception path (1).
 */
package com.alvilin.bpd.component.connection.sequenceflow.model;

import com.alvilin.bpd.model.bpmn.BpmnExpression;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;

public interface BpmnSequenceFlow
{
    int LINE_TYPE_HAPPY_PATH = 0;
    int LINE_TYPE_EXCEPTION_PATH = 1;

    boolean isDefault();

    BpmnExpression getCondition();

    BpmnObjectId getBpmnId();
    
    int getLineType();
}
