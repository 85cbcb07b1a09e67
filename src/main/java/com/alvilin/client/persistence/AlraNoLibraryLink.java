/*
 * Gives access to a link's target reference and its persistence type.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public interface AlraNoLibraryLink {

    public Reference getLinkRef();
    public POType getLinkType();

}
