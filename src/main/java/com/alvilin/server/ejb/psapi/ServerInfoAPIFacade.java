package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.ServerInfoAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import java.rmi.RemoteException;
import java.util.Date;
import javax.ejb.EJBObject;

/**
 * Remote interface of the ServerInfoAPIFacadeBean session bean: its business methods, each forwarded to
 * ServerInfoAPIFacadeCore within an EJB call of the caller.
 */
public interface ServerInfoAPIFacade extends EJBObject
{
    /**
     * Returns the database server's current time, read through a configured query, not the
     * application server clock.
     */
    Date getDatabaseDate() throws RemoteException, AlraNoException;
}
