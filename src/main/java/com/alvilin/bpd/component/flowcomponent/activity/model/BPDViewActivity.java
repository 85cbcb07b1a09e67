/*
 * Defines the property-name keys for an activity's loop type, multi-instance ordering and flow
 * condition, implementation and implementation type, plus a default drop-down selection index of
 * 0.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model;

/**
 * Interface which must be implemented by all BPD activities.
 */
public interface BPDViewActivity extends BPDActivity
{
    String PROPERTY_LOOP_TYPE = "loopType";
    String PROPERTY_MI_ORDERING = "MIOrdering";
    String PROPERTY_MI_FLOW_CONDITION = "MIFlowCondition";
    String PROPERTY_IMPLEMENTATION = "implementation";
    String PROPERTY_IMPLEMENTATION_TYPE = "implementationType";


    Integer DEFAULT_DROP_MENU_SELECTION = 0;

}
