/*
 * Singleton factory for unversioned ExternalTaskData records keyed by task. findByTask and
 * removeByTask both send a FindByTaskFilter for the same task id through the inherited psDelegate
 * with VersioningContext.none(), so a read and a delete select the same records. findByTask asks
 * for a single result and casts it to ExternalTaskData.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

public class ExternalTaskDataFactory extends AbstractUnversionedPOFactory<POType.ExternalTaskData, ExternalTaskData>
{
    /**
     * Built once at class load. No private constructor is declared here, so other code can still
     * create further instances with new.
     */
    private static ExternalTaskDataFactory instance = new ExternalTaskDataFactory();

    @Override
    public ExternalTaskData create()
    {
        return new ExternalTaskData();
    }

    @Override
    protected POType.ExternalTaskData getPOType()
    {
        return POType.ExternalTaskData;
    }

    public ExternalTaskData findByTask(ID<POType.Task> taskId) throws AlraNoException
    {
        return (ExternalTaskData) psDelegate.findSingleByFilter(VersioningContext.none(),
                                             getPOType(),
                                             new FindByTaskFilter(taskId));
    }

    public void removeByTask(ID<POType.Task> taskId) throws AlraNoException
    {
        psDelegate.removeByFilter(VersioningContext.none(),
                                  getPOType(),
                                  new FindByTaskFilter(taskId));
    }

    /**
     * Returns a singleton instance for this factory
     */
    public static ExternalTaskDataFactory getInstance()
    {
        return instance;
    }
}
