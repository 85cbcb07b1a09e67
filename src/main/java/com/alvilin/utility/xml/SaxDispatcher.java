/*
 * Builds a JDOM subtree for each element whose qualified name has a registered handler and passes
 * it to that handler at the matching end tag. The caller forwards startElement, endElement and
 * characters from its own SAX handler in parser order. current points at the element now receiving
 * content. While current is null, events are ignored until a registered name starts a capture.
 * Once a capture is running, every nested element and text chunk is absorbed into it.
 */
package com.alvilin.utility.xml;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Turns parts of a SAX event stream into JDOM elements: each element whose qualified name has a
 * registered handler is built, with all its content, and handed to the handler at its end tag.
 * Events are fed in by the caller's own SAX handler.
 */
public class SaxDispatcher
{
    private final Map<String, JdomElementHandler> handlers = new HashMap<String, JdomElementHandler>();
    /**
     * This is the deepest open element of the running capture, or null when no capture is running.
     */
    private Element current;
    /**
     * The handler of the running capture, kept until the capture's root closes.
     */
    private JdomElementHandler currentHandler;

    public void addDomHandler(String qName, JdomElementHandler handler)
    {
        // Keyed by the qualified name including any prefix, so p:x and x are separate keys.
        // Registering the same name again replaces the earlier handler.
        handlers.put(qName, handler);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        if (current == null)
        {
            JdomElementHandler handler = handlers.get(qName);
            if (handler == null)
                return;
            currentHandler = handler;
            // A capture starts only when the dispatcher is idle. A registered name met inside
            // another capture is nested as ordinary content, not dispatched on its own.
            current = newElement(uri, localName, qName, atts);
        }
        else
        {
            Element child = newElement(uri, localName, qName, atts);
            current.addContent(child);
            // Descend, so the following text and elements go into the child.
            current = child;
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (current == null)
            return;
        // Only a capture's root has no parent, since it was never added to anything, so reaching
        // it means the capture is complete. For example, with a registered and input <a><b/></a>,
        // the end of b moves current back to a, and the end of a dispatches a.
        Element parent = current.getParentElement();
        if (parent == null)
        {
            Element done = current;
            JdomElementHandler handler = currentHandler;
            // State is cleared before the handler runs, so the dispatcher is already idle if the
            // handler throws, and the next start tag can begin a new capture.
            current = null;
            currentHandler = null;
            handler.processElement(done);
        }
        else
            current = parent;
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Each call becomes its own text node, because SAX may split one text run across several
        // calls.
        if (current != null)
            current.addContent(new String(ch, start, length));
    }

    private static Element newElement(String uri, String localName, String qName, Attributes atts)
    {
        String prefix = "";
        String name = qName;
        // The test is colon > 0, so a name that begins with ':' keeps the whole qName and no
        // prefix.
        int colon = qName.indexOf(':');
        if (colon > 0)
        {
            prefix = qName.substring(0, colon);
            name = qName.substring(colon + 1);
        }
        // Without a namespace URI the element is unqualified, and any prefix taken from the qName
        // is dropped with it.
        Element e = (uri == null || uri.length() == 0) ? new Element(name) : new Element(name, Namespace.getNamespace(prefix, uri));
        if (atts != null)
        {
            for (int i = 0; i < atts.getLength(); i++)
            {
                String an = atts.getQName(i);
                // Namespace declaration attributes are skipped. Namespaces are set on elements and
                // attributes themselves instead.
                if (an.startsWith("xmlns"))
                    continue;
                int c = an.indexOf(':');
                // A prefixed attribute keeps its namespace only when the parser reports a
                // non-empty URI for it. Otherwise it is stored under its full qualified name.
                if (c > 0 && atts.getURI(i) != null && atts.getURI(i).length() > 0)
                    e.setAttribute(an.substring(c + 1), atts.getValue(i), Namespace.getNamespace(an.substring(0, c), atts.getURI(i)));
                else
                    e.setAttribute(an, atts.getValue(i));
            }
        }
        return e;
    }
}
