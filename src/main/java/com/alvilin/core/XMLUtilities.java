package com.alvilin.core;

import com.alvilin.utility.XMLBuilderFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * Helpers for reading, writing and searching XML, mostly JDOM.
 * <p>
 * The boolean output options are, in order: indent (pretty print, two spaces), omit the XML
 * declaration, expand empty elements (write &lt;a&gt;&lt;/a&gt; instead of &lt;a/&gt;).
 */
public final class XMLUtilities
{
    private XMLUtilities()
    {
    }

    /**
     * @return the XML of an Element or Document without the declaration and without indenting;
     *         for a W3C DOM node its serialized form; for anything else its toString(); null for null
     */
    public static String getXMLAsString(Object xml)
    {
        // Defaults: no indenting, no declaration, empty elements written collapsed.
        return getXMLAsString(xml, false, true, false);
    }

    public static String getXMLAsString(Object xml, boolean indent, boolean omitDeclaration, boolean expandEmptyElements)
    {
        return getXMLAsString(xml, indent, omitDeclaration, expandEmptyElements, null);
    }

    /**
     * As getXMLAsString(Object, boolean, boolean, boolean), with the given line separator; a List
     * (the content of an element) is written node after node.
     */
    public static String getXMLAsString(Object xml, boolean indent, boolean omitDeclaration, boolean expandEmptyElements,
                                        String lineSeparator)
    {
        if (xml == null)
        {
            return null;
        }
        // W3C DOM nodes are checked before the JDOM types and ignore all the format options and
        // the line separator.
        if (xml instanceof org.w3c.dom.Node)
        {
            return getDomAsString((org.w3c.dom.Node) xml);
        }
        XMLOutputter outputter = new XMLOutputter(createFormat(indent, omitDeclaration, expandEmptyElements, lineSeparator));
        if (xml instanceof List)
        {
            // A List is written as content, each item in turn, with no enclosing element.
            return outputter.outputString((List) xml);
        }
        if (xml instanceof Element)
        {
            return outputter.outputString((Element) xml);
        }
        if (xml instanceof Document)
        {
            return outputter.outputString((Document) xml);
        }
        return xml.toString();
    }

    /**
     * Writes an element with the given options and line separator.
     */
    public static void writeXML(Element element, Writer writer, boolean indent, boolean omitDeclaration,
                                boolean expandEmptyElements, String lineSeparator) throws IOException
    {
        XMLOutputter outputter = new XMLOutputter(createFormat(indent, omitDeclaration, expandEmptyElements, lineSeparator));
        outputter.output(element, writer);
        // Flushed so the output reaches its target before returning; the writer is not closed, the
        // caller still owns it.
        writer.flush();
    }

    private static Format createFormat(boolean indent, boolean omitDeclaration, boolean expandEmptyElements, String lineSeparator)
    {
        // The pretty format trims whitespace-only text and indents; the raw format writes text
        // exactly as held.
        Format format = indent ? Format.getPrettyFormat() : Format.getRawFormat();
        if (indent)
        {
            format.setIndent("  ");
        }
        format.setOmitDeclaration(omitDeclaration);
        format.setExpandEmptyElements(expandEmptyElements);
        // Only names the encoding in the declaration; the text goes to a String or Writer, so the
        // caller chooses the bytes.
        format.setEncoding("UTF-8");
        // A null separator keeps the JDOM default, "\r\n".
        if (lineSeparator != null)
        {
            format.setLineSeparator(lineSeparator);
        }
        return format;
    }

    /**
     * Parses XML text.
     *
     * @throws JDOMException when the text is not well-formed XML
     */
    public static Document stringToDocument(String xml) throws JDOMException
    {
        try
        {
            return XMLBuilderFactory.getSAXBuilder().build(new StringReader(xml));
        }
        catch (IOException e)
        {
            // Read failures are turned into JDOMException so callers handle a single checked type.
            throw new JDOMException("Cannot read XML text", e);
        }
    }

    /**
     * Parses XML text and returns its root element, detached from the document so that it can be
     * added elsewhere.
     *
     * @throws JDOMException when the text is not well-formed XML
     */
    public static Element stringToElement(String xml) throws JDOMException
    {
        Document document = stringToDocument(xml);
        // Without detach, adding the root to another parent fails, because JDOM allows an element
        // only one parent.
        return (Element) document.getRootElement().detach();
    }

    /**
     * @return a new element holding the text; a null text gives an empty element
     */
    public static Element createElementWithText(String name, String text)
    {
        Element element = new Element(name);
        if (text != null)
        {
            element.setText(text);
        }
        return element;
    }

    /**
     * @return the nodes the XPath expression selects from the context (an Element or Document);
     *         an expression that cannot be compiled or evaluated raises AlraNoRuntimeException
     */
    public static List getXPATHElements(Object context, String xpath)
    {
        try
        {
            // The expression is compiled on every call. The result may hold attributes or text
            // nodes as well as elements, depending on the expression.
            return XPath.newInstance(xpath).selectNodes(context);
        }
        catch (JDOMException e)
        {
            throw new AlraNoRuntimeException(e);
        }
    }

    /**
     * @return the child elements of the element, as a typed list
     */
    @SuppressWarnings("unchecked")
    public static List<Element> getChildren(Element element)
    {
        // A copy: changing the returned list leaves the element's children as they are, but the
        // elements themselves are shared.
        return new ArrayList<Element>(element.getChildren());
    }

    /**
     * Parses XML text into a namespace-aware W3C DOM document.
     */
    public static org.w3c.dom.Document stringToDom(String xml) throws AlraNoException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness the parsed nodes carry no namespace URIs or local names.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            // Any failure, including parser set-up, comes out as this one checked exception.
            throw new AlraNoException("Cannot parse XML text", e);
        }
    }

    /**
     * @return the XML of a W3C DOM node, without the declaration
     */
    public static String getDomAsString(org.w3c.dom.Node node)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The default output method is XML, which would otherwise start with a declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        }
        catch (Exception e)
        {
            throw new AlraNoRuntimeException(e);
        }
    }
}
