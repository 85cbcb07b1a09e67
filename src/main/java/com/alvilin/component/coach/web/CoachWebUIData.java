package com.alvilin.component.coach.web;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.component.common.web.WebUIInteractionData;

/**
 * Allows the WebUI to associate a Coach with a DataObject.
 */
public class CoachWebUIData extends WebUIInteractionData {

    /**
     * Binds the coach object to the component name and id for one interaction.
     */
    public CoachWebUIData(String componentName, ID id, Object coach) {
        super(componentName, id, coach);
    }
	
}
