/*
 * Joins the generated name and documentation properties with the view and display interfaces,
 * using the object's name, which may be null, as its display text.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.view.BPDViewObject;
import com.alvilin.client.TWDisplayable;

import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class BPDObjectImpl extends BPDObjectImplAG implements BPDViewObject, TWDisplayable, Serializable {

    private static final Logger log = Logger.getLogger(BPDObjectImpl.class);

    BPDObjectImpl(BPDObjectIdImpl id) {
        super(id);
    }

    /**
     * Returns the name of the object as its display value.
     */
    public String toDisplayValue() {
        return getName();
    }

}
