/*
 * Holds one range of failed transfer records along with the total number of such records. The
 * total is set on its own and is not derived from the list, so it can be larger than the range
 * held here. Records are created empty through addErrorRecord, which appends each one to the list
 * in call order and returns it so the caller can fill it through the setters.
 */
package com.alvilin.server.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A range of the tracking data transfer's error records and the total number of them.
 */
public class DataTransferErrors implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * One transfer that failed.
     */
    public static class Error implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * The claimed flag and timeClaimed are separate fields, and nothing here keeps them in
         * step.
         */
        private String id;
        private Date timeClaimed;
        private boolean claimed;
        private boolean availableForReprocessing;
        private Date timeOfError;
        private String errorMessage;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public Date getTimeClaimed()
        {
            return timeClaimed;
        }

        public void setTimeClaimed(Date timeClaimed)
        {
            this.timeClaimed = timeClaimed;
        }

        public boolean isClaimed()
        {
            return claimed;
        }

        public void setClaimed(boolean claimed)
        {
            this.claimed = claimed;
        }

        public boolean isAvailableForReprocessing()
        {
            return availableForReprocessing;
        }

        public void setAvailableForReprocessing(boolean availableForReprocessing)
        {
            this.availableForReprocessing = availableForReprocessing;
        }

        public Date getTimeOfError()
        {
            return timeOfError;
        }

        public void setTimeOfError(Date timeOfError)
        {
            this.timeOfError = timeOfError;
        }

        public String getErrorMessage()
        {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage)
        {
            this.errorMessage = errorMessage;
        }
    }

    private int totalErrorRecords;
    /**
     * Created once and never replaced. getErrorRecords returns this same list, so changes made
     * through it change the range itself.
     */
    private final List<Error> errorRecords = new ArrayList<Error>();

    public int getTotalErrorRecords()
    {
        return totalErrorRecords;
    }

    public void setTotalErrorRecords(int totalErrorRecords)
    {
        this.totalErrorRecords = totalErrorRecords;
    }

    /**
     * Adds an empty record to the range and returns it to be filled.
     */
    public Error addErrorRecord()
    {
        // The new record has null dates and strings and false flags until its setters are called.
        Error error = new Error();
        errorRecords.add(error);
        return error;
    }

    public List<Error> getErrorRecords()
    {
        return errorRecords;
    }
}
