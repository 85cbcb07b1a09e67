/*
 * Marker interface for a task routing rule. It declares no members.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

public interface TaskRoutingPolicyRule
{
}
