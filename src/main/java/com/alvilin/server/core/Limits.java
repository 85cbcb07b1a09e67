package com.alvilin.server.core;

public interface Limits
{
   /**
    * The logger name that implementations use for limit warnings and debug output.
    */
   static final String LIMITS_LOGGER_NAME = "com.alvilin.limits";
   /**
    * The keys below are the only values checkLimit accepts; any other key has no configured
    * limits.
    */
   public static final String ROWS_READ ="rowsRead";
   public static final String DATA_RETRIEVED = "dataRetrieved";
   public static final String SAVED_SYMBOL_TABLE_SIZE = "savedSymbolTableSize";
   public static final String SENT_SYMBOL_TABLE_SIZE = "sentSymbolTableSize";
   public static final String NUMBER_OF_TASKS_SENT="numberOfTasksSent";
   /**
    * Checks that the given limit is not exceeded
    * @param limitKey one of the keys specified in this class
    * @param currentValue the value currently under analysis.
    * @throws LimitException if a hard limit has been exceeded.
    * In addition a warning is logged if a soft limit has been exceeded
    */
   public void checkLimit (String limitKey, int currentValue)  throws LimitException;
   
   /**
    * Reports soft limit. See checkLimit for values for limitKey
    * @param limitKey
    * @return soft limit
    */
   public int getSoftLimit (String limitKey);
   
   /**
    * Reports hard limit. See checkLimit for values for limitKey    
    * @param limitKey
    * @return hardlimit
    */
   public int getHardLimit(String limitKey );
}
