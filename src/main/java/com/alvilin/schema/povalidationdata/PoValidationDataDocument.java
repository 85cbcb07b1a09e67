/*
 * Describes a validation-data XML document whose root element, PoValidationData, holds an ordered
 * list of ValidationErr entries. The outer interface and the nested element interface each carry
 * their own schema type constant and their own Factory, so a caller can parse or create either the
 * whole document or the element alone. To build one, call newInstance on the document, then
 * addNewPoValidationData for the root, then addNewValidationErr once per error. Reading goes the
 * other way, through getPoValidationData and then the list or array getters.
 */
package com.alvilin.schema.povalidationdata;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

/**
 * XML bean of a poValidationData document.
 */
public interface PoValidationDataDocument extends XmlObject {
    /**
     * The document's schema type, resolved once at interface initialization through this
     * interface's class loader. It is distinct from the nested element's type, and each Factory
     * uses only its own.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PoValidationDataDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("povalidationdatadoctype");

    /**
     * Returns null while the document has no root element, as right after newInstance.
     */
    PoValidationData getPoValidationData();

    void setPoValidationData(PoValidationData poValidationData);

    /**
     * Creates an empty root element and returns it so that errors can be added to it.
     */
    PoValidationData addNewPoValidationData();

    /** The poValidationData element: the validation errors of one persistent object. */
    interface PoValidationData extends XmlObject {
        /**
         * Resolved the same way as the document type, but names the root element's type. The
         * nested Factory uses this one.
         */
        SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(PoValidationData.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("povalidationdataelementtype");

        /**
         * A live view: adding or removing through this list changes the XML. By contrast,
         * getValidationErrArray returns a separate array as of the call.
         */
        List<ValidationErr> getValidationErrList();

        ValidationErr[] getValidationErrArray();

        ValidationErr getValidationErrArray(int i);

        /**
         * Counts the errors currently held. Zero means the element has no ValidationErr children.
         */
        int sizeOfValidationErrArray();

        void setValidationErrArray(ValidationErr[] array);

        void setValidationErrArray(int i, ValidationErr value);

        /**
         * Inserts an empty error at zero-based index i and returns it for filling in. The errors
         * from i onward move up by one.
         */
        ValidationErr insertNewValidationErr(int i);

        ValidationErr addNewValidationErr();

        void removeValidationErr(int i);

        /** Creates and parses instances through the XmlBeans type loader. */
        final class Factory {
            public static PoValidationData newInstance() {
                return (PoValidationData) XmlBeans.getContextTypeLoader().newInstance(PoValidationData.type, null);
            }

            public static PoValidationData newInstance(XmlOptions options) {
                return (PoValidationData) XmlBeans.getContextTypeLoader().newInstance(PoValidationData.type, options);
            }

            /**
             * Parses content whose root is the element itself, without the document wrapper.
             * Throws XmlException when the text is not well-formed XML.
             */
            public static PoValidationData parse(String xmlAsString) throws XmlException {
                return (PoValidationData) XmlBeans.getContextTypeLoader().parse(xmlAsString, PoValidationData.type, null);
            }

            public static PoValidationData parse(File file) throws XmlException, IOException {
                return (PoValidationData) XmlBeans.getContextTypeLoader().parse(file, PoValidationData.type, null);
            }

            public static PoValidationData parse(URL url) throws XmlException, IOException {
                return (PoValidationData) XmlBeans.getContextTypeLoader().parse(url, PoValidationData.type, null);
            }

            public static PoValidationData parse(InputStream inputStream) throws XmlException, IOException {
                return (PoValidationData) XmlBeans.getContextTypeLoader().parse(inputStream, PoValidationData.type, null);
            }

            public static PoValidationData parse(Reader reader) throws XmlException, IOException {
                return (PoValidationData) XmlBeans.getContextTypeLoader().parse(reader, PoValidationData.type, null);
            }

            public static PoValidationData parse(Node node) throws XmlException {
                return (PoValidationData) XmlBeans.getContextTypeLoader().parse(node, PoValidationData.type, null);
            }

            private Factory() {
            }
        }
    }

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        public static PoValidationDataDocument newInstance() {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().newInstance(PoValidationDataDocument.type, null);
        }

        public static PoValidationDataDocument newInstance(XmlOptions options) {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().newInstance(PoValidationDataDocument.type, options);
        }

        /**
         * Parses a whole document, root element included. Use this rather than the nested Factory
         * when the input is a complete document.
         */
        public static PoValidationDataDocument parse(String xmlAsString) throws XmlException {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, PoValidationDataDocument.type, null);
        }

        public static PoValidationDataDocument parse(File file) throws XmlException, IOException {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().parse(file, PoValidationDataDocument.type, null);
        }

        public static PoValidationDataDocument parse(URL url) throws XmlException, IOException {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().parse(url, PoValidationDataDocument.type, null);
        }

        public static PoValidationDataDocument parse(InputStream inputStream) throws XmlException, IOException {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().parse(inputStream, PoValidationDataDocument.type, null);
        }

        public static PoValidationDataDocument parse(Reader reader) throws XmlException, IOException {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().parse(reader, PoValidationDataDocument.type, null);
        }

        public static PoValidationDataDocument parse(Node node) throws XmlException {
            return (PoValidationDataDocument) XmlBeans.getContextTypeLoader().parse(node, PoValidationDataDocument.type, null);
        }

        private Factory() {
        }
    }
}
