/*
 * Link record owned by a Report that presents its tracking group reference through the link
 * interface. It reports its target type as POType.TrackingGroup, so callers of that interface get
 * both the reference and the type.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReportTGLinkAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public class ReportTGLink extends ReportTGLinkAutoGen implements AlraNoLibraryLink
{
    public ReportTGLink()
    {
    }
    public ReportTGLink(Report parent)
    {
        super(parent);
    }
    public Reference getLinkRef()
    {
        return getTrackingGroupRef();
    }
    public POType getLinkType()
    {
        return POType.TrackingGroup;
    }
}
