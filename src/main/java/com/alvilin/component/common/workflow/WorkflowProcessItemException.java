package com.alvilin.component.common.workflow;

/**
 * WorkflowProcessItemException is thrown when an exception has occurred as
 * a result of an item trigger on an running TWProcess instance.
 */
public class WorkflowProcessItemException extends WorkflowManagerException
{
  public static String TYPE_PRE = "PRE";
  public static String TYPE_ITEM = "ITEM";
  public static String TYPE_POST = "POST";

  /**
   * Defaults to ITEM; only the private no-argument constructor leaves it at this value.
   */
  private String type = TYPE_ITEM;

	private WorkflowProcessItemException()
	{
		super();
	}

	public WorkflowProcessItemException( String type )
	{
	  // Unlike the other constructors, this one leaves message and cause empty and records only
	  // the type.
	  this.type = type;
	}

	public WorkflowProcessItemException( String type, String msg )
	{
		super( msg );
    this.type = type;
	}

	public WorkflowProcessItemException( String type, Throwable nestedException )
	{
		super( nestedException );
    this.type = type;
	}

  public String getType()
  {
    return type;
  }
}
