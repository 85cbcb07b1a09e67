package com.alvilin.server.ejb.eventmgr;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;

import org.jdom.Element;

/**
 * Reads the UCA message an Event Manager JMS message carries. The message text is an
 * &lt;eventmsg&gt; element holding one &lt;reason&gt; element in the form
 * {@link UCASchedulingReason#toXMLString()} writes (type DirectMessage, EventNameMessage,
 * UCAIDMessage or UCANameMessage, with its parameters), and optionally a "queue" attribute naming
 * the queue the UCA is to run on instead of its own:
 * <pre>
 * &lt;eventmsg queue="..."&gt;
 *   &lt;reason type="EventNameMessage" processAppShortName="..." eventName="..."&gt;
 *     &lt;parameter name="..."&gt;(the serialized value, as XML text)&lt;/parameter&gt;
 *   &lt;/reason&gt;
 * &lt;/eventmsg&gt;
 * </pre>
 */
public class JMSUCAMessageConverter
{
    /**
     * Only the first reason child is read; JDOM's getChild ignores any further reason elements.
     */
    private static final String TAG_REASON = "reason";
    private static final String ATTR_QUEUE = "queue";

    /**
     * Holds only static methods and is never instantiated.
     */
    private JMSUCAMessageConverter()
    {
    }

    /**
     * The UCA message of the &lt;eventmsg&gt; element.
     *
     * @throws AlraNoException when the element holds no reason, or one that names no UCA message
     */
    public static MessageReason getReason(Element eventMsg) throws AlraNoException
    {
        Element reasonElement = eventMsg.getChild(TAG_REASON);
        if (reasonElement == null) {
            throw new AlraNoException("Malformed Event Manager message; <" + eventMsg.getName() + "> holds no <" + TAG_REASON + ">.");
        }
        // The reason element is serialized back to text because fromXMLString parses a string, not
        // an element.
        UCASchedulingReason reason = UCASchedulingReason.fromXMLString(XMLUtilities.getXMLAsString(reasonElement));
        if (!(reason instanceof MessageReason)) {
            throw new AlraNoException("Malformed Event Manager message; reason type " + reason.getType() + " is not a UCA message.");
        }
        return (MessageReason) reason;
    }

    /**
     * The queue named by the message, or null when it names none (the UCA's own queue is used).
     */
    public static String getQueueName(Element eventMsg)
    {
        String queueName = eventMsg.getAttributeValue(ATTR_QUEUE);
        // A blank or whitespace-only attribute counts as absent. Example: " q1 " gives "q1" and "
        // " gives null.
        return (queueName == null || queueName.trim().length() == 0) ? null : queueName.trim();
    }
}
