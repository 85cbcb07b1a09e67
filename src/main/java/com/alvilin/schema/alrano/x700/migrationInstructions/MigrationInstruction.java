/*
 * Describes one migration instruction element with two string values, a snapshot id and an action,
 * read and written through plain getters and setters. The Factory creates empty instances or
 * parses XML from a string, file, URL, stream, reader or DOM node, always against the schema type
 * held in the type constant.
 */
package com.alvilin.schema.alrano.x700.migrationInstructions;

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
 * XML bean of one migration instruction: the snapshot it applies to and the action to take.
 */
public interface MigrationInstruction extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(MigrationInstruction.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("migrationinstructiontype");

    /**
     * Returned as stored. This interface puts no restriction on which snapshot ids or action
     * strings are accepted.
     */
    String getSnapshotId();

    void setSnapshotId(String snapshotId);

    String getAction();

    void setAction(String action);

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        /**
         * Starts an empty instruction whose values stay unset until the setters are called.
         */
        public static MigrationInstruction newInstance() {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().newInstance(MigrationInstruction.type, null);
        }

        public static MigrationInstruction newInstance(XmlOptions options) {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().newInstance(MigrationInstruction.type, options);
        }

        /**
         * Throws XmlException when the text is not well-formed XML.
         */
        public static MigrationInstruction parse(String xmlAsString) throws XmlException {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().parse(xmlAsString, MigrationInstruction.type, null);
        }

        public static MigrationInstruction parse(File file) throws XmlException, IOException {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().parse(file, MigrationInstruction.type, null);
        }

        public static MigrationInstruction parse(URL url) throws XmlException, IOException {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().parse(url, MigrationInstruction.type, null);
        }

        public static MigrationInstruction parse(InputStream inputStream) throws XmlException, IOException {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().parse(inputStream, MigrationInstruction.type, null);
        }

        public static MigrationInstruction parse(Reader reader) throws XmlException, IOException {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().parse(reader, MigrationInstruction.type, null);
        }

        /**
         * Parses from an existing DOM node, so content already loaded by a DOM parser can be read
         * without turning it back into text first.
         */
        public static MigrationInstruction parse(Node node) throws XmlException {
            return (MigrationInstruction) XmlBeans.getContextTypeLoader().parse(node, MigrationInstruction.type, null);
        }

        /**
         * Private, so the Factory is used only through its static methods.
         */
        private Factory() {
        }
    }
}
