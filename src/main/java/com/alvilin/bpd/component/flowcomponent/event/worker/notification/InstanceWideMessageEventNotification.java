package com.alvilin.bpd.component.flowcomponent.event.worker.notification;

/**
 * Marker class with no members, used only as a type.
 */
public class InstanceWideMessageEventNotification
{
   // marker class without members
}
