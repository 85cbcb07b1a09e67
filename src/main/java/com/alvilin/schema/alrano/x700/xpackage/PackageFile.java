/*
 * Models one file entry of a package as an XML bean with two optional values, a path and an id.
 * Each value can be read and written as a plain String or as its schema value object, tested for
 * presence and removed. Instances come from Factory, which builds empty ones or parses them from
 * strings, files, URLs, streams, readers, DOM nodes or XML streams, always by passing the type
 * field to the context type loader.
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
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface PackageFile extends XmlObject {
    /**
     * Resolved once, when the interface is initialized, from the type system found through this
     * interface's class loader. Each Factory method passes it so that the loader produces this
     * schema type.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PackageFile.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("packagefile3e11type");

    /**
     * getPath returns the value as a String, while xgetPath returns the XmlString value object.
     * The x forms are the ones that keep the schema type.
     */
    String getPath();

    XmlString xgetPath();

    /**
     * isSetPath tells an absent path apart from an empty one, and unsetPath removes the path
     * entirely.
     */
    boolean isSetPath();

    void setPath(String path);

    void xsetPath(XmlString path);

    void unsetPath();

    /**
     * The id's typed form is UUID, so xsetId takes that value object while setId takes a plain
     * String.
     */
    String getId();

    UUID xgetId();

    /**
     * The id is optional in the same way as the path, with isSetId and unsetId.
     */
    boolean isSetId();

    void setId(String id);

    void xsetId(UUID id);

    void unsetId();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        /**
         * Creates an empty file entry of type; null options keeps the loader's defaults.
         */
        public static PackageFile newInstance() {
            return (PackageFile) XmlBeans.getContextTypeLoader().newInstance(PackageFile.type, null);
        }

        public static PackageFile newInstance(XmlOptions options) {
            return (PackageFile) XmlBeans.getContextTypeLoader().newInstance(PackageFile.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static PackageFile parse(String xmlAsString) throws XmlException {
            // Parses the string as a file entry and throws XmlException when parsing fails.
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageFile.type, null);
        }

        public static PackageFile parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageFile.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static PackageFile parse(File file) throws XmlException, IOException {
            // Reading from a file, URL, stream or reader can also throw IOException.
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(file, PackageFile.type, null);
        }

        public static PackageFile parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(file, PackageFile.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static PackageFile parse(URL u) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(u, PackageFile.type, null);
        }

        public static PackageFile parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(u, PackageFile.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static PackageFile parse(InputStream is) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(is, PackageFile.type, null);
        }

        public static PackageFile parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(is, PackageFile.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static PackageFile parse(Reader r) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(r, PackageFile.type, null);
        }

        public static PackageFile parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(r, PackageFile.type, options);
        }

        /**
         * @param sr the XMLStreamReader from which to load an xml document
         */
        public static PackageFile parse(XMLStreamReader sr) throws XmlException {
            // Continues from the StAX reader's current position.
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(sr, PackageFile.type, null);
        }

        public static PackageFile parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(sr, PackageFile.type, options);
        }

        /**
         * @param node the Node from which to load an xml document
         */
        public static PackageFile parse(Node node) throws XmlException {
            // Builds the entry from an existing DOM node.
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(node, PackageFile.type, null);
        }

        public static PackageFile parse(Node node, XmlOptions options) throws XmlException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(node, PackageFile.type, options);
        }

        /**
         * This overload and its options twin read an XmlBeans XMLInputStream and so can throw
         * XMLStreamException.
         */
        public static PackageFile parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(xis, PackageFile.type, null);
        }

        public static PackageFile parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PackageFile) XmlBeans.getContextTypeLoader().parse(xis, PackageFile.type, options);
        }

        /**
         * Wraps the stream so its events are validated against type as they are read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageFile.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageFile.type, options);
        }

        /**
         * Private, so Factory cannot be instantiated.
         */
        private Factory() { // No instance of this class allowed
        }
    }
}
