/*
 * Holds a screen-generation outcome, told apart by a numeric state: either continue to a named
 * page or report that the response is already complete.
 */
package com.alvilin.component.common.web;

public class GenerateScreenResult extends TWComponentWebUIResult {
   
    public static final byte CONTINUE_WITH_PAGE = 0; //jsp continuation
    public static final byte RESPONSE_COMPLETED = 1; //finish command processing

    /**
     * Protected, so ProcessScreenResult can compare it against its own additional state value.
     */
    protected int state = CONTINUE_WITH_PAGE;

    public GenerateScreenResult(String page) {
        this(CONTINUE_WITH_PAGE);
        setNextPage(page);
    }

    public GenerateScreenResult(int state) {
        this.state = state;
    }


    public boolean isContinueWithPage() {
        return state == CONTINUE_WITH_PAGE;
    }

    public boolean isResponseCompleted() {
        return state == RESPONSE_COMPLETED;
    }


}
