package com.alvilin.client.delegate;

import com.alvilin.server.ejb.analysis.*;
import com.alvilin.core.Registry;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.core.AlraNoException;
import java.util.List;
import java.util.Map;

/**
 * Calls DataRetrievalServiceCore in-process through the Registry; this service has no remote bean, so every
 * caller, inside or outside the core, reaches the same core object.
 */
public class DataRetrievalServiceDelegateDefault implements DataRetrievalServiceDelegate
{
    /**
     * Registry name of the in-process core; getCore finds the core only if it is registered under
     * exactly this string.
     */
    private static final String CORE_NAME = "DataRetrievalServiceCore";

    public DataRetrievalServiceDelegateDefault()
    {
    }

    /**
     * Looked up on every call and never cached in this class. The core is typed as the delegate
     * interface, so forwarding needs no adaptation.
     */
    protected DataRetrievalServiceDelegate getCore()
    {
        return Registry.getInstance().getEjbCore(CORE_NAME, DataRetrievalServiceDelegate.class);
    }

    public Map<String, List<DataChangeRecord>> getDataChangeHistory(final DataChangeRetrievalParameters params) throws AlraNoException
    {
        return getCore().getDataChangeHistory(params);
    }

}
