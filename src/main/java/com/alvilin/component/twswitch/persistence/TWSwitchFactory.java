/*
 * Registers the switch with the component factory framework. It builds new empty TWSwitch objects,
 * reports the Switch persistence type, and gives the component name Switch.
 */
package com.alvilin.component.twswitch.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TWSwitchFactory extends TWComponentPOFactoryImpl {

    private static final Category logCat = Logger.getLogger(TWSwitchFactory.class);
    
    public TWComponentPO createTWComponentPO() {
        return new TWSwitch();
    }

    public POType.Component getPOType() {
        return POType.Component.Switch;
    }

    @Override
    protected String getComponentName() {
        return "Switch";
    }
    
}
