package com.alvilin.analysis.expressions;

/**
 * The value of a tracked field, named by the field's external unique id.
 */
public class TrackedValueExpressionData implements ExpressionData {
    private static final long serialVersionUID = 1L;

    /**
     * Only the id is kept; its column and table are looked up each time the query is built.
     */
    protected String trackedFieldEuid;

    public TrackedValueExpressionData(String trackedFieldEuid) {
        this.trackedFieldEuid = trackedFieldEuid;
    }

    public String getTrackedFieldEuid() {
        return trackedFieldEuid;
    }
}
