package com.alvilin.expimp.upgrade;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Element;
import org.jdom.Parent;

/**
 * XPath and element helpers shared by the export/import upgrade transformations. Queries are
 * evaluated with Jaxen over JDOM; a path that starts with "/" or "//" is evaluated from the
 * document root, any other path from the given element (or the parent of an element). Query failures are reported as
 * AlraNoException, which aborts the upgrade.
 */
public final class TransformationUtils
{
    /**
     * Only static helpers live here, so the constructor is private and the class is never
     * instantiated.
     */
    private TransformationUtils()
    {
    }

    /**
     * @return the nodes the query selects, in document order; an empty list when none match
     */
    @SuppressWarnings("unchecked")
    public static List<Element> selectNodes(Parent context, String xpathExpr) throws AlraNoException
    {
        try
        {
            // A new expression is compiled on every call. A malformed path throws here and is
            // reported the same way as a failure while evaluating.
            JDOMXPath xpath = new JDOMXPath(xpathExpr);
            // Jaxen returns a raw list. A path that selects text or attributes puts non-Element
            // objects in it, and that only fails when a caller reads them as Element.
            return xpath.selectNodes(context);
        }
        catch (Exception ex)
        {
            throw AlraNoException.asAlraNoException(ex);
        }
    }

    /**
     * @return the first element the query selects, or null when nothing matches
     */
    public static Element selectNode(Parent context, String xpathExpr) throws AlraNoException
    {
        try
        {
            JDOMXPath xpath = new JDOMXPath(xpathExpr);
            // The cast throws when the first match is not an element, for example a text() or
            // attribute step. That exception is wrapped like any other.
            return (Element) xpath.selectSingleNode(context);
        }
        catch (Exception ex)
        {
            throw AlraNoException.asAlraNoException(ex);
        }
    }

    /**
     * Detaches every element the query selects from its parent.
     *
     * @return the removed elements, so callers can tell how many were removed
     */
    public static Collection<Element> removeNodes(Element context, String xpathExpr) throws AlraNoException
    {
        List<Element> nodes = selectNodes(context, xpathExpr);
        // Every selected node is detached, so the result always ends up holding the same elements
        // as nodes, in document order.
        List<Element> removed = new ArrayList<Element>(nodes.size());
        for (Element node : nodes)
        {
            // When a match is nested inside an earlier match, it has already left the tree with
            // its ancestor. Here it is detached from that ancestor as well.
            node.detach();
            removed.add(node);
        }
        return removed;
    }

    /**
     * Detaches the element from its parent; a null element is ignored.
     */
    public static void removeElement(Element element)
    {
        if (element != null)
        {
            element.detach();
        }
    }

    /**
     * Appends a new empty child element as the last child of the parent.
     *
     * @return the new child
     */
    public static Element addElement(Element parent, String name)
    {
        // JDOM rejects a name that is not a legal XML element name, and the exception is not
        // wrapped here.
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /**
     * Appends a new child element holding the given text as the last child of the parent.
     *
     * @return the new child
     */
    public static Element addElement(Element parent, String name, String text)
    {
        Element child = addElement(parent, name);
        // A null text leaves the child empty, the same result as the two-argument overload.
        if (text != null)
        {
            child.setText(text);
        }
        return child;
    }

    /**
     * Appends a child element marked isNull="true", the export format's form of a null value.
     *
     * @return the new child
     */
    public static Element addNullElement(Element parent, String name)
    {
        Element child = addElement(parent, name);
        child.setAttribute("isNull", "true");
        return child;
    }

    /**
     * @return true when the text is null or has no characters (whitespace counts as content)
     */
    public static boolean isNullOrEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * @return a new unique id for an object of a BPD, in the form the BPD model generates
     */
    public static String getNextId()
    {
        // Each call takes a new id from the shared factory. Two calls never return the same value,
        // so every generated element needs its own call.
        return BPDBusinessProcessDiagramFactory.getInstance().getNextId().getObjectId();
    }
}
