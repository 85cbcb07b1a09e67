/*
 * Prints a task status's description, cut to a length set by the zLength attribute, inside an
 * enclosing task status context. The length is cached in a field on first read and cleared by
 * release, so a pooled tag instance reads it afresh for each use.
 */
package com.alvilin.servlet.jsptags.taskstatus;

import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskStatusDescriptionTag extends TaskStatusInfoTag
{
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(TaskStatusDescriptionTag.class.getName());  
	
	// Tag
	public static final String TAG_NAME = "TaskStatusDescription";
	
	// Attributes
	public static final String ATTR_LENGTH = "zLength";
	public static final String[] ATTRIBUTE_NAMES = { ATTR_LENGTH };
	
	private String length = null;

	public void setZLength ( String length ) { this.length = length; }
	public String getZLength ()
	{
		if ( this.length == null )
		{
			this.length = getStringValue ( ATTR_LENGTH );
		}

		return ( this.length );
	}

	@Override
	protected String getInsertValue(TaskStatus taskstatus) throws LswTagException 
	{
		String ez = null;
		if (taskstatus != null)
		{
			// zLength must hold an integer string or Integer.parseInt throws
			// NumberFormatException; with a null status nothing is parsed and null is returned.
			ez = asLimitedLengthString(taskstatus.getDescription(), Integer.parseInt(getZLength()));
		}
		return (ez);
	}



	public void release ()
	{
		this.length = null;
		super.release();
	}

	public String getTagName ()
	{
		return ( TAG_NAME );
	}
}
