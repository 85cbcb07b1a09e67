package com.alvilin.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an AlraNoException thrown while executing a process and decorates its message with the
 * ids of the flow objects it passed through. The decorated message has the form
 * <code>message[FLOW_OBJECT_ID_START]id[FLOW_OBJECT_ID_END]</code>, where the first recorded id
 * is the one closest to the error. {@link #newDecoder(String)} splits such a message again.
 */
public class AlraNoDecoratingException extends AlraNoException {

    private static final long serialVersionUID = 1L;

    public static final String FLOW_OBJECT_ID_START = "<<flowObjectId:";
    public static final String FLOW_OBJECT_ID_END = ">>";

    private final List<String> flowObjectIds = new ArrayList<String>();

    public AlraNoDecoratingException(AlraNoException cause) {
        // A null cause leaves the message null; getMessage then falls back to a class name.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public void addFlowObjectId(String flowObjectId) {
        // Null ids are dropped, so the id used in the decoration is never null.
        if (flowObjectId != null) {
            flowObjectIds.add(flowObjectId);
        }
    }

    public List<String> getFlowObjectIds() {
        // This is the live list, not a copy.
        return flowObjectIds;
    }

    /**
     * Returns the plain message followed by the first flow object id, if any.
     */
    public String getMessage() {
        return getMessage(Integer.MAX_VALUE);
    }

    /**
     * Returns the decorated message where the plain part is cut so that the whole fits in
     * maxChars when possible; the decoration is always kept whole.
     */
    public String getMessage(int maxChars) {
        String message = super.getMessage();
        if (message == null) {
            message = getCause() != null ? getCause().getClass().getName() : getClass().getName();
        }
        if (flowObjectIds.isEmpty()) {
            return message;
        }
        String decoration = FLOW_OBJECT_ID_START + flowObjectIds.get(0) + FLOW_OBJECT_ID_END;
        // For example, id "abc" gives a decoration of 20 characters. With maxChars 30, room is 10,
        // so a 25-character message becomes its first 7 characters plus "...".
        int room = maxChars - decoration.length();
        // When the decoration alone exceeds maxChars, room is negative and the message is kept
        // whole. A room of 3 or less empties the message.
        if (room >= 0 && message.length() > room) {
            message = room > 3 ? message.substring(0, room - 3) + "..." : "";
        }
        return message + decoration;
    }

    public static MessageDecoder newDecoder(String decoratedMessage) {
        return new MessageDecoder(decoratedMessage);
    }

    /**
     * Splits a decorated message into its plain message and its flow object id.
     */
    public static class MessageDecoder {
        private final String message;
        private final String flowObjectId;

        MessageDecoder(String decoratedMessage) {
            String msg = decoratedMessage;
            String id = null;
            if (decoratedMessage != null) {
                // The last marker is used, so a marker inside the plain message stays in the plain
                // part. A null input yields a null message and a null id.
                int start = decoratedMessage.lastIndexOf(FLOW_OBJECT_ID_START);
                // Without a trailing ">>", the whole input is treated as the plain message.
                if (start >= 0 && decoratedMessage.endsWith(FLOW_OBJECT_ID_END)) {
                    id = decoratedMessage.substring(start + FLOW_OBJECT_ID_START.length(),
                        decoratedMessage.length() - FLOW_OBJECT_ID_END.length());
                    msg = decoratedMessage.substring(0, start);
                }
            }
            this.message = msg;
            this.flowObjectId = id;
        }

        public String getMessage() {
            return message;
        }

        public String getFlowObjectId() {
            return flowObjectId;
        }
    }
}
