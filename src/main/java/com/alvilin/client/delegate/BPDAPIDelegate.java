/*
 * Declares the client contract for BPD lookups: resolving task activity names and fetching
 * BusinessData. BusinessData comes either for one BPD id under a VersioningContext or in bulk from
 * resolved ids. The DelegateBean annotation names the JNDI constant and remote interface for it.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;

import java.util.Collection;
import java.util.HashMap;

/**
 * Business Delegate for the BPD API
 */
@DelegateBean(jndiConstant = "EJB_BPD_API", remoteInterfaceName = "com.alvilin.server.ejb.api.BPDAPIInterface")
public interface BPDAPIDelegate extends AbstractDelegate {

    String getTaskActivityName(VersioningContext versioningContextFromEnterprise, ID<POType.BPD> processHelpId, String taskName) throws AlraNoException;

    /**
     * Bulk form of getTaskActivityName: it takes a map from String keys to resolved BPD ids and
     * returns a map of String to String.
     */
    HashMap<String, String> getTaskActivityNames(HashMap<String, ResolvedID<POType.BPD>> taskProcessHelpMap) throws AlraNoException;

    /**
     * Takes already resolved ids, so no VersioningContext is passed, and returns a Collection
     * rather than one BusinessData.
     */
    Collection<BusinessData> getBusinessData(Collection<ResolvedID<POType.BPD>> bpdIds) throws AlraNoException;

    BusinessData getBusinessData(VersioningContext versioningContext, ID<POType.BPD> processHelpID) throws AlraNoException;

}
