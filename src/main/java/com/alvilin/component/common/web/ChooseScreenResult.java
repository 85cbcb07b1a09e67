package com.alvilin.component.common.web;

/**
 * This class encapsulates the result of the Component choosing a web ui screen.
 *
 */
public class ChooseScreenResult extends TWComponentWebUIResult {
    public static final byte REDIRECT = 1;
    public static final byte GENERATE = 2;

    /**
     * Defaults to REDIRECT, so the page-name constructor yields a redirect without setting state.
     */
    private byte state = REDIRECT;

    /**
     * Redirect constructor.
     * @param pageName the name of the page to redirect to
     */
    public ChooseScreenResult(String pageName) {
        super.setNextPage(pageName);
    }

    /**
     * A byte other than REDIRECT or GENERATE makes both isRedirect and isGenerate false.
     */
    public ChooseScreenResult(byte state) {
        this.state = state;
    }

    public boolean isRedirect() {
        return state == REDIRECT;
    }

    public boolean isGenerate() {
        return state == GENERATE;
    }





}
