/*
 * Exposes a runtime assignment as a view object with diagram access, naming its to, from and
 * assignTime properties as keys.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.runtime.BPDAssignment;

public interface BPDViewAssignment extends BPDAssignment,BPDViewBeanProperties
{
    public static final String PROPERTY_TO = "to";
    public static final String PROPERTY_FROM = "from";

    public static final String PROPERTY_ASSIGN_TIME = "assignTime";
}
