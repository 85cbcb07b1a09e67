/*
 * Declares the XMLBeans interface for a branch record with three optional fields, an id, a name
 * and a description, plus a Factory that creates or parses instances. Each field comes as a group
 * of six methods: a plain String getter and setter, x-prefixed variants that work with the
 * schema-typed value, and isSet and unset to test for and remove the field. Instances come from
 * Factory, and the field methods then edit that one instance. The static type handle links the
 * interface to its definition in the shared compiled type system.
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

public interface Branch extends XmlObject {
   /**
    * Binds this interface to its schema type in the compiled type system that every interface in
    * this package names.
    */
   SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(Branch.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("branchc31ftype");

    /**
     * Returns the id as plain text. Use isSetId() to tell an absent id from one that is present.
     */
    String getId();

    /**
     * Returns the id as the schema-typed UUID value from this package instead of a plain String,
     * giving access to the XmlObject operations on that value.
     */
    UUID xgetId();

    /**
     * Tells whether the id is present at all, which a String getter alone cannot show for an
     * absent optional field.
     */
    boolean isSetId();

    /**
     * Writes the id from plain text, creating the field when it is absent.
     */
    void setId(String str);

    /**
     * Sets the id from a schema-typed UUID value rather than from a String.
     */
    void xsetId(UUID uuid);

    /**
     * Removes the id, after which isSetId() returns false.
     */
    void unsetId();

    String getName();

    /**
     * The name and description groups below follow the same get, xget, isSet, set, xset and unset
     * pattern as the id, but their typed form is XmlString.
     */
    XmlString xgetName();

    boolean isSetName();

    void setName(String str);

    void xsetName(XmlString xmlString);

    /**
     * Removes the name entirely, which differs from setting it to an empty string.
     */
    void unsetName();

    String getDescription();

    XmlString xgetDescription();

    boolean isSetDescription();

    void setDescription(String str);

    void xsetDescription(XmlString xmlString);

    /**
     * Removes the description, after which isSetDescription() returns false.
     */
    void unsetDescription();

    public static final class Factory {
        /**
         * Creates a new, empty Branch. The overload with options forwards them instead of null.
         */
        public static Branch newInstance() {
            return (Branch) XmlBeans.getContextTypeLoader().newInstance(Branch.type, null);
        }

        public static Branch newInstance(XmlOptions options) {
            return (Branch) XmlBeans.getContextTypeLoader().newInstance(Branch.type, options);
        }

        /**
         * Each parse overload reads the full input and returns it cast to Branch, and unparsable
         * XML is reported as XmlException. Forms without options pass null for defaults, and the
         * File, URL, InputStream and Reader forms can also throw IOException.
         */
        public static Branch parse(String xmlAsString) throws XmlException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(xmlAsString, Branch.type, null);
        }

        public static Branch parse(String xmlAsString, XmlOptions options) throws XmlException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(xmlAsString, Branch.type, options);
        }

        public static Branch parse(File file) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(file, Branch.type, null);
        }

        public static Branch parse(File file, XmlOptions options) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(file, Branch.type, options);
        }

        public static Branch parse(URL url) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(url, Branch.type, null);
        }

        public static Branch parse(URL url, XmlOptions options) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(url, Branch.type, options);
        }

        public static Branch parse(InputStream inputStream) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(inputStream, Branch.type, null);
        }

        public static Branch parse(InputStream inputStream, XmlOptions options) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(inputStream, Branch.type, options);
        }

        public static Branch parse(Reader reader) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(reader, Branch.type, null);
        }

        public static Branch parse(Reader reader, XmlOptions options) throws XmlException, IOException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(reader, Branch.type, options);
        }

        public static Branch parse(XMLStreamReader xmlStreamReader) throws XmlException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, Branch.type, null);
        }

        public static Branch parse(XMLStreamReader xmlStreamReader, XmlOptions options) throws XmlException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(xmlStreamReader, Branch.type, options);
        }

        public static Branch parse(Node node) throws XmlException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(node, Branch.type, null);
        }

        public static Branch parse(Node node, XmlOptions options) throws XmlException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(node, Branch.type, options);
        }

        public static Branch parse(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(xmlInputStream, Branch.type, null);
        }

        public static Branch parse(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return (Branch) XmlBeans.getContextTypeLoader().parse(xmlInputStream, Branch.type, options);
        }

        /**
         * Wraps an event stream so that what passes through is checked against the Branch schema
         * type while it is read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, Branch.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xmlInputStream, XmlOptions options) throws XmlException, XMLStreamException {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xmlInputStream, Branch.type, options);
        }

        /**
         * Keeps Factory from being instantiated, since it only groups static methods.
         */
        private Factory() {
        }
    }
}
