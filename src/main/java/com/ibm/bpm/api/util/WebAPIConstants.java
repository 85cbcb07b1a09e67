package com.ibm.bpm.api.util;

/**
 * Constants of the BPM web service API: the process instance statuses it reports and the id of
 * the placeholder instance sent when a process could not be started.
 */
public interface WebAPIConstants {

    /**
     * Literal status strings as the API reports them; callers compare the exact text, so spelling
     * and case are part of the contract.
     */
    public static final String PROCESS_INSTANCE_STATUS_ACTIVE = "Active";
    public static final String PROCESS_INSTANCE_STATUS_COMPLETED = "Completed";
    public static final String PROCESS_INSTANCE_STATUS_FAILED = "Failed";
    public static final String PROCESS_INSTANCE_STATUS_TERMINATED = "Terminated";
    public static final String PROCESS_INSTANCE_STATUS_DID_NOT_START = "DidNotStart";
    public static final String PROCESS_INSTANCE_STATUS_SUSPENDED = "Suspended";

    /**
     * Id of the placeholder process instance reported when no instance was created.
     */
    public static final long FAILED_PROCESS_INSTANCE_ID = -1L;
}
