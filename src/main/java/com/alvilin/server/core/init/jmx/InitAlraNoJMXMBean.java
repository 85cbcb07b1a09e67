package com.alvilin.server.core.init.jmx;

/**
 * InitAlraNoMBean is a ManagedGroup for AlraNo. Seeing as this
 * ManagedGroup has no attributes, its only function is to start up AlraNo
 * and shut it down.
 */
public interface InitAlraNoJMXMBean {
}
