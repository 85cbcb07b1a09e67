/*
 * Describes one validation error entry, holding an integer kind plus three strings: a message id,
 * the message text and the name of the property it concerns. Its Factory creates or parses entries
 * against the schema type in the type constant. PoValidationData collects such entries in order.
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
 * XML bean of one stored validation error of a persistent object.
 */
public interface ValidationErr extends XmlObject {
    /**
     * This constant is the SchemaType of the element. It is unrelated to the int returned by
     * getType below, which is the error's own kind value.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ValidationErr.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("validationerrtype");

    /**
     * Returns the numeric kind as an int. What each number stands for is not defined in this
     * interface.
     */
    int getType();

    void setType(int type);

    String getMessageId();

    void setMessageId(String messageId);

    String getMessage();

    void setMessage(String message);

    /**
     * Names the property the error refers to, as a plain string. Nothing here checks that such a
     * property exists.
     */
    String getPropertyName();

    void setPropertyName(String propertyName);

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        public static ValidationErr newInstance() {
            return (ValidationErr) XmlBeans.getContextTypeLoader().newInstance(ValidationErr.type, null);
        }

        public static ValidationErr newInstance(XmlOptions options) {
            return (ValidationErr) XmlBeans.getContextTypeLoader().newInstance(ValidationErr.type, options);
        }

        /**
         * Parses a single entry on its own. Throws XmlException when the text is not well-formed
         * XML.
         */
        public static ValidationErr parse(String xmlAsString) throws XmlException {
            return (ValidationErr) XmlBeans.getContextTypeLoader().parse(xmlAsString, ValidationErr.type, null);
        }

        public static ValidationErr parse(File file) throws XmlException, IOException {
            return (ValidationErr) XmlBeans.getContextTypeLoader().parse(file, ValidationErr.type, null);
        }

        public static ValidationErr parse(URL url) throws XmlException, IOException {
            return (ValidationErr) XmlBeans.getContextTypeLoader().parse(url, ValidationErr.type, null);
        }

        public static ValidationErr parse(InputStream inputStream) throws XmlException, IOException {
            return (ValidationErr) XmlBeans.getContextTypeLoader().parse(inputStream, ValidationErr.type, null);
        }

        public static ValidationErr parse(Reader reader) throws XmlException, IOException {
            return (ValidationErr) XmlBeans.getContextTypeLoader().parse(reader, ValidationErr.type, null);
        }

        public static ValidationErr parse(Node node) throws XmlException {
            return (ValidationErr) XmlBeans.getContextTypeLoader().parse(node, ValidationErr.type, null);
        }

        private Factory() {
        }
    }
}
