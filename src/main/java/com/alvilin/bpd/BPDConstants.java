/*
 * Shared string and integer constants for the process-diagram layer: connection and component type
 * names, script class names, an instance-id parameter key, and two separate status code families,
 * so the same integer means different things depending on which family a caller reads.
 */
package com.alvilin.bpd;

public interface BPDConstants
{
    String CONNECTION_TYPE_SEQUENCE_FLOW = "SequenceFlow";
    String CONNECTION_TYPE_MESSAGE_FLOW = "MessageFlow";

    /**
     * The qualified reference to the constant declared on the next line is a constant expression,
     * so this resolves to the same string, "Activity".
     */
    String COMPONENT_TYPE_TASK_ACTIVITY = BPDConstants.COMPONENT_TYPE_ACTIVITY ;
    String COMPONENT_TYPE_ACTIVITY = "Activity";
    String COMPONENT_TYPE_EVENT = "Event";
    String COMPONENT_TYPE_GATEWAY = "Gateway";

    String JS_TW_CLASS_NAME = "BPDTW";
    String JS_TW_LOCAL_CLASS_NAME = "BPDTWLocal";
    String JS_TW_SYSTEM_CLASS_NAME = "BPDTWSystem";
    String JS_TW_EPV_NAMESPACE_CLASS_NAME = "BPDTWEpvNamespace";
    String JS_TW_EPV_CLASS_NAME = "BPDTWEpv";
    String JS_TW_EPV_VARIABLE_CLASS_NAME = "BPDTWEpvVariable";
    String JS_TW_SYSTEM_BPD_CLASS_NAME = "BPDTWSystemBPD";
    String JS_TW_MESSAGE_CLASS_NAME = "BPDTWMessage";

    String PARAMETER_BPD_INSTANCE_ID = "BPD_INSTANCE_ID";

    /**
     * Execution status codes run from 1 to 6 and do not overlap each other.
     */
    int EXECUTION_STATUS_ACTIVE = 1;
    int EXECUTION_STATUS_COMPLETED = 2;
    int EXECUTION_STATUS_FAILED = 3;
    int EXECUTION_STATUS_TERMINATED = 4;
    int EXECUTION_STATUS_DID_NOT_START = 5;
    int EXECUTION_STATUS_SUSPENDED = 6;

    /**
     * Notification codes reuse 1 and 2, so they must never be compared with execution codes.
     */
    int NOTIFICATION_STATUS_ACTIVE = 1;
    int NOTIFICATION_STATUS_FAILED = 2;
}
