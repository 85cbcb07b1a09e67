/*
 * A checked exception for the BPMN diagram model whose message text is chosen by a key, not passed
 * in as a string. Each instance stores one of the key constants below, and may also hold a cause
 * and one string argument. getMessage looks the key up in the BpmnExceptions resource bundle,
 * which is loaded once when the class initialises, and fills the argument into the pattern it
 * finds. If the bundle could not be loaded, or the stored text is blank, the key itself is
 * returned as the message, so callers can still match on getMessageKey.
 */
package com.alvilin.bpd.model.bpmn;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BpmnException extends Exception {

    private static final Logger logger = Logger.getLogger(BpmnException.class);

    /**
     * Stays null if loading in the static block failed; getMessage checks this before every lookup
     * and falls back to the raw key.
     */
    private static ResourceBundle messagesResourceBundle;

    static {
        // Loaded once, at class initialisation, for the default locale; any failure is logged and
        // swallowed so the class still loads, leaving the bundle null.
        try {
            messagesResourceBundle = ResourceBundle.getBundle("BpmnExceptions");
        }
        catch (Exception e) {
            logger.error("Error loading BpmnExceptions resource bundle", e);
        }
    }

    // Message keys; each value is looked up in the BpmnExceptions resource bundle.
    public static final String DIAGRAM_CONTAINS_POOL = "DIAGRAM_CONTAINS_POOL";
    public static final String DIAGRAM_CONTAINS_NOTE = "DIAGRAM_CONTAINS_NOTE";
    public static final String DIAGRAM_CONTAINS_TRANSACTION = "DIAGRAM_CONTAINS_TRANSACTION";
    public static final String DIAGRAM_CONTAINS_FLOW = "DIAGRAM_CONTAINS_FLOW";
    public static final String CONTAINER_CONTAINS_LANE = "CONTAINER_CONTAINS_LANE";
    public static final String CONTAINER_CONTAINS_MILESTONE = "CONTAINER_CONTAINS_MILESTONE";
    public static final String LANE_NOT_FOUND = "LANE_NOT_FOUND";
    public static final String FLOW_CONNECTED = "FLOW_CONNECTED";
    public static final String PORT_CONNECTED = "PORT_CONNECTED";
    public static final String SOURCE_AND_TARGET_IN_DIFFERENT_POOLS = "SOURCE_AND_TARGET_IN_DIFFERENT_POOLS";
    public static final String SOURCE_AND_TARGET_NOT_IN_DIAGRAM = "SOURCE_AND_TARGET_NOT_IN_DIAGRAM";
    public static final String SOURCE_NOT_GATEWAY = "SOURCE_NOT_GATEWAY";
    public static final String TARGET_NULL = "TARGET_NULL";
    public static final String TARGET_START_EVENT = "TARGET_START_EVENT";
    public static final String SOURCE_NULL = "SOURCE_NULL";
    public static final String SOURCE_END_EVENT = "SOURCE_END_EVENT";
    public static final String DIAGRAM_NULL = "DIAGRAM_NULL";
    public static final String TARGET_IN_NO_CONTAINER = "TARGET_IN_NO_CONTAINER";
    public static final String SOURCE_IN_NO_CONTAINER = "SOURCE_IN_NO_CONTAINER";
    public static final String TARGET_IN_NO_LANE = "TARGET_IN_NO_LANE";
    public static final String SOURCE_IN_NO_LANE = "SOURCE_IN_NO_LANE";
    public static final String LANE_CONTAINS_FLOW_OBJECT = "LANE_CONTAINS_FLOW_OBJECT";
    public static final String FLOW_OBJECT_ALREADY_ATTACHED = "FLOW_OBJECT_ALREADY_ATTACHED";
    public static final String NO_PARENT_POOL = "NO_PARENT_POOL";
    public static final String POOL_CONTAINS_FLOW = "POOL_CONTAINS_FLOW";
    public static final String NOT_OUTPUT_PORT = "NOT_OUTPUT_PORT";
    public static final String NOT_INPUT_PORT = "NOT_INPUT_PORT";
    public static final String NO_OUTPUT_PORT_CONNECTED = "NO_OUTPUT_PORT_CONNECTED";
    public static final String UNKNOWN_PORT_TYPE = "UNKNOWN_PORT_TYPE";
    public static final String NULL_ARGUMENT = "NULL_ARGUMENT";
    public static final String ATTEMPT_TO_REMOVE_LAST_LANE = "ATTEMPT_TO_REMOVE_LAST_LANE";
    public static final String LANE_CONTAINS_OTHER_LANES = "LANE_CONTAINS_OTHER_LANES";
    public static final String POOL_NOT_FOUND = "POOL_NOT_FOUND";
    public static final String SIZE_ELEMENT_NOT_FOUND = "SIZE_ELEMENT_NOT_FOUND";
    public static final String POINT_ELEMENT_NOT_FOUND = "POINT_ELEMENT_NOT_FOUND";
    public static final String MATCHING_PORT_NOT_FOUND = "MATCHING_PORT_NOT_FOUND";
    public static final String MATCHING_FLOW_NOT_FOUND = "MATCHING_FLOW_NOT_FOUND";
    public static final String MATCHING_FLOW_OBJECT_NOT_FOUND = "MATCHING_FLOW_OBJECT_NOT_FOUND";
    public static final String BPMN_OBJECT_ID_NOT_FOUND = "BPMN_OBJECT_ID_NOT_FOUND";
    public static final String WRAPPED_EXCEPTION = "WRAPPED_EXCEPTION";
    public static final String VALIDATION_FAILURE = "VALIDATION_FAILURE";
    public static final String NO_ACTION_TYPE_ELEMENT = "NO_ACTION_TYPE_ELEMENT";
    public static final String UNKNOWN_ACTION_TYPE = "UNKNOWN_ACTION_TYPE";
    public static final String COPY_ERROR = "COPY_ERROR";
    public static final String COPY_LANE_MISMATCH = "COPY_LANE_MISMATCH";
    public static final String CANNOT_SET_DEFAULT_POOL_TO_POOL_NOT_IN_DIAGRAM = "CANNOT_SET_DEFAULT_POOL_TO_POOL_NOT_IN_DIAGRAM";
    public static final String CANNOT_SET_CURRENT_SIMULATION_SCENARIO_TO_SIMULATION_SCENARO_NOT_IN_DIAGRAM =
            "CANNOT_SET_CURRENT_SIMULATION_SCENARIO_TO_SIMULATION_SCENARIO_NOT_IN_DIAGRAM";
    public static final String CANNOT_CALL_BPD_THAT_HAS_NOT_BEEN_SAVED = "CANNOT_CALL_BPD_THAT_HAS_NOT_BEEN_SAVED";
    public static final String TRACKED_FIELD_ALREADY_EXISTS = "TRACKED_FIELD_ALREADY_EXISTS";
    public static final String SEARCHABLE_FIELD_ALREADY_EXISTS = "SEARCHABLE_FIELD_ALREADY_EXISTS";
    public static final String EPV_REFERENCE_ALREADY_EXISTS = "EPV_REFERENCE_ALREADY_EXISTS";
    public static final String PORT_SEQUENCE_OUT_OF_RANGE = "PORT_SEQUENCE_OUT_OF_RANGE";
    public static final String PORT_NOT_FOUND = "PORT_NOT_FOUND";

    /*
     * this is the 'key' for the messageFormat to be looked up for this instance of a BpmnException.
     */
    private String messageKey;

    /**
     * The only value substituted as {0} into the looked-up pattern; it stays null for every
     * constructor except the key-and-argument one.
     */
    private String arg1;

    /**
     * Key only, with no cause and no argument, so getMessage returns the bundle text unformatted.
     */
    public BpmnException(String theMessageKey) {
        super();
        messageKey = theMessageKey;
    }

    /**
     * Wraps another exception under WRAPPED_EXCEPTION, so the message comes from that key while
     * the original stays reachable through getCause or getWrappedException.
     */
    public BpmnException(Exception wrappedException) {
        super(wrappedException);
        messageKey = WRAPPED_EXCEPTION;
    }

    /**
     * Same as the wrapping constructor, but the caller chooses the key.
     */
    public BpmnException(String theMessageKey, Exception wrappedException) {
        super(wrappedException);
        messageKey = theMessageKey;
    }

    /**
     * Key plus one value for the {0} placeholder: a pattern "Lane {0} not found" with arg1 "Sales"
     * yields "Lane Sales not found".
     */
    public BpmnException(String theMessageKey, String arg1) {
        super();
        this.arg1 = arg1;
        messageKey = theMessageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void printStackTrace() {
        super.printStackTrace();
    }

    /**
     * Resolves the key on every call rather than storing text at construction, so the message
     * always comes from the bundle loaded when the class initialised.
     */
    public String getMessage() {
        if (messagesResourceBundle != null) {
            // ResourceBundle.getString throws MissingResourceException for a key absent from the
            // bundle, so the fallback below is reached only when the stored text is empty or
            // whitespace.
            String message = messagesResourceBundle.getString(messageKey);
            if (logger.isDebugEnabled())
                logger.debug("Raw message for key '" + messageKey + "': " + message);
            if ((message != null) && (message.trim().length() > 0)) {
                // Formatting runs only when an argument was supplied, so only then does
                // MessageFormat interpret quotes and braces in the pattern; without an argument
                // the text is returned verbatim.
                if (arg1 != null) {
                    MessageFormat messageFormat = new MessageFormat(message);
                    return messageFormat.format(new Object[]{arg1});
                }
                return message;
            }
            else {
                // Blank text is treated as missing: the key is logged as a warning and returned in
                // place of a message.
                logger.warn("No message found for key " + messageKey + ".");
                return getMessageKey();
            }
        }
        else return getMessageKey();
    }

    /**
     * Returns the cause passed to a constructor, or null for the two constructors that take none.
     */
    public Throwable getWrappedException() {
        return getCause();
    }

}
