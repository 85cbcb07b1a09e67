/*
 * Runs XPath queries through Jaxen over a JDOM element, which is either given directly or built by
 * serializing a bean with BeanSerializationEngine. Queries use the wizard's element as the context
 * node. Matches can be read as text or edited in place, and getBean turns the edited element back
 * into a bean. determineXPath works the other way, building a path from the root's child down to a
 * given element.
 */
package com.alvilin.server.eai.util;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.eai.engine.BeanSerializationEngine;
import com.alvilin.server.eai.engine.BeanSerializationException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XPathWizard {
    private static final Category cat = Logger.getLogger(XPathWizard.class.getName());
    /**
     * Context node for every query; getBean and toString also read it.
     */
    private Element _element = null;

    /**
     * Creates a Wizard for an object
     * 
     * @param bean - a non-DOM object ready for inspection.
     * @throws com.alvilin.server.eai.engine.BeanSerializationException - if the bean cannot be serialized.
     */
    public XPathWizard(Object bean) throws BeanSerializationException {
        BeanSerializationEngine mapper = new BeanSerializationEngine();
        _element = mapper.bean2Element(bean);
    }

    /**
     * Creates a Wizard for an element
     * 
     * @param element - the element to inspect.
     */
    public XPathWizard(Element element) {
        _element = element;
    }

    /**
     * Walks up through the parents recursively, and a step gets a 1-based position whenever its
     * parent's "type" attribute names an array, List or Map class. The position counts every child
     * of the parent, whatever its name. Example: root > items (type a List class) > its third
     * child item gives "items/item[3]", because the recursion stops at the root's direct child. A
     * "type" naming an unknown class raises ClassNotFoundException.
     */
    public static String determineXPath(Element element) throws ClassNotFoundException {
        Element parent = element.getParentElement();

        String xpath;
        String elementXPath;

        if (parent == null)
            throw new RuntimeException("Attempted to determine an xpath for a root element. Root Elements are context nodes in XPATH.");

        String parentType = parent.getAttributeValue("type");

        if (parentType != null && (Class.forName(parentType).isArray() || List.class.isAssignableFrom(Class.forName(parentType)) || Map.class.isAssignableFrom(Class.forName(parentType)))) {
            List parentsChildren = parent.getChildren();
            // find the index
            int index = 1; // xpath starts at 1
            Iterator iter = parentsChildren.iterator();
            while (iter.hasNext()) {
                Element parentsChild = (Element) iter.next();
                if (element == parentsChild)
                    break;
                index++;
            }

            elementXPath = element.getName() + "[" + index + "]";
        } else {
            elementXPath = element.getName();
        }
        if (parent.getParentElement() == null) {
            xpath = elementXPath;
        } else {
            xpath = determineXPath(parent) + "/" + elementXPath; // recursive to build xpath
        }
        return xpath;
    }

    /**
     * Uses the first match. An element with text returns that text, while an element with empty
     * text, such as one holding only child elements, returns its XML on one line.
     */
    public static String getXPATHTextValue(Element element, String xpath) {
        XPathWizard xpw = new XPathWizard(element);
        Object o = xpw.getElementFromXPath(xpath);
        if (o instanceof Element) {
            if (!"".equals(((Element) o).getText())) {
                return ((Element) o).getText();
            } else {
                return toString((Element) o, false, false);
            }
        } else {
            // Results that are not elements, such as attributes or strings, are returned through
            // toString; no match gives null.
            return o == null ? null : o.toString();
        }
    }

    public static List getXPATHValue(Object bean, String xpath) throws BeanSerializationException {
        XPathWizard xpw = new XPathWizard(bean);
        return xpw.getListFromElement(xpath);
    }

    /**
     * Serializes the bean, sets the text of the first match, then builds the returned object from
     * the edited element.
     */
    public static Object setValueInBean(Object bean, String xpath, String value) throws BeanSerializationException {
        XPathWizard xpw = new XPathWizard(bean);

        xpw.setValueInElement(xpath, value);
        return xpw.getBean();
    }

    public static String toString(Element element, boolean indent, boolean newlines) {
        try {
            XMLOutputter out = new XMLOutputter();
            // An indent of two spaces gives indented, line-broken output, "" gives line breaks
            // without indent, and null keeps raw output with no added whitespace.
            out.setFormat(Format.getRawFormat().setIndent(indent ? "  " : newlines ? "" : null));
            StringWriter writer = new StringWriter();
            out.output(element, writer);
            return writer.toString();
        } catch (IOException ioe) {
            if (cat.isDebugEnabled()) {
                cat.debug("Error outputting current element.", ioe);
            }
        }
        // A printing error returns this message rather than throwing.
        return "An error occurred while printing current element.";
    }

    /**
     * Returns the XML element for this wizard.
     */
    public Element getElement() {
        return _element;
    }

    /**
     * Sets the current element
     */
    protected void setElement(Element newElement) {
        _element = newElement;
    }

    public Object getBean() throws BeanSerializationException {
        BeanSerializationEngine mapper = new BeanSerializationEngine();
        return mapper.element2Bean(_element);
    }

    /**
     * Only the first node of the selection is returned, and it must be an Element or the cast
     * fails. An empty or null selection gives null.
     */
    public Element getElementFromXPath(String xpath) {

        if (cat.isDebugEnabled()) {
            cat.debug("xpath: " + xpath + ", current element: " + toString());
        }

        List list = getListFromElement(xpath);

        // If the list is empty return null
        if (list == null || list.isEmpty()) {
            if (cat.isDebugEnabled()) {
                cat.debug("[XPathWizard] getElementFromXPath(Returning NULL)");
            }
            return null;
        } else {
            return (Element) list.toArray()[0];
        }
    }

    /**
     * The xpath must match; with no match the element is null and setText throws a
     * NullPointerException.
     */
    public void setValueInElement(String xpath, String value) {
        Element element = getElementFromXPath(xpath);
        element.setText(value);
    }

    public String toString() {
        return toString(_element, true, true);
    }

    /**
     * Jaxen syntax errors are rethrown as an unchecked AlraNo runtime exception.
     */
    protected List getListFromElement(String xpath) {
        try {
            // The expression is compiled anew on every call, and relative paths resolve from
            // _element.
            JDOMXPath xPath = new JDOMXPath(xpath);
            return xPath.selectNodes(_element);
        } catch (JaxenException je) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(je);
        }
    }
}
