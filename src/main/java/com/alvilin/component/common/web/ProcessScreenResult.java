/*
 * Extends a screen-generation result with a third state, continue processing, which carries a data
 * object and a map of extra variables. The page and state constructors leave both of them null.
 */
package com.alvilin.component.common.web;

import java.util.Map;

public class ProcessScreenResult extends GenerateScreenResult {
    /**
     * The value 3 lies outside the parent's 0 and 1, so isContinueWithPage and isResponseCompleted
     * are both false in this state.
     */
    private static final byte CONTINUE_PROCESSING = 3;

    private Object data = null;
    private Map additionalVariables = null;

    public ProcessScreenResult(String page) {
        super(page);
    }

    public ProcessScreenResult(int state) {
        super(state);
    }

    public ProcessScreenResult(Object data, Map additionalVariables) {
        this(CONTINUE_PROCESSING);
        this.data = data;
        this.additionalVariables = additionalVariables;
    }



    public boolean isContinueProcessing() {
        return state == CONTINUE_PROCESSING;
    }

    public Object getData() {
        return data;
    }

    public Map getAdditionalVariables() {
        return additionalVariables;
    }
}
