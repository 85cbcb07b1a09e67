package com.alvilin.component.common.web;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the results a component's web UI returns to the WebWorkflowManager: the page to go
 * to next (null when the result names none) and the request parameters to carry to it. The
 * parameters are never null: a result starts with an empty map that callers may add to.
 */
public class TWComponentWebUIResult {

    private String nextPage = null;

    private Map<String, String> parameters = new HashMap<String, String>();

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public Map<String, String> getParameters() {
        // Returns the stored map itself, not a copy. Callers such as WebWorkflowManager add the
        // component name, task id and next workflow state straight into this result.
        return parameters;
    }

    /**
     * A null map is taken as no parameters.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = (parameters != null) ? parameters : new HashMap<String, String>();
    }

    public String toString() {
        return getClass().getName() + "[nextPage=" + nextPage + ", parameters=" + parameters + "]";
    }
}
