/*
 * Repository server record, with a shared static instance named "Repository Server". It decides
 * whether an online server has stopped responding by comparing the age of its last heartbeat with
 * a configured limit in seconds.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ServerAutoGen;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;

import java.io.Serializable;
import java.sql.Timestamp;

public class Server extends ServerAutoGen implements Serializable {

    public static enum Type {DEVELOPMENT, TEST, STAGING, PRODUCTION};

    /**
     * Created when the class loads and named in the static block below; it is a public, non-final,
     * shared field.
     */
    public static Server currentServer = new Server();

    static {
        currentServer.setName("Repository Server");
    }

    // methods
    public Server() {
        super();
    }

    /**
     * A server is AWOL when it is online but its last heartbeat is missing or
     * older than the configured repository time-to-unavailable (in seconds).
     */
    public boolean isAWOL() {
        if (getIsOffline()) {
            return false;
        }
        if (getLastHeartbeat() == null) {
            return true;
        }
        java.sql.Timestamp t = new java.sql.Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis());
        long delta = t.getTime() - getLastHeartbeat().getTime();
        long timeToUnavailable = TWConfiguration.getInstance().getCommon().getRepositoryTimeToUnavailable();
        // The setting is in seconds and is converted to milliseconds. With 30 it becomes 30000, so
        // a heartbeat 45000 ms old is AWOL. Because the test is strictly greater, one exactly
        // 30000 ms old is not.
        timeToUnavailable = timeToUnavailable * 1000L;
        if (delta > timeToUnavailable) {
            return true;
        }
        return false;

    }
}
