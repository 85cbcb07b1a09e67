/*
 * Serializable holder of debug details passed with workflow resume calls: which application, its
 * instance ID, and the client IP.
 */
package com.alvilin.server.ejb.workflow;

import java.io.Serializable;

/**
 * Information related to debugging of a workflow service.
 */
public class DebugContext implements Serializable
{
    /**
     * Values for applicationId; the constructor does not check that the given ID is one of them.
     */
    public static final int APPLICATION_TASK_MANAGER = 1;
    public static final int APPLICATION_AE = 2;

    private int applicationId;
    private String applicationInstanceId;
    private String clientIP;

    public DebugContext(int applicationId, String applicationInstanceId, String clientIP)
    {
        this.applicationId = applicationId;
        this.applicationInstanceId = applicationInstanceId;
        this.clientIP = clientIP;
    }

    public int getApplicationId()
    {
        return applicationId;
    }

    public String getClientIP()
    {
        return clientIP;
    }

    public String getApplicationInstanceId()
    {
        return applicationInstanceId;
    }

    public String toString()
    {
        return "DebugContext(applicationId = " + applicationId + ", applicationInstanceId=" + applicationInstanceId + ", clientIP" + clientIP + ")";
    }
}
