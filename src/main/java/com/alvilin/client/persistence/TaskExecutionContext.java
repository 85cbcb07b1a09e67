/*
 * Execution context record whose behaviour comes entirely from its generated base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TaskExecutionContextAutoGen;

public class TaskExecutionContext extends TaskExecutionContextAutoGen {

}
