package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ICInputPropertyAutoGen;

/**
 * Input property of an IC; the parent constructor passes the owning IC to the generated base.
 */
public class ICInputProperty extends ICInputPropertyAutoGen implements ICProperty {
    public ICInputProperty() {
    }

    public ICInputProperty(IC parent) {
        super(parent);
    }
}
