package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ExternalTaskDataAutoGen;

/**
 * Holds task data specific to external tasks.
 */
public class ExternalTaskData extends ExternalTaskDataAutoGen {
}
