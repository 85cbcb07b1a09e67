/*
 * Declares the XMLBeans interface for a schema type made of a repeated PackageObject element, and
 * a nested Factory that builds or parses instances already typed as that schema type. One static
 * handle, resolved from the shared compiled type system, ties the Java type to its schema
 * definition, and every Factory call hands that handle to the context type loader. After obtaining
 * an instance, callers work with the Object elements through the list view, the array view or the
 * int-indexed insert, set and remove methods. All of these use the same zero-based positions.
 */
package com.alvilin.schema.alrano.x700.xpackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface ArrayOfPackageObject extends XmlObject {
   /**
    * Resolved from the same compiled type system named by the sibling interfaces in this package.
    * Only the handle string differs, and it selects which schema type this interface is bound to.
    */
   SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ArrayOfPackageObject.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("arrayofpackageobject9f2ctype");

    /**
     * Positions in this list line up with the int arguments of getObjectArray, setObjectArray,
     * insertNewObject and removeObject, so a position taken from one works with the others.
     */
    List<PackageObject> getObjectList();

    PackageObject[] getObjectArray();

    /**
     * Expects a position from 0 up to sizeOfObjectArray() minus one.
     */
    PackageObject getObjectArray(int i);

    int sizeOfObjectArray();

    /**
     * Overwrites the whole sequence, so afterwards the element count equals the length of the
     * array passed in.
     */
    void setObjectArray(PackageObject[] packageObjectArr);

    /**
     * Replaces the single element at position i and leaves the count unchanged.
     */
    void setObjectArray(int i, PackageObject packageObject);

    /**
     * Inserts a fresh, empty element before the one now at position i. For example, with elements
     * A, B, C, insertNewObject(2) gives A, B, new, C and returns the new element.
     */
    PackageObject insertNewObject(int i);

    /**
     * Adds an empty element at the end and returns it. If n elements were present, it can
     * afterwards be read back with getObjectArray(n).
     */
    PackageObject addNewObject();

    /**
     * Deletes the element at position i, shifting the later elements down. With A, B, C,
     * removeObject(0) leaves B at index 0 and C at index 1.
     */
    void removeObject(int i);

    public static final class Factory {
        /**
         * Returns a new, empty ArrayOfPackageObject. The second overload forwards the caller's
         * options instead of null.
         */
        public static ArrayOfPackageObject newInstance() {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().newInstance(ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject newInstance(XmlOptions options) {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().newInstance(ArrayOfPackageObject.type, options);
        }

        /**
         * Every parse overload consumes the full source and casts the result to
         * ArrayOfPackageObject, and XmlException reports XML that cannot be parsed. The overloads
         * without options pass null so that defaults are used.
         */
        public static ArrayOfPackageObject parse(String xmlAsString) throws XmlException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArrayOfPackageObject.type, options);
        }

        /**
         * The File, URL, InputStream and Reader variants may also fail with IOException when
         * reading the source.
         */
        public static ArrayOfPackageObject parse(File file) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(file, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(File file, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(file, ArrayOfPackageObject.type, options);
        }

        public static ArrayOfPackageObject parse(URL url) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(url, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(url, ArrayOfPackageObject.type, options);
        }

        public static ArrayOfPackageObject parse(InputStream inputStream) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(inputStream, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(inputStream, ArrayOfPackageObject.type, options);
        }

        public static ArrayOfPackageObject parse(Reader reader) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(reader, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(reader, ArrayOfPackageObject.type, options);
        }

        public static ArrayOfPackageObject parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, ArrayOfPackageObject.type, options);
        }

        public static ArrayOfPackageObject parse(Node node) throws XmlException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(node, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(Node node, XmlOptions options) throws XmlException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(node, ArrayOfPackageObject.type, options);
        }

        public static ArrayOfPackageObject parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(xmlInputStream, ArrayOfPackageObject.type, null);
        }

        public static ArrayOfPackageObject parse(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return (ArrayOfPackageObject) XmlBeans.getContextTypeLoader().parse(xmlInputStream, ArrayOfPackageObject.type, options);
        }

        /**
         * Returns a stream that checks events against this schema type as the caller pulls them,
         * rather than parsing into an object.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, ArrayOfPackageObject.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, ArrayOfPackageObject.type, options);
        }

        /**
         * Private so that Factory is used only through its static methods.
         */
        private Factory() {
        }
    }
}
