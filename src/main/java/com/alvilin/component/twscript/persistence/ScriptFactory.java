/*
 * Factory that gives the generic component framework new, empty Script objects and names their
 * component type and display name as Script.
 */
package com.alvilin.component.twscript.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ScriptFactory extends TWComponentPOFactoryImpl {

    private static final Category logCat = Logger.getLogger(ScriptFactory.class);

    @Override
    public TWComponentPO createTWComponentPO() {
        // No defaults are applied here; Script.assignDefaultValues sets the type id and active
        // flag.
        Script script = new Script();
        return script;
    }

    @Override
    public POType.Component getPOType() {
        return POType.Component.Script;
    }

    @Override
    protected String getComponentName() {
        return "Script";
    }

}
