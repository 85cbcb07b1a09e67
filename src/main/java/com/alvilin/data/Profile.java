/*
 * Holds a user's profile settings: task email, primary role id and whether task notifications are
 * on. The fields start null or false and are changed only through the setters.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class Profile implements Serializable
{

	private BigDecimal userId = null;
	private String taskEmail = null;
	private BigDecimal primaryRoleId = null;
	private boolean taskNotification = false;

	public Profile()
	{
	}

	public BigDecimal getUserId()
	{
		return userId;
	}

	public void setUserId(BigDecimal v_userId)
	{
		this.userId = v_userId;
	}

	public String getTaskEmail()
	{
		return taskEmail;
	}

	public void setTaskEmail(String v_taskEmail)
	{
		this.taskEmail = v_taskEmail;
	}

	public BigDecimal getPrimaryRoleId()
	{
		return primaryRoleId;
	}

	public void setPrimaryRoleId(BigDecimal v_primaryRoleId)
	{
		this.primaryRoleId = v_primaryRoleId;
	}

	public boolean isTaskNotification()
	{
		return taskNotification;
	}

	public void setTaskNotification(boolean taskNotification)
	{
		this.taskNotification = taskNotification;
	}

	public String toString()
	{
		// Prints userId, taskEmail and taskNotification; primaryRoleId is not included.
		return "[UserId : " + this.userId + "[taskEmail]" + this.taskEmail + "[taskNotification]" + this.taskNotification + "]";
	}
}
