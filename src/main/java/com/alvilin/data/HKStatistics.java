package com.alvilin.data;

import java.io.Serializable;

/**
 * Class encapsulating housekeeping statistics.
 */
public class HKStatistics implements Serializable
{
	/**
	 * -1 marks a count that was not supplied. The no-argument constructor leaves both at -1.
	 */
	public long taskCount = -1;
	public long fileCount = -1;


	//-------------------------------------------------------------------------
	/**
	 * Creates an HKStatistics object.
	 */
	public HKStatistics()
	{
	}


	//-------------------------------------------------------------------------
	/**
	 * Creates an HKStatistics object.
	 */
	public HKStatistics(long taskCount, long fileCount)
	{
		this.taskCount = taskCount;
		this.fileCount = fileCount;
	}
}
