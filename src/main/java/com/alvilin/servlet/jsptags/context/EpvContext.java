/*
 * Exposes an Epv to nested tags in three forms: the object itself, a typed Reference to it and a
 * display name, each of which may throw LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.servlet.exceptions.LswTagException;

public interface EpvContext extends Context {
    Epv getEpv() throws LswTagException;

    Reference<POType.Epv> getEpvReference() throws LswTagException;

    String getEpvDisplayName() throws LswTagException;
}
