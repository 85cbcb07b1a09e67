/*
 * Wraps a package descriptor as the single root of an XML document and is the entry point for
 * reading and writing whole package documents. A caller either parses a document through Factory
 * and reaches the descriptor with getPackage, or starts from Factory.newInstance and calls
 * addNewPackage to create the root before filling it in. Every Factory method passes the type
 * field to the context type loader, and that field comes from the same type system name that
 * PackageDescriptor uses.
 */
package com.alvilin.schema.alrano.x700.xpackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface PackageDocument extends XmlObject {
    /**
     * Resolved once at interface initialization from the same type system name as the other
     * package types, but under its own handle, so this document type and the descriptor type are
     * distinct.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PackageDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("package4a9ddoctype");

    /**
     * Starting from newInstance, use addNewPackage to create the descriptor in place and get it
     * back for editing. setPackage instead takes a descriptor that was built elsewhere.
     */
    PackageDescriptor getPackage();

    void setPackage(PackageDescriptor packageDescriptor);

    PackageDescriptor addNewPackage();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        /**
         * Creates an empty document of type; null options means the loader's defaults.
         */
        public static PackageDocument newInstance() {
            return (PackageDocument) XmlBeans.getContextTypeLoader().newInstance(PackageDocument.type, null);
        }

        public static PackageDocument newInstance(XmlOptions options) {
            return (PackageDocument) XmlBeans.getContextTypeLoader().newInstance(PackageDocument.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static PackageDocument parse(String xmlAsString) throws XmlException {
            // Parses a complete XML text as this document type and throws XmlException when
            // parsing fails.
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageDocument.type, null);
        }

        public static PackageDocument parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageDocument.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static PackageDocument parse(File file) throws XmlException, IOException {
            // The file, URL, stream and reader overloads can also throw IOException when the
            // source cannot be read.
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(file, PackageDocument.type, null);
        }

        public static PackageDocument parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(file, PackageDocument.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static PackageDocument parse(URL u) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(u, PackageDocument.type, null);
        }

        public static PackageDocument parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(u, PackageDocument.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static PackageDocument parse(InputStream is) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(is, PackageDocument.type, null);
        }

        public static PackageDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(is, PackageDocument.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static PackageDocument parse(Reader r) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(r, PackageDocument.type, null);
        }

        public static PackageDocument parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(r, PackageDocument.type, options);
        }

        /**
         * @param sr the XMLStreamReader from which to load an xml document
         */
        public static PackageDocument parse(XMLStreamReader sr) throws XmlException {
            // Starts reading at the StAX reader's current position.
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(sr, PackageDocument.type, null);
        }

        public static PackageDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(sr, PackageDocument.type, options);
        }

        /**
         * @param node the Node from which to load an xml document
         */
        public static PackageDocument parse(Node node) throws XmlException {
            // Builds the document from an existing DOM node rather than from text.
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(node, PackageDocument.type, null);
        }

        public static PackageDocument parse(Node node, XmlOptions options) throws XmlException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(node, PackageDocument.type, options);
        }

        /**
         * The XmlBeans XMLInputStream variants declare XMLStreamException as well as XmlException.
         */
        public static PackageDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(xis, PackageDocument.type, null);
        }

        public static PackageDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PackageDocument) XmlBeans.getContextTypeLoader().parse(xis, PackageDocument.type, options);
        }

        /**
         * Wraps the stream in one that validates against the document type while it is read; no
         * document object is produced.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageDocument.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageDocument.type, options);
        }

        /**
         * The private constructor keeps Factory a static-only holder.
         */
        private Factory() { // No instance of this class allowed
        }
    }
}
