/*
 * Turns each Xerces annotation into an XSAnnotationData by parsing its text with a JDK DOM parser
 * and reading two things from the resulting element: the namespace declarations on it and the text
 * of its xs:documentation children. The DocumentBuilder is created on first use and cached in the
 * instance, so every annotation parsed through one parser reuses it. A failure on any annotation
 * ends the whole parseAnnotations call with an XSException.
 */
package com.alvilin.core.xml.schema.xs;

import com.alvilin.core.xml.util.NamespaceContextImpl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSObjectList;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the annotations of schema components. Xerces gives each annotation as text that carries
 * the namespace declarations in scope where it stood; that text is parsed into a DOM element.
 */
public class XSAnnotationParser
{
    private static final String DOCUMENTATION = "documentation";

    private DocumentBuilder documentBuilder;

    public XSAnnotationParser()
    {
    }

    private DocumentBuilder getDocumentBuilder() throws XSException
    {
        if (documentBuilder == null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Namespace awareness is needed for getLocalName and getNamespaceURI, which both
                // helpers below rely on; without it those return null and no documentation would
                // be found.
                factory.setNamespaceAware(true);
                factory.setExpandEntityReferences(false);
                documentBuilder = factory.newDocumentBuilder();
            } catch (Exception e) {
                throw new XSException("Cannot create a parser for schema annotations", e);
            }
        }
        return documentBuilder;
    }

    /**
     * @param annotations a list of XSAnnotation, may be null
     * @return the parsed annotations, in order; empty when there are none
     */
    public List<XSAnnotationData> parseAnnotations(XSObjectList annotations) throws XSException
    {
        List<XSAnnotationData> result = new ArrayList<XSAnnotationData>();
        if (annotations == null) {
            return result;
        }
        for (int i = 0; i < annotations.getLength(); i++) {
            XSAnnotation annotation = (XSAnnotation) annotations.item(i);
            // Null entries are skipped and the rest keep their order.
            if (annotation != null) {
                result.add(parseAnnotation(annotation));
            }
        }
        return result;
    }

    public XSAnnotationData parseAnnotation(XSAnnotation annotation) throws XSException
    {
        String text = annotation.getAnnotationString();
        Element element;
        try {
            element = getDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        } catch (Exception e) {
            // Any failure, including a null text, is wrapped, with the annotation text in the
            // message.
            throw new XSException("Invalid schema annotation: " + text, e);
        }
        return new XSAnnotationData(element, getNamespaceContext(element), getDocumentations(element));
    }

    private static NamespaceContextImpl getNamespaceContext(Element element)
    {
        NamespaceContextImpl nsCtx = new NamespaceContextImpl(null);
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
                // xmlns="uri" binds the default prefix and xmlns:p="uri" binds p; other attributes
                // are ignored, and only declarations on this element itself are read.
                String prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getName()) ? XMLConstants.DEFAULT_NS_PREFIX : attr.getLocalName();
                nsCtx.bind(prefix, attr.getValue());
            }
        }
        return nsCtx;
    }

    private static List<String> getDocumentations(Element element)
    {
        List<String> documentations = new ArrayList<String>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct element children in the XML Schema namespace count; getTextContent joins
            // all text beneath them, so markup inside a documentation is flattened.
            if (child.getNodeType() == Node.ELEMENT_NODE && DOCUMENTATION.equals(child.getLocalName())
                && XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(child.getNamespaceURI())) {
                documentations.add(child.getTextContent());
            }
        }
        return documentations;
    }
}
