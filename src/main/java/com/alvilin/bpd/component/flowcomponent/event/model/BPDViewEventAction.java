/*
 * Marks an event action that also carries view bean properties.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.view.BPDViewBeanProperties;

public interface BPDViewEventAction extends BPDEventAction, BPDViewBeanProperties
{
}
