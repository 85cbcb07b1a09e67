package com.alvilin.analysis;

/**
 * Which instances historical analysis looks at: those still running or those that have ended.
 */
public enum HistoricalDataType
{
   /**
    * AnalysisParameters stores the constant name, so renaming a constant makes saved filters that
    * use it unreadable.
    */
   INFLIGHT,
   COMPLETED
}
