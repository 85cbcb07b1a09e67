package com.alvilin.server.ejb.workflow;

import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** EJB Home interface for the workflow engine.
 */

public interface EJBWorkflowManagerHome extends EJBHome
{

    /**
     * Create an Engine context with default properties.
     */
    EJBWorkflowManagerInterface create() throws RemoteException, CreateException;
    
    /**
     * Create an Engine context with specific properties:  
     *	 
     * @param versioningContext The versioning context of the Engine instance
     * @param processRef The process for which to create an Engine instance
     */
    EJBWorkflowManagerInterface create( VersioningContext versioningContext, BasedReference<POType.TWProcess> processRef ) throws RemoteException, CreateException;
    
    
}
