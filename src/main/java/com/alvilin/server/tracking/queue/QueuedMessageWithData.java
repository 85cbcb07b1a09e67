package com.alvilin.server.tracking.queue;

import com.alvilin.api.tracking.LoadResult;

import java.util.Date;
import java.util.List;

/**
 * A queued load together with the data it loads (a tracking definition or tracking data).
 */
public class QueuedMessageWithData extends QueuedMessage {

    private static final long serialVersionUID = 1L;

    /**
     * This field is not set by the constructor, so getData returns null until setData is called.
     * When this object is serialized, the data must be Serializable too.
     */
    private Object data;

    public QueuedMessageWithData(int type, String messageId, String messageProperties, Date loadStartTime,
            List<LoadResult> failures) {
        super(type, messageId, messageProperties, loadStartTime, failures);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
