/*
 * Scheduling reason that names a UCA by a name string, stored in the ucaName attribute of the
 * reason element. createFromXML rebuilds it from that attribute and the short name, then calls
 * readFromXML.
 */
package com.alvilin.server.ejb.eventmgr;

import org.jdom.Element;

public class UCANameMessage extends IndirectMessageReason
{
    private final String ucaName;
    private static final String TAG_UCA_NAME = "ucaName";

    UCANameMessage(String processAppShortName, String ucaName)
    {
        super(Type.UCANameMessage, processAppShortName);
        this.ucaName = getParam(TAG_UCA_NAME, ucaName);
    }

    public String getUcaName()
    {
        return ucaName;
    }

    static UCANameMessage createFromXML(Element element)
    {
        String shortName = getShortName(element);
        String ucaName = element.getAttributeValue(TAG_UCA_NAME);
        UCANameMessage rc = new UCANameMessage(shortName, ucaName);
        rc.readFromXML(element);
        return rc;
    }

    protected void toXML(Element element)
    {
        super.toXML(element);
        element.setAttribute(TAG_UCA_NAME, ucaName);
    }
}
