/*
 * Adjusts the generated server DAO in three ways. A server's name is read straight from the
 * object. Deleting servers first clears their deployment packages and deployment records through
 * the deployment-package DAO. An offline-status filter selects servers by IS_OFFLINE. findAll and
 * unknown filters go to the superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByOfflineStatus;
import com.alvilin.server.ejb.persistence.dao.autogen.ServerDAOAutoGen;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ServerDAO
    extends ServerDAOAutoGen
{
    public ServerDAO()
    {
        super();
    }

    public ServerDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }

    @Override
    public String getName( Server server )
        throws AlraNoException
    {
        return server.getName();
    }

    @Override
    public List<Server> findAll()
        throws AlraNoException
    {
        return super.findAll();
    }

    @Override
    public void removePOs( List<ID<POType.Server>> ids )
        throws AlraNoException
    {
        // The deployment-package DAO is looked up from the Registry on each call rather than being
        // held in a field.
        DeploymentPackageDAO dao = ( Registry.getInstance()
            .getObject( PsRegistryConstants.DAO_DEPLOYMENT_PACKAGE ) );

        // For each server ID, both kinds of deployment data are removed before super.removePOs
        // deletes the servers. An empty list skips the loop but still calls the superclass.
        for ( ID<POType.Server> id : ids )
        {
            dao.removeDeploymentPackageFromServer( id );
            dao.removeDeploymentRecordFromServer( id );
        }

        super.removePOs( ids );
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.ejb.persistence.dao.autogen.ServerDAOAutoGen#findByFilter(com.alvilin.server.ejb.persistence.Filter)
     */
    @Override
    public List<Server> findByFilter( Filter filter )
        throws AlraNoException
    {
        if ( filter instanceof FindByOfflineStatus )
        {
            boolean isOffline = ( (FindByOfflineStatus) filter).isOffline();

            Map<String, Object> whereMap = CollectionsFactory.newHashMap();
            // The flag is stored as a character through DAOHelper.booleanToChar, so the where-map
            // compares against that character and not a boolean.
            whereMap.put( "IS_OFFLINE", DAOHelper.booleanToChar( isOffline) );
            return find( whereMap );
        }
        return super.findByFilter( filter );
    }
}
