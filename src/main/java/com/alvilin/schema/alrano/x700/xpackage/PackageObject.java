/*
 * Models one object within a package as an XML bean. It holds a file list plus optional id, name,
 * version id and type values. Callers get instances from Factory, either empty or parsed from one
 * of several sources, and then read or change them through the accessors. The get and set forms
 * work with Strings, while the xget and xset forms work with the schema value objects. Every
 * Factory method passes the type field to the context type loader.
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

public interface PackageObject extends XmlObject {
    /**
     * This static field is the object's SchemaType. It is unrelated to getType, setType and the
     * other type accessors, which handle the object's own type value as a string.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PackageObject.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("packageobject272etype");

    /**
     * The file list has only get, set and addNew forms, unlike the optional values below, which
     * can be tested with isSet and removed with unset.
     */
    ArrayOfPackageFile getFiles();

    void setFiles(ArrayOfPackageFile files);

    ArrayOfPackageFile addNewFiles();

    /**
     * The id and the version id both use UUID for their typed forms, while name and type use
     * XmlString.
     */
    String getId();

    UUID xgetId();

    boolean isSetId();

    void setId(String id);

    void xsetId(UUID id);

    void unsetId();

    String getName();

    XmlString xgetName();

    boolean isSetName();

    void setName(String name);

    void xsetName(XmlString name);

    void unsetName();

    /**
     * The version id follows the same pattern as the id: a String through get and set, a UUID
     * through xget and xset, and optional through isSet and unset.
     */
    String getVersionId();

    UUID xgetVersionId();

    boolean isSetVersionId();

    void setVersionId(String versionId);

    void xsetVersionId(UUID versionId);

    void unsetVersionId();

    String getType();

    XmlString xgetType();

    boolean isSetType();

    /**
     * The parameter named type shadows the static field only inside implementations of this
     * method. Code there that needs the schema type must write PackageObject.type.
     */
    void setType(String type);

    void xsetType(XmlString type);

    void unsetType();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        /**
         * Creates an empty package object of type; null options keeps the defaults.
         */
        public static PackageObject newInstance() {
            return (PackageObject) XmlBeans.getContextTypeLoader().newInstance(PackageObject.type, null);
        }

        public static PackageObject newInstance(XmlOptions options) {
            return (PackageObject) XmlBeans.getContextTypeLoader().newInstance(PackageObject.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static PackageObject parse(String xmlAsString) throws XmlException {
            // Parses the string as a package object and throws XmlException when parsing fails.
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageObject.type, null);
        }

        public static PackageObject parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageObject.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static PackageObject parse(File file) throws XmlException, IOException {
            // The file, URL, stream and reader overloads can also throw IOException when reading
            // fails.
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(file, PackageObject.type, null);
        }

        public static PackageObject parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(file, PackageObject.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static PackageObject parse(URL u) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(u, PackageObject.type, null);
        }

        public static PackageObject parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(u, PackageObject.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static PackageObject parse(InputStream is) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(is, PackageObject.type, null);
        }

        public static PackageObject parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(is, PackageObject.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static PackageObject parse(Reader r) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(r, PackageObject.type, null);
        }

        public static PackageObject parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(r, PackageObject.type, options);
        }

        /**
         * @param sr the XMLStreamReader from which to load an xml document
         */
        public static PackageObject parse(XMLStreamReader sr) throws XmlException {
            // Reads from the StAX reader's current position.
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(sr, PackageObject.type, null);
        }

        public static PackageObject parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(sr, PackageObject.type, options);
        }

        /**
         * @param node the Node from which to load an xml document
         */
        public static PackageObject parse(Node node) throws XmlException {
            // Builds the object from an existing DOM node.
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(node, PackageObject.type, null);
        }

        public static PackageObject parse(Node node, XmlOptions options) throws XmlException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(node, PackageObject.type, options);
        }

        /**
         * Takes the XmlBeans XMLInputStream, which adds XMLStreamException to the declared
         * failures.
         */
        public static PackageObject parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(xis, PackageObject.type, null);
        }

        public static PackageObject parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PackageObject) XmlBeans.getContextTypeLoader().parse(xis, PackageObject.type, options);
        }

        /**
         * Returns a stream that validates events against type as they pass through.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageObject.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageObject.type, options);
        }

        /**
         * The private constructor leaves Factory as a static-only holder.
         */
        private Factory() { // No instance of this class allowed
        }
    }
}
