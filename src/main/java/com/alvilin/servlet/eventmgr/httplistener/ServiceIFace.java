package com.alvilin.servlet.eventmgr.httplistener;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP Event Listener Service Interface.  Custom services must implement this interface.
 */

public interface ServiceIFace {
    /**
     * Invoked by the controller servlet to execute a handshake service.
     * @param request The fully populated HttpServletRequest of the listener call
     * @param properties A HashMap whose keys are the parameter and constant keys
     * from the configuration file, and whose values are the effective values of the
     * parameters and constants from the configuration file
     *
     * @return A String representation of the error, or null, if the service completed
     * successfully.  All exceptions must be caught by the service and returned as
     * an exception message
     */
    public String execute(HttpServletRequest request, HashMap properties);
}
