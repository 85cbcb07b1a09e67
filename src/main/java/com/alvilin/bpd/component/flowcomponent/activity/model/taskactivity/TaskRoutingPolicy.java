/*
 * Exposes clone publicly so a routing policy can be copied through this type.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

public interface TaskRoutingPolicy {

    public Object clone() throws CloneNotSupportedException;

}
