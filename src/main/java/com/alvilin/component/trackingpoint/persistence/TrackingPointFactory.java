/*
 * Creates blank TrackingPoint objects for the TrackingPoint component type. Its component name,
 * "TrackingPoint", is the same key TrackingPoint uses to read its end-state name from
 * configuration.
 */
package com.alvilin.component.trackingpoint.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

public class TrackingPointFactory extends TWComponentPOFactoryImpl {
    public TWComponentPO createTWComponentPO() {
        TrackingPoint trackingPoint = new TrackingPoint();
        return trackingPoint;
    }

    @Override
    public POType.Component getPOType() {
        return POType.Component.TrackingPoint;
    }

    @Override
    protected String getComponentName() {
        return "TrackingPoint";
    }
}
