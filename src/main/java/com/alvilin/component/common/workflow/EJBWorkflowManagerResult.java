/*
 * Holds a workflow call's int result code and an optional typed payload, and renders both for
 * logging through toString, which maps known codes to their constant names.
 */
package com.alvilin.component.common.workflow;

import java.io.Serializable;

public class EJBWorkflowManagerResult<O> implements Serializable
{
	/**
	 * Expected to be one of the TaskExecutionStatusConstants values, though the constructors
	 * accept any int.
	 */
	int resultCode;
	O data;

	/**
	 * @see EJBWorkflowManagerResult#EJBWorkflowManagerResult( int, Object )
	 */
	public EJBWorkflowManagerResult( int resultCode )
	{
		// Chains to the two-argument constructor with null, so getData returns null.
		this(resultCode, null);
	}

	/**
	 * Construct an EJBWorkflowManagerResult object.
	 * It has one required attribute: a result code.
	 * It also has one optional attribute: an Object data.
	 */
	public EJBWorkflowManagerResult( int resultCode, O data )
	{
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getResult()
	{
		return resultCode;
	}

	public O getData()
	{
		return data;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// The case labels compile because the constants are static final ints. Codes with no case,
		// such as 7, 8 or -1, print "result = ????". For example, code 2 with null data gives
		// "result = RESULT_SUSPEND, data = null".
		switch( resultCode )
		{
			case TaskExecutionStatusConstants.RESULT_HAS_BEEN_FINISHED:
				buf.append( "result = RESULT_HAS_BEEN_FINISHED" );
				break;
			case TaskExecutionStatusConstants.RESULT_FINISH:
				buf.append( "result = RESULT_FINISH" );
				break;
			case TaskExecutionStatusConstants.RESULT_SUSPEND:
				buf.append( "result = RESULT_SUSPEND" );
				break;
			case TaskExecutionStatusConstants.RESULT_WEBUI_INTERACTION:
				buf.append( "result = RESULT_WEBUI_INTERACTION" );
				break;
			case TaskExecutionStatusConstants.RESULT_HALT:
				buf.append( "result = RESULT_HALT" );
				break;
			case TaskExecutionStatusConstants.RESULT_DEBUG:
				buf.append( "result = RESULT_DEBUG" );
				break;
			case TaskExecutionStatusConstants.RESULT_CLOSED:
				buf.append( "result = RESULT_CLOSED" );
				break;
			default:
				buf.append( "result = ????" );
		}
		buf.append( ", data = " + String.valueOf( data ) );
		return buf.toString();
	}

}
