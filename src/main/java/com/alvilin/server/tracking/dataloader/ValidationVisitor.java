/*
 * Checks a tree of tracking data as the visitor calls arrive, and throws a ValidationException
 * with a message key at the first rule that is broken. The tracking data must hold system data,
 * and each system needs a name that is a valid Java identifier plus at least one task. Each group
 * needs points, and each point needs an external id and a timestamp. visit(Field) checks each
 * value against its type and counts non-null string, number and datetime fields, and
 * postVisit(Group) compares those counts with the configured column limits. The counters are
 * instance state shared by visit(Group), visit(Field) and postVisit(Group), so interleaving two
 * groups on one instance would mix their counts.
 */
package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.data.Field;
import com.alvilin.api.tracking.data.Group;
import com.alvilin.api.tracking.data.ParentTasks;
import com.alvilin.api.tracking.data.Point;
import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.Task;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.core.StringUtils;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.PerformanceServerConfig;
import com.alvilin.server.tracking.loader.LoaderException;
import com.alvilin.server.tracking.loader.ValidationException;
import com.alvilin.server.tracking.loader.ValidationVisitorBase;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;

public class ValidationVisitor extends ValidationVisitorBase implements TrackingDataVisitor
{

  // we gather up the total number of string, number, and date
  // columns for each tracking group so we can check them against the configured limits.
  private int stringFieldCount;
  /**
   * Number and KPI number fields share this one count, which is checked against the number column
   * limit.
   */
  private int numericFieldCount;
  private int dateFieldCount;

/* Interface TrackingDataVisitor implementation starts here. */

  public void visit( TrackingData trackingData ) throws AlraNoException, LoaderException
  {
    // The tracking data itself is only checked for presence and for holding at least one system
    // data entry. Nothing is checked after its children, so the post-visit does nothing.
    if ( trackingData == null )
      throw new ValidationException( "NULL_TRACKING_DATA" );
    if ( trackingData.getSystemDataCount() == 0 )
      throw new ValidationException( "TRACKING_DATA_CONTAINS_NO_SYSTEM_DATA" );
    return;
  }

  public void postVisit( TrackingData trackingData ) throws AlraNoException, LoaderException
  {
    return;
  }

  public void visit( SystemData systemData ) throws AlraNoException, LoaderException
  {
    validateRequiredString( systemData.getName(), "SYSTEM_DATA_HAS_NO_NAME" );
    // The name must first pass the required-string check, and a name that is not a Java identifier
    // is passed as the message argument.
    if ( !StringUtils.isValidJavaIdentifier( systemData.getName() ) )
    {
      throw new ValidationException( "SYSTEM_DATA_INVALID_NAME", new String[]{systemData.getName()} );
    }
    if ( systemData.getTaskCount() == 0 )
      throw new ValidationException( "NO_TASK_DATA" );
    return;
  }

  public void postVisit( SystemData systemData ) throws AlraNoException, LoaderException
  {
    return;
  }

  public void visit( Task task ) throws AlraNoException, LoaderException
  {
    // The task's own external id and its starting process id are both required. The starting
    // process id also goes through the external id check, depending on the parent tasks below.
    validateExternalUniqueId( task.getEuid(), "TASK_HAS_NO_EXTERNAL_ID", "TASK_EXTERNAL_ID_TOO_LONG" );

    validateRequiredString( task.getStartingProcessId(), "TASK_HAS_NO_STARTING_PROCESS_ID" );

    ParentTasks parentTasks = task.getParentTasks();
    // functionalTaskId stays null when there are no parent tasks.
    String functionalTaskId = parentTasks != null ? parentTasks.getFunctionalTaskId() : null;

    // The starting process id is only validated as an external id when there are no parent tasks,
    // or when the functional task id neither starts with "X" nor ends with "a".
    if ( parentTasks == null || (functionalTaskId != null && !functionalTaskId.startsWith( "X" ) && !functionalTaskId.endsWith( "a" )) )
    {
      // With parent tasks and functional task id "X12" or "12a", this check is skipped, while
      // "B12" runs it. With parent tasks and a null functional task id, it is skipped here and
      // left to the functional task id check below.
      validateExternalUniqueId( task.getStartingProcessId(), "TASK_HAS_NO_STARTING_PROCESS_ID", "TASK_STARTING_PROCESS_ID_TOO_LONG" );
    }

    if ( parentTasks != null )
    {
      // When parent tasks exist, both the functional task id and the super task id go through the
      // external id check.
      validateExternalUniqueId( functionalTaskId, "TASK_NO_FUNCTIONAL_TASK_ID", "TASK_FUNCTIONAL_TASK_ID_TOO_LONG" );
      validateExternalUniqueId( parentTasks.getSuperTaskId(),
                                "TASK_NO_SUPER_TASK_ID", "TASK_SUPER_TASK_ID_TOO_LONG" );
    }
    return;
  }

  public void postVisit( Task task ) throws AlraNoException, LoaderException
  {
    return;
  }

  public void visit( Group group ) throws AlraNoException, LoaderException
  {
    validateExternalUniqueId( group.getEuid(), "GROUP_HAS_NO_EXTERNAL_ID", "GROUP_EXTERNAL_ID_TOO_LONG" );
    // A group needs an external id and at least one point before its fields are counted.
    if ( group.getPointCount() == 0 )
      throw new ValidationException( "GROUP_HAS_NO_POINTS" );

    // reset the field counters
    stringFieldCount = 0;
    // Resetting here as well as in postVisit(Group) means counts left over when a limit check
    // threw do not carry into the next group.
    numericFieldCount = 0;
    dateFieldCount = 0;

    return;
  }

  public void postVisit( Group group ) throws AlraNoException, LoaderException
  {
    // now that we know how many fields this group has of each type,
    // make sure they don't go over our limits.
    PerformanceServerConfig cfg = TWConfiguration.getInstance().getPerformanceServer();
    // A limit is broken only when the count is strictly greater, so a group at exactly the maximum
    // passes. With a string maximum of 3 and four string fields, the exception carries the group
    // id, "4" and "3". Limits are checked in the order string, number, date, so only the first
    // exceeded type is reported.
    if ( stringFieldCount > cfg.getMaxNumberOfStringColumns() )
    {
      throw new ValidationException( "TRACKING_GROUP_CONTAINS_TOO_MANY_STRING_COLUMNS",
                                     new String[]{group.getEuid(),
                                                  String.valueOf( stringFieldCount ),
                                                  String.valueOf( cfg.getMaxNumberOfStringColumns() )} );
    }
    if ( numericFieldCount > cfg.getMaxNumberOfNumberColumns() )
    {
      throw new ValidationException( "TRACKING_GROUP_CONTAINS_TOO_MANY_NUMBER_COLUMNS",
                                     new String[]{group.getEuid(),
                                                  String.valueOf( numericFieldCount ),
                                                  String.valueOf( cfg.getMaxNumberOfNumberColumns() )} );
    }

    if ( dateFieldCount > cfg.getMaxNumberOfDatetimeColumns() )
    {
      throw new ValidationException( "TRACKING_GROUP_CONTAINS_TOO_MANY_DATE_COLUMNS",
                                     new String[]{group.getEuid(),
                                                  String.valueOf( dateFieldCount ),
                                                  String.valueOf( cfg.getMaxNumberOfDatetimeColumns() )} );
    }

    // reset the field counters to zero to be ready for the next group
    stringFieldCount = 0;
    numericFieldCount = 0;
    dateFieldCount = 0;
    return;
  }

  public void visit( Point point ) throws AlraNoException, LoaderException
  {
    // A point needs an external id and a non-null timestamp.
    validateExternalUniqueId( point.getEuid(), "POINT_HAS_NO_EXTERNAL_ID", "POINT_EXTERNAL_ID_TOO_LONG" );
    validateNotNull( point.getTimeStamp(), "POINT_WHEN_REQUIRED" );
    return;
  }

  public void postVisit( Point point ) throws AlraNoException, LoaderException
  {
    return;
  }

  public void visit( Field field ) throws AlraNoException, LoaderException
  {
    validateExternalUniqueId( field.getEuid(), "VARIABLE_HAS_NO_EXTERNAL_ID", "VARIABLE_EXTERNAL_ID_TOO_LONG" );

    // If the field has a null value it doesnt matter what the type of the field is.
    if ( field.getValue() == null )
    {
      // Returning here also leaves null-valued fields out of the column counts, so they never
      // count toward the limits.
      return;
    }

    // What type is the field?
    Integer storedType = validateVariableType( field.getType(), field.getEuid() );

    // The stored type picks which value check runs, and a type that matches none of the branches
    // gets no value check.
    PerformanceServerConfig cfg = TWConfiguration.getInstance().getPerformanceServer();

    // Strings longer than the configured column length are rejected here.
    if ( storedType.equals( TrackedField.STRING_TYPE ) )
    {
      // For example, a 12-character value against a configured maximum of 10 throws with the field
      // id, "12", "10" and the value itself.
      if ( field.getValue() != null && (field.getValue().length() > cfg.getMaxLengthOfStringColumns()) )
      {
        throw new ValidationException( "TRACKED_FIELD_STRING_VALUE_TOO_LONG",
                                       new String[]{field.getEuid(),
                                                    String.valueOf( field.getValue().length() ),
                                                    String.valueOf( cfg.getMaxLengthOfStringColumns() ),
                                                    field.getValue()} );
      }
    }
    else if ( storedType.equals( TrackedField.NUMBER_TYPE ) ||
              storedType.equals( TrackedField.KPI_NUMBER_TYPE ) )
    {
      try
      {
        // The BigDecimal is built only to test the parse: "12.5" or "-3E2" passes, while "12a"
        // throws NumberFormatException.
        new BigDecimal( field.getValue() );
      }
      catch ( NumberFormatException e )
      {
        throw new ValidationException( "VARIABLE_HAS_BAD_NUMBER_DATA", new String[]{field.getValue(), field.getEuid()} );
      }
    }
    else if ( storedType.equals( TrackedField.DATETIME_TYPE ) )
    {
      try
      {
        // The Timestamp is discarded, so only whether dateFormat can parse the text matters.
        new Timestamp( dateFormat.parse( field.getValue() ).getTime() );
      }
      catch ( ParseException e )
      {
        throw new ValidationException( "VARIABLE_HAS_BAD_DATETIME_DATA", new String[]{field.getValue(), field.getEuid()} );
      }
    }

    // increment our field counters
    if ( TrackedField.getVariableType( field.getType() ).equals( TrackedField.STRING_TYPE ) )
    {
      // Counting runs only after the value passed its check, since any failure above throws first.
      stringFieldCount++;
    }
    else if ( TrackedField.getVariableType( field.getType() ).equals( TrackedField.NUMBER_TYPE ) ||
              TrackedField.getVariableType( field.getType() ).equals( TrackedField.KPI_NUMBER_TYPE ) )
    {
      numericFieldCount++;
    }
    else if ( TrackedField.getVariableType( field.getType() ).equals( TrackedField.DATETIME_TYPE ) )
    {
      dateFieldCount++;
    }

    return;
  }
}
