package com.alvilin.server.ejb.api;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.EJBObject;

/**
 * BPD API
 */
public interface BPDAPIInterface extends EJBObject
{
    /**
     * The activity is named by its uid within the BPD given by the ID and versioning context.
     */
    public String getTaskActivityName(VersioningContext bpdVC, ID<POType.BPD> bpdId, String bpdActivityUid)
            throws RemoteException, AlraNoException;

    /**
     * Keys are caller-chosen strings, and each maps to a resolved BPD ID. The result uses the same
     * string keys to carry the names.
     */
    public HashMap<String, String> getTaskActivityNames(HashMap<String, ResolvedID<POType.BPD>> bpdIds)
            throws RemoteException, AlraNoException;

    /**
     * Get the data available for a set of resolved BPD IDs
     * @param ids the resolved BPD IDs
     * @return the data for those BPDs
     * @throws RemoteException
     * @throws AlraNoException
     */
    public Collection<BusinessData> getBusinessData(Collection<ResolvedID<POType.BPD>> ids)
            throws RemoteException, AlraNoException;
    
    /**
     * Get the data available for a specific VersioningContext/ID combination.  
     * @param vc the versioning context
     * @param id the persistent object ID for the BPD
     * @return the data.  
     * @throws RemoteException
     * @throws AlraNoException
     */
    public BusinessData getBusinessData(VersioningContext vc, ID<POType.BPD> id)
    throws RemoteException, AlraNoException;
}
