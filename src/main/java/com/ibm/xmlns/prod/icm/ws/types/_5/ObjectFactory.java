package com.ibm.xmlns.prod.icm.ws.types._5;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the correlation data type of this package.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    /**
     * Lets a JAXB context built from this package create the correlation type.
     */
    public ICMCorrelationDataType createICMCorrelationDataType() {
        return new ICMCorrelationDataType();
    }
}
