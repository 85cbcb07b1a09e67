/*
 * Describes a whole migration-instructions XML document, whose single root element holds an
 * ArrayOfMigrationInstruction. To build one, a caller creates a document with Factory.newInstance,
 * adds the root with addNewMigrationInstructions, then adds instructions to that root. To read
 * one, it parses through a Factory method and walks the returned array. The type constant binds
 * every Factory call to the document's schema type.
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
 * XML bean of a migrationInstructions document (META-INF/migrationInstructions.xml of an installation package).
 */
public interface MigrationInstructionsDocument extends XmlObject {
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(MigrationInstructionsDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("migrationinstructionsdoctype");

    /**
     * Returns null when the root element has not been set, as in a document just made by
     * newInstance.
     */
    ArrayOfMigrationInstruction getMigrationInstructions();

    void setMigrationInstructions(ArrayOfMigrationInstruction migrationInstructions);

    /**
     * Creates an empty root element and returns it, ready for addNewInstruction calls.
     */
    ArrayOfMigrationInstruction addNewMigrationInstructions();

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        public static MigrationInstructionsDocument newInstance() {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().newInstance(MigrationInstructionsDocument.type, null);
        }

        /**
         * The options tune how the instance is created. Passing null, as the no-argument form
         * does, uses the defaults.
         */
        public static MigrationInstructionsDocument newInstance(XmlOptions options) {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().newInstance(MigrationInstructionsDocument.type, options);
        }

        /**
         * Parses a complete document, root element included. Throws XmlException when the text is
         * not well-formed XML.
         */
        public static MigrationInstructionsDocument parse(String xmlAsString) throws XmlException {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, MigrationInstructionsDocument.type, null);
        }

        /**
         * Reads and parses the file's content. IOException covers failures to read the file
         * itself, while XmlException covers bad XML.
         */
        public static MigrationInstructionsDocument parse(File file) throws XmlException, IOException {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().parse(file, MigrationInstructionsDocument.type, null);
        }

        public static MigrationInstructionsDocument parse(URL url) throws XmlException, IOException {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().parse(url, MigrationInstructionsDocument.type, null);
        }

        public static MigrationInstructionsDocument parse(InputStream inputStream) throws XmlException, IOException {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().parse(inputStream, MigrationInstructionsDocument.type, null);
        }

        public static MigrationInstructionsDocument parse(Reader reader) throws XmlException, IOException {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().parse(reader, MigrationInstructionsDocument.type, null);
        }

        public static MigrationInstructionsDocument parse(Node node) throws XmlException {
            return (MigrationInstructionsDocument) XmlBeans.getContextTypeLoader().parse(node, MigrationInstructionsDocument.type, null);
        }

        private Factory() {
        }
    }
}
