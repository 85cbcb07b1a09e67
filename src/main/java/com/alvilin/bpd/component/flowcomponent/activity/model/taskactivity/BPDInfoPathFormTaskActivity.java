package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.client.persistence.common.POType;

/**
 * Interface for an InfoPath form task activity in a business process
 * diagram.
 */
public interface BPDInfoPathFormTaskActivity extends BPDViewTaskActivity<POType.InfoPathForm, POType.ProcessParameter> {
    /**
     * Returns the form's data source.
     */
    String getDataSource();
}
