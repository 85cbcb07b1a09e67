package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * What the children of a service (its parameters, variables and the EPV and resource links) see of
 * the service that owns them: its id, and the calls that take a child out of its lists.
 */
public interface TWProcessDetails
{
    ID<POType.TWProcess> getId();

    /**
     * Every child kind has two separate calls, an unlist call and a remove call.
     */
    void unlistProcessParameter(TWProcessParameter obj);

    void removeProcessParameter(TWProcessParameter obj);

    void unlistProcessVariable(TWProcessVariable obj);

    void removeProcessVariable(TWProcessVariable obj);

    void unlistEpvProcessLink(EpvProcessLink obj);

    void removeEpvProcessLink(EpvProcessLink obj);

    void unlistResourceProcessLink(ResourceProcessLink obj);

    void removeResourceProcessLink(ResourceProcessLink obj);
}
