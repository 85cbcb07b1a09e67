/*
 * Stand-in for the application server's ConfigService (the host server can't be had). Only the
 * members its callers use.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Reads the server's configuration: typed configuration objects named by ObjectNames.
 */
public interface ConfigService {

    /**
     * The configuration objects under scope (null: everywhere) that match the pattern and the
     * query (null: all).
     */
    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query)
            throws Exception;

    /**
     * One attribute of a configuration object; a reference to another configuration object is
     * given as its ObjectName, a list attribute as a java.util.ArrayList.
     */
    public Object getAttribute(Session session, ObjectName configObject, String attributeName) throws Exception;

    /**
     * Drops the session's workspace.
     */
    public void discard(Session session) throws Exception;
}
