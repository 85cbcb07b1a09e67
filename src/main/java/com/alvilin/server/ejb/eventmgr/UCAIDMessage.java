/*
 * Scheduling reason that points at a UCA by its ID, on top of the process-app short name handled
 * by IndirectMessageReason. toXML writes the ID in external string form as the ucaId attribute;
 * createFromXML parses it back, constructs the object, then calls readFromXML.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import org.jdom.Element;

public class UCAIDMessage extends IndirectMessageReason
{
    private final ID<POType.UCA> ucaId;
    private static final String TAG_UCA_ID = "ucaId";

    public UCAIDMessage(String processAppShortName, ID<POType.UCA> ucaId)
    {
        super(Type.UCAIDMessage, processAppShortName);
        // Null is refused here, so getUcaId and toXML never see a null ID.
        if (ucaId == null)
        {
            throw new IllegalArgumentException("ucaId may not be null");
        }
        this.ucaId = ucaId;
    }

    public ID<POType.UCA> getUcaId()
    {
        return ucaId;
    }

    static UCAIDMessage createFromXML(Element element)
    {
        String shortName = getShortName(element);
        ID<POType.UCA> ucaId = POType.UCA.cast(ID.fromExternalString(
                element.getAttributeValue(TAG_UCA_ID)));
        UCAIDMessage rc = new UCAIDMessage(shortName, ucaId);
        rc.readFromXML(element);
        return rc;
    }

    protected void toXML(Element element)
    {
        super.toXML(element);
        element.setAttribute(TAG_UCA_ID, ID.toExternalString(ucaId));
    }
}
