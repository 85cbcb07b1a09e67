package com.ibm.bpm.ffdc;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * First failure data capture: records an exception together with where it was caught (source id
 * and probe id), the object that caught it and the data the caller passes along, so that the
 * failure can be analysed from the log without reproducing it.
 */
public class FFDCFilter {

    private static final String CLASSNAME = FFDCFilter.class.getName();
    private static final Logger logger = Logger.getLogger("com.ibm.bpm.ffdc");

    private FFDCFilter() {
    }

    public static void processException(Throwable th, String sourceId, String probeId) {
        processException(th, sourceId, probeId, null, null);
    }

    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        processException(th, sourceId, probeId, callerThis, null);
    }

    /**
     * Logs the exception at SEVERE with the source and probe ids, the caller and the extra data.
     * Never throws: a failure while describing the data must not hide the original exception.
     */
    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis, Object[] objectArray) {
        // Checked first, so nothing is built and callerThis and the data are never touched when
        // SEVERE is filtered out.
        if (!logger.isLoggable(Level.SEVERE))
            return;
        StringBuilder message = new StringBuilder();
        // A null throwable is written as "null" rather than failing, so the record is still
        // logged.
        message.append("FFDC exception ").append(th != null ? th.getClass().getName() : null)
               .append(" at ").append(sourceId).append(" probe ").append(probeId);
        // deepToString calls the elements' toString, which may throw; the message then notes that
        // failure and the record is still logged.
        try {
            if (callerThis != null)
                message.append(", caller: ").append(callerThis.getClass().getName());
            if (objectArray != null)
                message.append(", data: ").append(Arrays.deepToString(objectArray));
        } catch (RuntimeException ex) {
            message.append(", data could not be described: ").append(ex);
        }
        LogRecord record = new LogRecord(Level.SEVERE, message.toString());
        // Set explicitly, so the record shows this method instead of a caller inferred from the
        // stack.
        record.setSourceClassName(CLASSNAME);
        record.setSourceMethodName("processException");
        record.setThrown(th);
        record.setLoggerName(logger.getName());
        logger.log(record);
    }
}
