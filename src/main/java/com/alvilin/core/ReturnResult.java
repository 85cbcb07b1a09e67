package com.alvilin.core;

/**
 * The outcome of a request manager's action: the message (or next page) to show.
 */
public class ReturnResult {

    /**
     * Public and mutable. It is null until the action sets it.
     */
    public String returnMsg;

    public ReturnResult() {
    }
}
