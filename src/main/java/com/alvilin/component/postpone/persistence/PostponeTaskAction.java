/*
 * Subclass of TaskAction that adds no state or behavior.
 */
package com.alvilin.component.postpone.persistence;

import com.alvilin.component.taskaction.persistence.TaskAction;

public class PostponeTaskAction extends TaskAction
{
}
