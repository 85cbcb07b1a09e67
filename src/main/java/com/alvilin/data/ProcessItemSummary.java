/*
 * Summary naming a process and one of its items together with their numeric ids. All four values
 * are fixed by the constructor and only getters exist, so an instance never changes after it is
 * built.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProcessItemSummary implements Serializable
{

	private String processName;
	private BigDecimal processId;
	private String processItemName;
	private BigDecimal processItemId;

	public ProcessItemSummary(String processName, BigDecimal processId, String processItemName, BigDecimal processItemId)
	{
		this.processName = processName;
		this.processId = processId;
		this.processItemName = processItemName;
		this.processItemId = processItemId;

	}

	public String getProcessName()
	{
		return processName;
	}

	public BigDecimal getProcessId()
	{
		return processId;
	}

	public String getProcessItemName()
	{
		return processItemName;
	}

	public BigDecimal getProcessItemId()
	{
		return processItemId;
	}

}
