/*
 * Base view contract that gives runtime objects diagram access, shared keys for name,
 * documentation and icons, and a public clone that may throw CloneNotSupportedException.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.runtime.BPDObject;

public interface BPDViewObject extends BPDObject,BPDViewBeanProperties
{
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_DOCUMENTATION = "documentation";

    public static final String PROPERTY_ICON_URL = "iconUrl";
    public static final String PROPERTY_DROP_ICON_URL = "dropIconUrl";

    public Object clone() throws CloneNotSupportedException;

}
