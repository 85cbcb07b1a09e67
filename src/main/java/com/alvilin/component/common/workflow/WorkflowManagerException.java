package com.alvilin.component.common.workflow;

import com.alvilin.core.AlraNoException;

/**
 * Base class used to represent any Exception from the workflow manager.
 */
public class WorkflowManagerException extends AlraNoException
{
	public WorkflowManagerException()
	{
		super();
	}

	public WorkflowManagerException( String msg )
	{
		super( msg );
	}

	protected WorkflowManagerException( Throwable nestedException )
	{
		super( nestedException );
	}
	
	/**
	 * Wraps any non-WorkflowManagerException as a WorkflowManagerException.
	 */
	static public WorkflowManagerException asWorkflowManagerException( Throwable nestedException )
	{
		// An existing WorkflowManagerException is returned as is, so it is never wrapped twice and
		// keeps its own subclass.
		if (nestedException instanceof WorkflowManagerException) {
			return (WorkflowManagerException) nestedException;
		} else {
			// Any other throwable, including a null one, becomes the nested cause of a new base
			// exception.
			return new WorkflowManagerException( nestedException );
		}
	}
}
