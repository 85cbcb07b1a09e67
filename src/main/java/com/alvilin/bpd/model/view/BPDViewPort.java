/*
 * Describes a port on a flow object in the view, identified by a string position id. The twelve
 * LOCATION_ constants name three places on each of the top, left, bottom and right sides.
 * PROPERTY_SEQUENCE is the key for its sequence property.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDPort;

public interface BPDViewPort extends BPDViewObject,BPDPort
{
    public static final String LOCATION_TOP_LEFT = "topLeft";
    public static final String LOCATION_TOP_CENTER = "topCenter";
    public static final String LOCATION_TOP_RIGHT = "topRight";

    public static final String LOCATION_LEFT_TOP = "leftTop";
    public static final String LOCATION_LEFT_CENTER = "leftCenter";
    public static final String LOCATION_LEFT_BOTTOM = "leftBottom";

    public static final String LOCATION_BOTTOM_LEFT = "bottomLeft";
    public static final String LOCATION_BOTTOM_CENTER = "bottomCenter";
    public static final String LOCATION_BOTTOM_RIGHT = "bottomRight";

    public static final String LOCATION_RIGHT_TOP = "rightTop";
    public static final String LOCATION_RIGHT_CENTER = "rightCenter";
    public static final String LOCATION_RIGHT_BOTTOM = "rightBottom";

    /**
     * LOCATION_DEFAULT holds the same string as LOCATION_TOP_LEFT, so a port given the default
     * position compares equal to topLeft.
     */
    public static final String LOCATION_DEFAULT = "topLeft";

    public static final String PROPERTY_SEQUENCE = "sequence";

    public String getPositionId();
    public void setPositionId(String value) throws BpmnException;
}
