package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ICOutputPropertyAutoGen;

/**
 * Output property of an IC; the parent constructor passes the owning IC to the generated base.
 */
public class ICOutputProperty extends ICOutputPropertyAutoGen implements ICProperty {
    public ICOutputProperty() {
    }

    public ICOutputProperty(IC parent) {
        super(parent);
    }
}
