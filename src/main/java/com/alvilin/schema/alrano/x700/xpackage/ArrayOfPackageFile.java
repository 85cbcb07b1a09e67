/*
 * Declares the typed XMLBeans view of a schema type that holds an ordered run of PackageFile
 * elements, together with a Factory that creates or parses instances of it. The static type handle
 * is looked up once in the compiled schema type system, and every Factory method passes that
 * handle to the context type loader so the returned object is typed as ArrayOfPackageFile. Callers
 * first get an instance from Factory, then read or edit the sequence through the indexed
 * accessors, which all address the same zero-based run of File elements in document order.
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

public interface ArrayOfPackageFile extends XmlObject {
   /**
    * Looked up in a compiled type system through this interface's own class loader, so that type
    * system must be reachable from the same class path. The other interfaces in this package name
    * the same type system and differ only in the handle they resolve.
    */
   SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ArrayOfPackageFile.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("arrayofpackagefile9d8ftype");

    /**
     * The list, the array and every int-indexed method count File elements from zero in document
     * order, so an index read from one of them is valid for the others.
     */
    List<PackageFile> getFileList();

    PackageFile[] getFileArray();

    /**
     * Valid positions run from 0 to sizeOfFileArray() minus one.
     */
    PackageFile getFileArray(int i);

    int sizeOfFileArray();

    /**
     * Replaces the whole sequence with the given elements, so sizeOfFileArray() afterwards equals
     * the array's length.
     */
    void setFileArray(PackageFile[] packageFileArr);

    void setFileArray(int i, PackageFile packageFile);

    /**
     * Creates an empty element at position i and shifts the later ones up. For example, with three
     * files, insertNewFile(1) returns the new element at index 1, the old index-1 file moves to
     * index 2 and the size becomes four.
     */
    PackageFile insertNewFile(int i);

    /**
     * Appends an empty element after the last one and returns it for the caller to fill. With n
     * files present it lands at index n.
     */
    PackageFile addNewFile();

    /**
     * Removes the element at position i, so every later element moves down by one and the size
     * drops by one.
     */
    void removeFile(int i);

    public static final class Factory {
        /**
         * Creates a new, empty instance of this type. The overload with options lets the caller
         * change how that instance is built.
         */
        public static ArrayOfPackageFile newInstance() {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().newInstance(ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile newInstance(XmlOptions options) {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().newInstance(ArrayOfPackageFile.type, options);
        }

        /**
         * Each parse overload reads the whole input and returns it cast to ArrayOfPackageFile, and
         * malformed XML surfaces as XmlException. The one-argument forms pass null options, so
         * library defaults apply.
         */
        public static ArrayOfPackageFile parse(String xmlAsString) throws XmlException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArrayOfPackageFile.type, options);
        }

        /**
         * The File, URL, InputStream and Reader forms can also throw IOException when the source
         * cannot be read.
         */
        public static ArrayOfPackageFile parse(File file) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(file, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(File file, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(file, ArrayOfPackageFile.type, options);
        }

        public static ArrayOfPackageFile parse(URL url) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(url, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(url, ArrayOfPackageFile.type, options);
        }

        public static ArrayOfPackageFile parse(InputStream inputStream) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(inputStream, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(inputStream, ArrayOfPackageFile.type, options);
        }

        public static ArrayOfPackageFile parse(Reader reader) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(reader, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(reader, ArrayOfPackageFile.type, options);
        }

        public static ArrayOfPackageFile parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, ArrayOfPackageFile.type, options);
        }

        public static ArrayOfPackageFile parse(Node node) throws XmlException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(node, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(Node node, XmlOptions options) throws XmlException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(node, ArrayOfPackageFile.type, options);
        }

        public static ArrayOfPackageFile parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(xmlInputStream, ArrayOfPackageFile.type, null);
        }

        public static ArrayOfPackageFile parse(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return (ArrayOfPackageFile) XmlBeans.getContextTypeLoader().parse(xmlInputStream, ArrayOfPackageFile.type, options);
        }

        /**
         * Wraps an event stream so that its contents are checked against this schema type as they
         * are read, instead of building an object first.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, ArrayOfPackageFile.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, ArrayOfPackageFile.type, options);
        }

        /**
         * A private constructor so that Factory serves only as a holder for static methods.
         */
        private Factory() {
        }
    }
}
