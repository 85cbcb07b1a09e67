package com.alvilin.client.delegate;

import com.alvilin.server.ejb.psapi.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import java.util.Date;

/**
 * Client-side face of the ServerInfoAPIFacade service; ServerInfoAPIFacadeCore is its in-process implementation.
 */
public interface ServerInfoAPIFacadeDelegate extends AbstractDelegate
{
    /**
     * The only operation of this service; implementations may declare no checked exception other
     * than AlraNoException.
     */
    Date getDatabaseDate() throws AlraNoException;

}
