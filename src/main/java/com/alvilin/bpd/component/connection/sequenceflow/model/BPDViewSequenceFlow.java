/*
 * Property names used by the generic property API for sequence flows.
 */
package com.alvilin.bpd.component.connection.sequenceflow.model;

public interface BPDViewSequenceFlow extends BPDSequenceFlow
{
    String PROPERTY_DEFAULT = "default";
    String PROPERTY_CONDITION = "condition";
    String PROPERTY_LINETYPE = "lineType";
}
