/*
 * Defines distinct numeric action codes, 1 to 17, for process instance and task operations, plus
 * one check that says whether a given action may run against a given process instance.
 */
package com.alvilin.server.api;

import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

public interface ActionPolicy
{
	public int ACTION_ABORT_INSTANCE = 1;
	public int ACTION_SUSPEND_INSTANCE = 2;
	public int ACTION_RESUME_INSTANCE = 3;
	public int ACTION_ADD_COMMENT = 4;
	public int ACTION_ADD_HELP_REQUEST = 5;
	public int ACTION_RESPOND_HELP_REQUEST = 6;
	public int ACTION_ASSIGN_TASK = 7;
	public int ACTION_REASSIGN_TASK = 8;
	public int ACTION_REASSIGN_TASK_USER_ROLE = 9;
	public int ACTION_CHANGE_TASK_DUEDATE = 10;
	public int ACTION_CHANGE_INSTANCE_DUEDATE = 11;
	public int ACTION_CHANGE_TASK_PRIORITY = 12;
	public int ACTION_ASSIGN_AND_RUN_TASK = 13;
	public int ACTION_MOVE_TOKEN = 14;
	public int ACTION_INJECT_TOKEN = 15;
	public int ACTION_VIEW_PROCESS_DIAGRAM = 16;
	public int ACTION_VIEW_PROCESS_AUDIT = 17;

	/**
	 * actionType takes one of the constants above, and lookup failures surface as AlraNoException
	 * rather than as false.
	 */
	public boolean canExecuteAction(int actionType, BigDecimal instanceId) throws AlraNoException;
}
