/*
 * Singleton factory for task form data: it creates empty records and finds or deletes the record
 * belonging to a task through the inherited persistence delegate, using no versioning context and
 * a task-ID filter.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

public class TaskInfopathFormDataFactory extends AbstractUnversionedPOFactory<POType.TaskInfopathFormData, TaskInfopathFormData> {
    @Override
    public TaskInfopathFormData create()
    {
        return new TaskInfopathFormData();
    }

    private TaskInfopathFormDataFactory()
    {
        super();
    }

    @Override
    protected POType.TaskInfopathFormData getPOType()
    {
        return POType.TaskInfopathFormData;
    }

    public TaskInfopathFormData findByTask(ID<POType.Task> taskId) throws AlraNoException {
        return (TaskInfopathFormData) super.psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(), new FindByTaskFilter(taskId));
    }

    /**
     * Deletes by filter, so nothing is loaded first; the filter is built the same way as in
     * findByTask.
     */
    public void removeByTask(ID<POType.Task> taskId) throws AlraNoException {
        super.psDelegate.removeByFilter(VersioningContext.none(), getPOType(), new FindByTaskFilter(taskId));
    }

    public static TaskInfopathFormDataFactory getInstance() {
        return instance;
    }

    /**
     * Declared after getInstance but set during class initialisation, so getInstance never returns
     * null.
     */
    private static TaskInfopathFormDataFactory instance = new TaskInfopathFormDataFactory();
}
