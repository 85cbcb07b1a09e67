/*
 * Extends Document with a BPD identifier and a free-text description, each read and set through
 * plain accessors; DOCUMENT_TYPES holds the two type labels File and URL.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class BpdDocument extends Document {

    public static final String[] DOCUMENT_TYPES = new String[] {"File", "URL"};

    private ID<POType.BPD> bpdID;
    private String description;

    public ID<POType.BPD> getBpdID() {
        return bpdID;
    }

    public void setBpdID(ID<POType.BPD> bpdId) {
        this.bpdID = bpdId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
