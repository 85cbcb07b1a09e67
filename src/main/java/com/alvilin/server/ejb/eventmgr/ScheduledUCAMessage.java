package com.alvilin.server.ejb.eventmgr;

import org.jdom.Element;

/**
 * The reason a scheduled (timed) UCA of a process app runs.
 */
public class ScheduledUCAMessage extends IndirectMessageReason
{
    public ScheduledUCAMessage(String processAppShortName)
    {
        super(Type.ScheduledUCAMessage, processAppShortName);
    }

    static ScheduledUCAMessage createFromXML(Element element)
    {
        // The short name is needed to construct the object; readFromXML then fills the remaining
        // fields from the same element.
        ScheduledUCAMessage rc = new ScheduledUCAMessage(getShortName(element));
        rc.readFromXML(element);
        return rc;
    }
}
