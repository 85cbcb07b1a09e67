/*
 * Describes one package as an XML bean. It wraps a schema element that holds an optional target
 * and an optional dependency list, object and file lists, and optional id, build version, build id
 * and build description values. Callers get a view from Factory, either empty through newInstance
 * or read from text, files, URLs, streams, readers, DOM nodes or XML streams through parse. They
 * then read or edit it through the accessors. Each Factory method passes the work to the context
 * type loader together with the type field, so that one resolved schema type decides what every
 * produced object is.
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

public interface PackageDescriptor extends XmlObject {
    /**
     * Resolved once, when the interface is first initialized, by looking up a handle in the type
     * system found through this interface's own class loader. Every Factory call passes it, so the
     * loader builds or checks instances of exactly this schema type.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PackageDescriptor.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("packagedescriptorc77etype");

    /**
     * The target is optional. isSetTarget reports whether it is present, addNewTarget creates and
     * attaches an empty one and returns it for filling, and unsetTarget removes it.
     */
    PackageTarget getTarget();

    boolean isSetTarget();

    void setTarget(PackageTarget target);

    PackageTarget addNewTarget();

    void unsetTarget();

    /**
     * Dependencies follow the same optional pattern as the target, with isSet, addNew and unset
     * forms.
     */
    ArrayOfPackageDependency getDependencies();

    boolean isSetDependencies();

    void setDependencies(ArrayOfPackageDependency dependencies);

    ArrayOfPackageDependency addNewDependencies();

    void unsetDependencies();

    /**
     * Objects has only get, set and addNew forms. No isSet or unset is declared, so callers cannot
     * test for or remove it through this interface.
     */
    ArrayOfPackageObject getObjects();

    void setObjects(ArrayOfPackageObject objects);

    ArrayOfPackageObject addNewObjects();

    /**
     * Files, like objects, has no isSet or unset pair.
     */
    ArrayOfPackageFile getFiles();

    void setFiles(ArrayOfPackageFile files);

    ArrayOfPackageFile addNewFiles();

    /**
     * Each simple value comes in two forms. The plain get and set work with a Java String, while
     * xget and xset work with the schema-typed value object: UUID for the id and XmlString for the
     * build values.
     */
    String getId();

    UUID xgetId();

    boolean isSetId();

    void setId(String id);

    void xsetId(UUID id);

    void unsetId();

    String getBuildVersion();

    XmlString xgetBuildVersion();

    /**
     * The build values are optional. isSet tests whether one is present and unset removes it,
     * which is not the same as setting an empty string.
     */
    boolean isSetBuildVersion();

    void setBuildVersion(String buildVersion);

    void xsetBuildVersion(XmlString buildVersion);

    void unsetBuildVersion();

    String getBuildId();

    XmlString xgetBuildId();

    boolean isSetBuildId();

    void setBuildId(String buildId);

    void xsetBuildId(XmlString buildId);

    void unsetBuildId();

    String getBuildDescription();

    XmlString xgetBuildDescription();

    boolean isSetBuildDescription();

    void setBuildDescription(String buildDescription);

    void xsetBuildDescription(XmlString buildDescription);

    void unsetBuildDescription();

    /**
     * A factory class with static methods for creating instances of this type.
     */
    final class Factory {
        /**
         * Builds an empty instance of type through the context type loader; passing null options
         * means the loader's defaults apply.
         */
        public static PackageDescriptor newInstance() {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().newInstance(PackageDescriptor.type, null);
        }

        public static PackageDescriptor newInstance(XmlOptions options) {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().newInstance(PackageDescriptor.type, options);
        }

        /**
         * @param xmlAsString the string value to parse
         */
        public static PackageDescriptor parse(String xmlAsString) throws XmlException {
            // Parses the whole string as this type, and malformed input surfaces as XmlException.
            // The cast relies on the loader returning an object of type.
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageDescriptor.type, options);
        }

        /**
         * @param file the file from which to load an xml document
         */
        public static PackageDescriptor parse(File file) throws XmlException, IOException {
            // The file, URL, stream and reader overloads add IOException for read failures on top
            // of XmlException for parse failures.
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(file, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(file, PackageDescriptor.type, options);
        }

        /**
         * @param u the URL from which to load an xml document
         */
        public static PackageDescriptor parse(URL u) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(u, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(URL u, XmlOptions options) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(u, PackageDescriptor.type, options);
        }

        /**
         * @param is the InputStream from which to load an xml document
         */
        public static PackageDescriptor parse(InputStream is) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(is, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(InputStream is, XmlOptions options) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(is, PackageDescriptor.type, options);
        }

        /**
         * @param r the Reader from which to load an xml document
         */
        public static PackageDescriptor parse(Reader r) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(r, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(Reader r, XmlOptions options) throws XmlException, IOException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(r, PackageDescriptor.type, options);
        }

        /**
         * @param sr the XMLStreamReader from which to load an xml document
         */
        public static PackageDescriptor parse(XMLStreamReader sr) throws XmlException {
            // Reads from the current position of a StAX reader. As in the other pairs, the
            // overload without options passes null for the defaults.
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(sr, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(XMLStreamReader sr, XmlOptions options) throws XmlException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(sr, PackageDescriptor.type, options);
        }

        /**
         * @param node the Node from which to load an xml document
         */
        public static PackageDescriptor parse(Node node) throws XmlException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(node, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(Node node, XmlOptions options) throws XmlException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(node, PackageDescriptor.type, options);
        }

        /**
         * Takes the XmlBeans XMLInputStream rather than the StAX reader, which is why
         * XMLStreamException appears here.
         */
        public static PackageDescriptor parse(XMLInputStream xis) throws XmlException, XMLStreamException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(xis, PackageDescriptor.type, null);
        }

        public static PackageDescriptor parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return (PackageDescriptor) XmlBeans.getContextTypeLoader().parse(xis, PackageDescriptor.type, options);
        }

        /**
         * Returns a wrapped stream that validates its events against type as they are read,
         * instead of building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageDescriptor.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, PackageDescriptor.type, options);
        }

        /**
         * Private, so Factory only ever serves as a holder of static methods.
         */
        private Factory() { // No instance of this class allowed
        }
    }
}
