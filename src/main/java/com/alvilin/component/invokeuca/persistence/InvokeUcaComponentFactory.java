/*
 * Creates InvokeUcaComponent instances and identifies them as the InvokeUCA component type under
 * the component name "InvokeUca", the same name InvokeUcaComponent uses to read its end state
 * label from configuration.
 */
package com.alvilin.component.invokeuca.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

@SuppressWarnings({"unchecked"})
public class InvokeUcaComponentFactory extends TWComponentPOFactoryImpl {

    private static final Category logCat = Logger.getLogger(InvokeUcaComponentFactory.class);

    public TWComponentPO createTWComponentPO() {
        InvokeUcaComponent comp = new InvokeUcaComponent();
        return comp;
    }

    public POType.Component getPOType() {
        return POType.Component.InvokeUCA;
    }

    protected String getComponentName() {
        return "InvokeUca";
    }

}
