/*
 * Factory that builds plain Step objects with no preset values and reports them as the Step
 * component type.
 */
package com.alvilin.component.step.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class StepFactory extends TWComponentPOFactoryImpl {

    private static final Category logCat = Logger.getLogger(StepFactory.class);

    public TWComponentPO createTWComponentPO() {
        Step p = new Step();
        return p;
    }

    public POType.Component getPOType() {
        return POType.Component.Step;
    }

    //This is the name of the component
    protected String getComponentName() {
        // This is the same name that Step uses to look up its EndStateName parameter in the
        // configuration.
        return "Step";
    }
}
