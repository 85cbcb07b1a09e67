package com.alvilin.server.core;

import com.alvilin.server.eai.engine.BeanSerializationEngine;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.apache.axis.AxisFault;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;

/**
 * Utility class which converts runtime exceptions into an XML representation.
 */
public class ExceptionMapper {
    private static final Category cat = Logger.getLogger(ExceptionMapper.class.getName());

    /**
     * Converts the given throwable into XML string representation
     * 
     * @param ex the throwable to convert to XML
     * @return the XML representation
     */
    public static String toXMLString(Throwable ex) {
        // Any failure, including in toXML's own fallback, drops to a hand-built string so this
        // method always returns text.
        try {
            Element elt = toXML(ex);
            XMLOutputter outputter = new XMLOutputter();
            outputter.setFormat(Format.getRawFormat().setIndent("  "));
            StringWriter sw = new StringWriter();
            outputter.output(elt, sw);
            return sw.toString();
        } catch (Throwable t) {
            // mapping the exception to XML failed; fall back to building the XML string by hand
            if (cat.isDebugEnabled()) {
                cat.error("Error encountered while mapping throwable: " + ex + " to XML.", t);
            }
            StringBuffer sb = new StringBuffer();
            // Message and description are appended unescaped, so characters such as < or & in them
            // can produce malformed XML.
            sb.append("<error type=\"" + ex.getClass().getName() + "\">\n");
            sb.append("\t<message>" + ex.getMessage() + "</message>\n");
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            sb.append("\t<stack-trace>" + sw.toString() + "</stack-trace>\n");
            sb.append("\t<description>" + ex.toString() + "</description>\n");
            sb.append("</error>");
            return sb.toString();
        }
    }

    /**
     * Converts the given throwable to a JDOM representation
     * 
     * @param throwable the throwable to map to a JDOM element
     * @return an JDOM element which represents the throwable
     */
    public static Element toXML(Throwable throwable) {
        try {

            BeanSerializationEngine mapper = new BeanSerializationEngine();
            // bean2Element serializes the throwable's bean properties under an "error" root;
            // manualConvertToXml is the fallback when this throws.
            return mapper.bean2Element(throwable, "error");

        } catch (Throwable t) {

            // mapping the exception as a bean failed
            if (cat.isDebugEnabled()) {
                cat.error("Error encountered while mapping throwable: " + throwable + " to XML.", t);
            }

            // fall back to building the element by hand
            return manualConvertToXml(throwable);
        }
    }

    /**
     * This manually converts a throwable into an 'error' element
     * 
     * @param throwable
     */
    private static Element manualConvertToXml(Throwable throwable) {

        // Hand-built layout: error[type] holding message, details (AxisFault only), stack-trace
        // and description, in that order.
        Element errorElement = new Element("error");
        errorElement.setAttribute("type", throwable.getClass().getName());

        Element message = new Element("message");
        message.setText(throwable.getMessage());
        errorElement.addContent(message);

        // The AxisFault has detail
        // a DOM element added to it plus a stacktrace.
        // We need to convert this to JDOM
        if (throwable instanceof AxisFault) {

            Element detailElement = new Element("details");
            org.w3c.dom.Element detail = null;
            AxisFault fault = (AxisFault)throwable;
            org.w3c.dom.Element[] details = fault.getFaultDetails();
            // A detail that fails to convert yields null and is skipped, so details may be partial
            // or empty.
            for (int i = 0, length = details.length; i < length; i++) {
                detail = details[i];
                Element elt = toJdomElement(detail);
                if (elt != null) {
                    detailElement.addContent(elt);
                }
            }
            errorElement.addContent(detailElement);
        }

        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));

        Element stackTrace = new Element("stack-trace");
        stackTrace.setText(sw.toString());
        errorElement.addContent(stackTrace);

        Element description = new Element("description");
        description.setText(throwable.toString());
        errorElement.addContent(description);

        return errorElement;
    }

    private static Element toJdomElement(org.w3c.dom.Element elt) {
        try {
            // An identity transform copies the DOM element into a new JDOM document, whose root
            // element is returned.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            JDOMResult result = new JDOMResult();
            t.transform(new DOMSource(elt), result);
            return result.getDocument().getRootElement();
        } catch (Exception ex) {
            cat.error("Exception turning w3j DOM element into a JDOM element", ex);
            return null;
        }
    }

    /**
     * Maps the exception to the given xml element.
     * 
     * @param throwable throwable to convert
     * @param elem
     */
    public static void toXML(Throwable throwable, Element elem) {

        // Unlike the single-argument toXML, fallback failures here are not logged.
        try {
            BeanSerializationEngine mapper = new BeanSerializationEngine();
            elem.addContent(mapper.bean2Element(throwable, "error"));
        } catch (Throwable t) {
            Element errorElement = manualConvertToXml(throwable);
            elem.addContent(errorElement);
        }
    }
}
