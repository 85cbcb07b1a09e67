/*
 * Base type for the reasons a UCA gets scheduled, with a round trip through XML. toXMLString
 * builds a reason element carrying the type attribute, lets the subclass add its own attributes
 * through toXML, and serializes it. fromXMLString parses such a string, reads the type attribute
 * and dispatches to the matching subclass's createFromXML. The Type constant names are the
 * attribute values, so renaming a constant stops strings written earlier from being read.
 */
package com.alvilin.server.ejb.eventmgr;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Contains the reason for scheduling an UCA, and any additional information
 * that might be needed to re-schedule the UCA.
 */
public abstract class UCASchedulingReason
{
    /**
     * Each constant has one case in the fromXMLString switch; a new constant needs its own case
     * there, or it reaches the default branch and throws.
     */
    public enum Type
    {
        DirectMessage,
        EventNameMessage,
        UCAIDMessage,
        UCANameMessage,
        ScheduledUCAMessage
    }

    private static final String TAG_TYPE = "type";

    private final Type type;

    UCASchedulingReason(Type type)
    {
        this.type = type;
    }

    public static UCASchedulingReason fromXMLString(String xmlString) throws AlraNoException
    {
        try
        {
            SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
            StringReader in = new StringReader(xmlString);
            Element element = saxBuilder.build(in).getRootElement();

            // A missing or unknown type attribute makes valueOf throw an unchecked exception, not
            // a AlraNoException.
            Type type = Type.valueOf(element.getAttributeValue(TAG_TYPE));
            UCASchedulingReason reason;
            switch (type)
            {
                case UCAIDMessage:
                    reason = UCAIDMessage.createFromXML(element);
                    break;
                case DirectMessage:
                    reason = DirectMessage.createFromXML(element);
                    break;
                case EventNameMessage:
                    reason = EventNameMessage.createFromXML(element);
                    break;
                case UCANameMessage:
                    reason = UCANameMessage.createFromXML(element);
                    break;
                case ScheduledUCAMessage:
                    reason = ScheduledUCAMessage.createFromXML(element);
                    break;
                default:
                    throw new AlraNoException("Unknown type " + type);
            }
            return reason;
        }
        catch (JDOMException | java.io.IOException e)
        {
            // Only XML parse and read failures are wrapped here; exceptions from valueOf or a
            // subclass's createFromXML pass through unchanged.
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Empty hook that each subclass's createFromXML calls after construction.
     */
    protected void readFromXML(Element element)
    {

    }

    /**
     * Empty here; subclasses such as UCAIDMessage call super.toXML and then set their own
     * attributes.
     */
    protected void toXML(Element element)
    {
    }

    /**
     * Final, so every subclass's output has the reason root element and the type attribute that
     * fromXMLString relies on.
     */
    public final String toXMLString()
    {
        Element element = new Element("reason");
        element.setAttribute(TAG_TYPE, type.toString());
        toXML(element);
        return XMLUtilities.getXMLAsString(element, false, false, true);
    }

    public Type getType()
    {
        return type;
    }
}
