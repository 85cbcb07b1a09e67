/*
 * Management interface listing the three monitoring operations the bean exposes.
 */
package com.alvilin.server.processmonitor.jmx;

import com.alvilin.jmx.AlraNoBaseMBean;

public interface ProcessMonitorMBean extends AlraNoBaseMBean {
    void startMonitoring();
    void stopMonitoring();
    boolean isMonitoring();
}
