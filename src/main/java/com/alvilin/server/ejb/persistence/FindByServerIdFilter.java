/*
 * Filter holding one server ID; the field's null initializer is always replaced by the constructor
 * argument, and toString prints the ID for logging.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Filter used to select by server ID.
 */
public class FindByServerIdFilter implements Filter
{
    private ID<POType.Server> serverId = null;

    public FindByServerIdFilter(ID<POType.Server> serverId)
    {
        this.serverId = serverId;
    }

    public ID<POType.Server> getServerId()
    {
        return serverId;
    }

    public String toString()
    {
        return "FindByServerIdFilter(serverId="+serverId+')';
    }
}
