package com.alvilin.server.ejb.eventmgr;

import org.jdom.Element;

/**
 * A message addressed through a process app (by its short name) rather than to one UCA: the
 * message routing cache finds the UCAs it reaches.
 */
public abstract class IndirectMessageReason extends MessageReason
{
    /**
     * toXML writes this attribute name and getShortName reads it. Changing it breaks the reading
     * of XML written before the change.
     */
    private static final String TAG_PROCESS_APP_SHORT_NAME = "processAppShortName";

    private final String processAppShortName;

    IndirectMessageReason(Type type, String processAppShortName)
    {
        super(type);
        // A null short name fails at construction, so the final field and its getter are never
        // null. An empty string is accepted.
        this.processAppShortName = getParam(TAG_PROCESS_APP_SHORT_NAME, processAppShortName);
    }

    public String getProcessAppShortName()
    {
        return processAppShortName;
    }

    /**
     * Returns the value of a required field.
     *
     * @throws IllegalArgumentException when it is null
     */
    protected static String getParam(String name, String value)
    {
        if (value == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return value;
    }

    /**
     * The process app short name written by toXML.
     */
    protected static String getShortName(Element element)
    {
        // JDOM returns null when the attribute is absent. No check is made here, so a subclass
        // constructor receiving that null throws IllegalArgumentException.
        return element.getAttributeValue(TAG_PROCESS_APP_SHORT_NAME);
    }

    @Override
    protected void toXML(Element element)
    {
        // The base class writes its attributes first. This class then adds only the short name.
        super.toXML(element);
        element.setAttribute(TAG_PROCESS_APP_SHORT_NAME, processAppShortName);
    }
}
