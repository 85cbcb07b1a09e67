/*
 * Management bean that exposes starting, stopping and checking monitoring. Each call is forwarded
 * unchanged to the object passed in as pm, while the display name and parent go to AlraNoBase.
 */
package com.alvilin.server.processmonitor.jmx;

import com.alvilin.jmx.AlraNoBase;

public class ProcessMonitor extends AlraNoBase implements ProcessMonitorMBean {
    private com.alvilin.server.processmonitor.ProcessMonitor pm;

    public ProcessMonitor(com.alvilin.server.processmonitor.ProcessMonitor pm, String displayName) {
        // When no parent is given, null is passed on to setParent.
        this(pm, null, displayName);
    }

    public ProcessMonitor(com.alvilin.server.processmonitor.ProcessMonitor pm, AlraNoBase parent,
                          String displayName) {
        super(displayName);
        setParent(parent);
        this.pm = pm;
    }

    public void startMonitoring() {
        pm.startMonitoring();
    }

    public void stopMonitoring() {
        pm.stopMonitoring();
    }

    public boolean isMonitoring() {
        return pm.isMonitoring();
    }
}
