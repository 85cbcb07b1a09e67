/*
 * Collects the namespace prefix bindings in scope at a DOM element into one NamespaceContextImpl.
 * It reads the xmlns attributes on the element itself, then on each ancestor element up to the
 * document element.
 */
package com.alvilin.core.xml.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML utilities.
 *
 */
public abstract class XMLUtils {

    //
    // Public static methods
    //

    public static NamespaceContextImpl getNamespaceContext( Element element ) {
        NamespaceContextImpl nsCtx = new NamespaceContextImpl(null);
        getNamespaceContext(element, nsCtx);
        Node parentNode = element.getParentNode();
        while (parentNode != null) {
            if (parentNode instanceof Element) {
                Element parent = (Element)parentNode;
                getNamespaceContext(parent, nsCtx);
            }
            // Stops after the document element has been read, so the Document node is never
            // scanned. If the start element is itself the root, its parent is the Document, whose
            // parent is null, which also ends the loop.
            if (parentNode.getParentNode() instanceof Document) {
                parentNode = null;
            }
            else {
                parentNode = parentNode.getParentNode();
            }
        }
        return nsCtx;
    } // getNamespaceContext(Element):NamespaceContextImpl

    //
    // Private static methods
    //

    private static void getNamespaceContext( Element element, NamespaceContextImpl nsCtx ) {
        NamedNodeMap map = element.getAttributes();
        int length = map.getLength();
        for (int i = 0; i < length; i++) {
            Node attr = map.item(i);
            String qname = attr.getNodeName();
            if (qname.startsWith("xmlns")) {
                int colon = qname.lastIndexOf(':');
                // Plain xmlns yields the empty default prefix, and xmlns:a yields a.
                String prefix = colon > 0 ? qname.substring(colon + 1) : "";
                String uri = attr.getNodeValue();
                // Binds only prefixes with no URI yet; because the element is scanned before its
                // ancestors, the nearest declaration wins.
                if (nsCtx.getNamespaceURI( prefix ) == null) {
                    nsCtx.bind( prefix, uri );
                }
            }
        }
    }


} // class XMLUtils
