package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReportEpvLinkAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Link from a report to an EPV, resolved through its EPV reference.
 */
public class ReportEpvLink extends ReportEpvLinkAutoGen implements AlraNoLibraryLink
{


    public ReportEpvLink() {
    }

    public ReportEpvLink(Report parent) {
        super(parent);
    }

    /**
     * Overridden method from the AlraNoLibraryLink interface.  Returns the
     * reference used to resolve this link.
     */
    public Reference getLinkRef() {
        return getEpvRef();
    }

    /**
     * Overridden method from the AlraNoLibraryLink interface.  Returns the
     * type of the linked object.
     */
    public POType getLinkType() {
        return (POType) POType.Epv;
    }


}
