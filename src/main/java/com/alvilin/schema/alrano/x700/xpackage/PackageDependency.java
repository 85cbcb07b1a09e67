/*
 * Declares the XMLBeans interface for a dependency record that links a Project, a Branch and a
 * Snapshot, with an optional rank and an optional id, and a Factory that creates or parses such
 * records. The three linked parts have only get, set and addNew methods, while rank and id also
 * have isSet and unset, so only those two can be tested for presence or removed. A typical build
 * path is Factory.newInstance(), then addNewProject(), addNewBranch() and addNewSnapshot() to
 * create each part in place and fill it. The static type handle ties the interface to the shared
 * compiled type system.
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

public interface PackageDependency extends XmlObject {
   /**
    * Resolved by handle from the same compiled type system the other interfaces in this package
    * use.
    */
   SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PackageDependency.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("packagedependency3c22type");

    /**
     * Returns the linked Project. This interface offers no isSet or unset for Project, Branch or
     * Snapshot, so their presence cannot be tested or removed through it.
     */
    Project getProject();

    /**
     * Sets the Project part from an existing Project object, whereas addNewProject creates one in
     * place.
     */
    void setProject(Project project);

    /**
     * Creates an empty Project under this dependency and returns it so the caller can fill in its
     * fields.
     */
    Project addNewProject();

    Branch getBranch();

    /**
     * Takes a Branch, which has its own Factory and field methods for id, name and description.
     */
    void setBranch(Branch branch);

    /**
     * Creates an empty Branch child and returns it. Its optional fields start unset until the
     * caller sets them.
     */
    Branch addNewBranch();

    Snapshot getSnapshot();

    void setSnapshot(Snapshot snapshot);

    /**
     * Creates an empty Snapshot child in place and returns it for filling.
     */
    Snapshot addNewSnapshot();

    /**
     * Returns the rank as text. Call isSetRank() first to tell an absent rank from one that is
     * present.
     */
    String getRank();

    /**
     * Returns the rank as a schema-typed XmlString rather than a plain String.
     */
    XmlString xgetRank();

    boolean isSetRank();

    /**
     * Writes the rank from text, creating it when it is absent.
     */
    void setRank(String str);

    void xsetRank(XmlString xmlString);

    /**
     * Removes the rank, after which isSetRank() returns false.
     */
    void unsetRank();

    String getId();

    /**
     * Returns the id as the schema-typed UUID value from this package, while getId() returns the
     * same field as plain text.
     */
    UUID xgetId();

    boolean isSetId();

    void setId(String str);

    /**
     * Sets the id from a UUID schema value instead of a String.
     */
    void xsetId(UUID uuid);

    /**
     * Removes the id, after which isSetId() returns false.
     */
    void unsetId();

    public static final class Factory {
        /**
         * Creates a new, empty PackageDependency. The second overload forwards the caller's
         * options instead of null.
         */
        public static PackageDependency newInstance() {
            return (PackageDependency) XmlBeans.getContextTypeLoader().newInstance(PackageDependency.type, null);
        }

        public static PackageDependency newInstance(XmlOptions options) {
            return (PackageDependency) XmlBeans.getContextTypeLoader().newInstance(PackageDependency.type, options);
        }

        /**
         * Each parse overload reads the full source and casts the result to PackageDependency,
         * with XmlException for XML that cannot be parsed. Forms without options use null for
         * defaults, and the File, URL, InputStream and Reader forms can also throw IOException.
         */
        public static PackageDependency parse(String xmlAsString) throws XmlException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageDependency.type, null);
        }

        public static PackageDependency parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(xmlAsString, PackageDependency.type, options);
        }

        public static PackageDependency parse(File file) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(file, PackageDependency.type, null);
        }

        public static PackageDependency parse(File file, XmlOptions options) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(file, PackageDependency.type, options);
        }

        public static PackageDependency parse(URL url) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(url, PackageDependency.type, null);
        }

        public static PackageDependency parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(url, PackageDependency.type, options);
        }

        public static PackageDependency parse(InputStream inputStream) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(inputStream, PackageDependency.type, null);
        }

        public static PackageDependency parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(inputStream, PackageDependency.type, options);
        }

        public static PackageDependency parse(Reader reader) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(reader, PackageDependency.type, null);
        }

        public static PackageDependency parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(reader, PackageDependency.type, options);
        }

        public static PackageDependency parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, PackageDependency.type, null);
        }

        public static PackageDependency parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, PackageDependency.type, options);
        }

        public static PackageDependency parse(Node node) throws XmlException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(node, PackageDependency.type, null);
        }

        public static PackageDependency parse(Node node, XmlOptions options) throws XmlException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(node, PackageDependency.type, options);
        }

        public static PackageDependency parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(xmlInputStream, PackageDependency.type, null);
        }

        public static PackageDependency parse(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return (PackageDependency) XmlBeans.getContextTypeLoader().parse(xmlInputStream, PackageDependency.type, options);
        }

        /**
         * Returns a stream wrapper that checks events against the PackageDependency schema type as
         * they are read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, PackageDependency.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, PackageDependency.type, options);
        }

        /**
         * Private so that Factory is never instantiated and is used only for its static methods.
         */
        private Factory() {
        }
    }
}
