package com.alvilin.component.common.workflow;

/**
 * The EJBWorkflowManager's possible execution results.
 *
 */
public class TaskExecutionStatusConstants
{
  /**
   * The codes are plain ints compared by value, so renumbering breaks any stored or serialized
   * result that holds them.
   */
  public final static int	RESULT_HAS_BEEN_FINISHED		= 0; // Work task has been finished		already.
  public final static int	RESULT_FINISH					= 1; // Work task has been finished		now.
  public final static int	RESULT_SUSPEND					= 2; // Work task has been suspended.
  public final static int	RESULT_WEBUI_INTERACTION		= 3; //	There's a web UI task to be executed
  public final static int	RESULT_HALT		= 4; //	Process is halted
  public final static int	RESULT_DEBUG	= 5; //	Execution stopped for debugging
  public final static int	RESULT_CLOSED	= 6; //	There's a CLOSED item
  /**
   * Codes 7 and 8 have no named case in the toString of EJBWorkflowManagerResult.
   */
  public final static int   RESULT_NOT_OWNED   = 7; //  Triggered item was not owned anymore by process instance.
  public final static int STATUS_BPD_SUSPENDED = 8; //  The BPD owning the item is suspended

  // Parameter Keys
  public final static String PARAMETER_SAVE_BEHAVIOUR = "saveBehaviour";

  // This class is for statics only. It can't be instantiated.
  private TaskExecutionStatusConstants() {}
} // TaskExecutionStatusConstants
