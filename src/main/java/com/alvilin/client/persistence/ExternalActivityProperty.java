/*
 * Property of an ExternalActivity; both constructors just pass the optional parent on to the
 * generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ExternalActivityPropertyAutoGen;

public class ExternalActivityProperty extends ExternalActivityPropertyAutoGen {
    
    public ExternalActivityProperty() {
    }
    
    public ExternalActivityProperty(ExternalActivity parent) {
        super(parent);
    }
}
