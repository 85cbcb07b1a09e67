/*
 * Singleton factory for unversioned Server objects. create returns a plain new Server with no GUID
 * set. Servers are queried by their offline flag through the persistence delegate, outside any
 * versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByOfflineStatus;

import java.util.List;

public class ServerFactory extends AbstractUnversionedPOFactory<POType.Server, Server> {

    /**
     * Factory instance.
     */
    static ServerFactory factory = new ServerFactory();

    /**
     * Singleton; use {@link #getInstance()}.
     */
    private ServerFactory() {
        super(true);
    }

    @Override
    protected POType.Server getPOType() {
        return POType.Server;
    }

    public static ServerFactory getInstance() {
        return factory;
    }

    public Server create() {
        return createServer();
    }

    public Server createServer() {
        return new Server();
    }

    public List<Server> findServersWithOfflineStatus(boolean isOffline) throws AlraNoException {
        // VersioningContext.none() is used because servers are unversioned. The filter selects
        // servers whose offline flag equals isOffline.
        return psDelegate.findByFilter(VersioningContext.none(), POType.Server, new FindByOfflineStatus(isOffline));
    }
}
