/*
 * Static helpers that copy positions and sizes out of raw maps keyed by upper-case column names
 * into new layout data objects attached to the given parent.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItemLayoutData;
import com.alvilin.client.persistence.TWProcessLabel;
import com.alvilin.client.persistence.TWProcessLabelLayoutData;
import com.alvilin.client.persistence.TWProcessLayoutData;
import com.alvilin.client.persistence.TWProcessLinkLayoutData;
import com.alvilin.client.persistence.common.TWModelObject;

import java.util.Map;

/**
 * Utility class for converting pre-Kepler layout data into layout data objects.
 */
public class TWProcessBackwardsSupport {

    /**
     * Reads XPOS, YPOS, WIDTH and HEIGHT, with a missing key giving 0, so a map holding only
     * XPOS=10 yields x 10 and zero for y, width and height.
     */
    public static TWProcessLabelLayoutData convertPreKeplerLabelLayoutData(TWProcessLabel parent, Map data) {
        TWProcessLabelLayoutData layoutData = new TWProcessLabelLayoutData(parent);
        layoutData.setX(getInt(data, "XPOS"));
        layoutData.setY(getInt(data, "YPOS"));
        layoutData.setWidth(getInt(data, "WIDTH"));
        layoutData.setHeight(getInt(data, "HEIGHT"));
        return layoutData;
    }

    public static TWProcessLinkLayoutData convertPreKeplerLinkLayoutData(TWModelObject parent, Map data) {
        return new TWProcessLinkLayoutData(parent);
    }

    /**
     * Items get only a position; no size is read.
     */
    public static TWProcessItemLayoutData convertPreKeplerItemLayoutData(TWModelObject parent, Map data) {
        TWProcessItemLayoutData layoutData = new TWProcessItemLayoutData(parent);
        layoutData.setX(getInt(data, "XPOS"));
        layoutData.setY(getInt(data, "YPOS"));
        return layoutData;
    }

    /**
     * The start point layout and the start and error link layouts are read from nested maps stored
     * under their own keys in the data map.
     */
    public static TWProcessLayoutData convertPreKeplerProcessLayoutData(TWProcess parent, Map data) {
        TWProcessLayoutData layoutData = new TWProcessLayoutData(parent);
        convertPreKeplerItemLayoutData(layoutData, (Map) data.get("START_POINT_LAYOUT"));
        convertPreKeplerLinkLayoutData(layoutData, (Map) data.get("START_LINK_LAYOUT"));
        convertPreKeplerLinkLayoutData(layoutData, (Map) data.get("ERROR_LINK_LAYOUT"));
        return layoutData;
    }

    /**
     * Values must be Integer objects or the cast throws ClassCastException; an absent key or a
     * null value counts as 0.
     */
    private static int getInt(Map map, String key) {
        Integer temp = (Integer) map.get(key);
        if (temp != null) {
            return temp.intValue();
        } else {
            return 0;
        }
    }
}
