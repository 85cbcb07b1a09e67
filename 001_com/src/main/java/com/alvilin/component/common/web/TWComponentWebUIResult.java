package com.alvilin.component.common.web;

/**
 * The base of the results a component's web UI returns to the WebWorkflowManager: the page to go
 * to next (null when the result names none).
 */
public class TWComponentWebUIResult {

    private String nextPage = null;

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String toString() {
        return getClass().getName() + "[nextPage=" + nextPage + "]";
    }
}
