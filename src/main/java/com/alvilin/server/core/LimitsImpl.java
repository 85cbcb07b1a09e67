/*
 * Checks integer counters against soft and hard limits read from server configuration once, when
 * the single instance is built during class initialisation. Each of the five limit keys maps to a
 * LimitRecord holding two ints, and a value of -1 turns that bound off. checkLimit throws
 * LimitException when a value reaches the hard limit and logs a warning when it reaches the soft
 * limit. Both messages carry the key, the value and, when an execution context is present, the
 * current process, process item and task ids.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.LimitsConfig;
import com.alvilin.utility.ExceptionLogger;

import java.util.EmptyStackException;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Singleton class to check the configured limits.
 * The limits are read once, when the instance is created.
 */
public class LimitsImpl implements Limits
{
   private static final Category limitsCat = Logger.getLogger( Limits.LIMITS_LOGGER_NAME );

   /**
    * Created eagerly, so the limits configuration must be readable when the class loads, and
    * getInstance always returns this one object.
    */
   private static LimitsImpl me = new LimitsImpl();

   /**
    * Raw map from limit key to LimitRecord. It is filled only in the constructor and only read
    * after that.
    */
   private HashMap limits;

   private LimitsImpl()
   {
      limits = new HashMap();

      LimitsConfig limitsConfig = TWConfiguration.getInstance().getServer().getLimits();
      // Each key takes its soft and hard value from its own section of the limits configuration.
      limits.put( ROWS_READ, new LimitRecord( limitsConfig.getRowsRead().getSoft(), limitsConfig.getRowsRead().getHard() ) );
      limits.put( DATA_RETRIEVED, new LimitRecord( limitsConfig.getDataRetrieved().getSoft(), limitsConfig.getDataRetrieved().getHard() ) );
      limits.put( SAVED_SYMBOL_TABLE_SIZE, new LimitRecord( limitsConfig.getSavedSymbolTableSize().getSoft(), limitsConfig.getSavedSymbolTableSize().getHard() ) );
      limits.put( SENT_SYMBOL_TABLE_SIZE, new LimitRecord( limitsConfig.getSentSymbolTableSize().getSoft(), limitsConfig.getSentSymbolTableSize().getHard() ) );
      limits.put( NUMBER_OF_TASKS_SENT, new LimitRecord( limitsConfig.getNumberOfTasksSent().getSoft(), limitsConfig.getNumberOfTasksSent().getHard() ) );
   }

   public static LimitsImpl getInstance()
   {
      return me;
   }

   public void checkLimit( String limitKey, int currentValue )
      throws LimitException
   {
      // The debug message, with its execution context lookup, is built only when debug logging is
      // on.
      if ( limitsCat.isDebugEnabled() )
      {
         limitsCat.debug( "checkLimit() " +
            UtilityAllCore.formatMessage( "server.core.LimitsImpl.debug_message", getIdentifyingInfo( limitKey, currentValue ) ) );
      }
      // Only the five keys put in by the constructor have a record here.
      LimitRecord limitRecord = (LimitRecord)limits.get( limitKey );

      // A hard limit of -1 skips this check. The test is >=, so reaching the limit is enough: with
      // a hard limit of 1000, 999 passes and 1000 throws.
      if ( limitRecord.getHardLimit() != -1 )
      {
         if ( currentValue >= limitRecord.getHardLimit() )
         {
            throw new LimitException( limitsCat, "server.core.LimitsImpl.exceeed_hard_limit",
                getIdentifyingInfo( limitKey, currentValue ) );
         }
      }
      
      // Reached only when the hard check did not throw. Example: soft 500 and hard 1000 with a
      // value of 700 logs a warning and returns normally.
      if ( limitRecord.getSoftLimit() != -1 )
      {
         if ( currentValue >= limitRecord.getSoftLimit() )
         {
            limitsCat.warn( UtilityAllCore.formatMessage( "server.core.LimitsImpl.exceed_soft_limit", 
                       getIdentifyingInfo( limitKey, currentValue ) ) );   
         }
      }
   }

   /**
    * Builds five strings in a fixed order: key, value, process id, process item id and task id.
    * The last three stay empty when there is no execution context.
    */
   private String[] getIdentifyingInfo( String limitKey, int currentValue )
   {
      ExecutionContext ec = ExecutionContextRegistry.getExecutionContext();
      String processId = "";
      String processItemId = "";
      String taskId = "";

      if ( ec != null )
      {
         // A failure part way through is ignored, so ids set before it keep their values and the
         // rest stay empty.
         try
         {
            processId = ID.toExternalString( Reference.getTargetId( ec.getCurrentProcessRefFromRoot() ) );
            processItemId = ID.toExternalString( ec.getCurrentProcessItemId() );
            Task task = ec.getTask();
            if ( task != null )
            {
               // The task id is written as the plain decimal, not the external string form used
               // for the process ids.
               taskId = ID.getBigDecimal( task.getTaskId() ).toString();
            }
         }
         catch (WorkflowManagerException wme)
         {
            ExceptionLogger.ignoreException( wme );
         }
         catch( EmptyStackException ese )
         {
            // no top-level ExecutionContext on stack.
            ExceptionLogger.ignoreException( ese );
         }
      }

      String[] args = { limitKey, String.valueOf( currentValue ), processId, processItemId, taskId };
      return args;
   }

   public int getSoftLimit( String limitKey )
   {
      // Returns the configured value as stored; -1 means the soft check is off.
      return ((LimitRecord)limits.get( limitKey )).getSoftLimit();
   }

   public int getHardLimit( String limitKey )
   {
      // Returns the configured value as stored; -1 means the hard check is off.
      return ((LimitRecord)limits.get( limitKey )).getHardLimit();
   }

   /**
    * Holds the soft and hard value for one key. Both are set once in the constructor and have no
    * setters.
    */
   private class LimitRecord
   {
      private int softLimit;
      private int hardLimit;

      LimitRecord( int softLimit, int hardLimit )
      {
         this.softLimit = softLimit;
         this.hardLimit = hardLimit;
      }

      int getSoftLimit()
      {
         return softLimit;
      }

      int getHardLimit()
      {
         return hardLimit;
      }
   }
}
