/*
 * Declares a single query: the data change history for the given parameters, returned as lists of
 * DataChangeRecord grouped under String keys. The signature does not say what those keys name.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.analysis.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.core.AlraNoException;
import java.util.List;
import java.util.Map;

/**
 * Client-side face of the DataRetrievalService service; DataRetrievalServiceCore is its in-process implementation.
 */
public interface DataRetrievalServiceDelegate extends AbstractDelegate
{
    Map<String, List<DataChangeRecord>> getDataChangeHistory(final DataChangeRetrievalParameters params) throws AlraNoException;

}
