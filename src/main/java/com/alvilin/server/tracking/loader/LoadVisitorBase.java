/*
 * State holder for load visitors: the system definition, tracking group and tracking point being
 * processed, for subclasses to set and read.
 */
package com.alvilin.server.tracking.loader;

import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingPoint;

public class LoadVisitorBase {
    protected SystemDefinition currentSystemDefinition;
    protected TrackingGroup currentGroup;
    protected TrackingPoint currentTrackingPoint;
}
