/*
 * Describes an XML element that holds an ordered run of MigrationInstruction children and gives
 * typed access to them. The static type handle ties the interface to its schema type. Every
 * Factory method passes that handle to the context type loader, so new or parsed content comes
 * back as this interface. Elements are read by index or as a list, and changed by replacing,
 * inserting, appending or removing at an index.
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
 * XML bean for a sequence of migration instructions.
 */
public interface ArrayOfMigrationInstruction extends XmlObject {
    /**
     * Resolved once, when the interface is first initialized, from the type system found through
     * this interface's own class loader. Every Factory method depends on it, so that type system
     * must be reachable from the same class loader.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(ArrayOfMigrationInstruction.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("arrayofmigrationinstructiontype");

    /**
     * Unlike the array getter, which returns a new array of the elements present at the time of
     * the call, this list is a live view. Changes made through it alter the XML.
     */
    List<MigrationInstruction> getInstructionList();

    MigrationInstruction[] getInstructionArray();

    MigrationInstruction getInstructionArray(int i);

    int sizeOfInstructionArray();

    void setInstructionArray(MigrationInstruction[] array);

    void setInstructionArray(int i, MigrationInstruction value);

    /**
     * Index i is zero-based. The new empty instruction goes in at i, and the ones from i onward
     * move up one place.
     */
    MigrationInstruction insertNewInstruction(int i);

    MigrationInstruction addNewInstruction();

    void removeInstruction(int i);

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        public static ArrayOfMigrationInstruction newInstance() {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().newInstance(ArrayOfMigrationInstruction.type, null);
        }

        /**
         * The options tune how the instance is created. Passing null, as the no-argument form
         * does, uses the loader's defaults.
         */
        public static ArrayOfMigrationInstruction newInstance(XmlOptions options) {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().newInstance(ArrayOfMigrationInstruction.type, options);
        }

        /**
         * Throws XmlException when the text is not well-formed XML.
         */
        public static ArrayOfMigrationInstruction parse(String xmlAsString) throws XmlException {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().parse(xmlAsString, ArrayOfMigrationInstruction.type, null);
        }

        public static ArrayOfMigrationInstruction parse(File file) throws XmlException, IOException {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().parse(file, ArrayOfMigrationInstruction.type, null);
        }

        public static ArrayOfMigrationInstruction parse(URL url) throws XmlException, IOException {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().parse(url, ArrayOfMigrationInstruction.type, null);
        }

        public static ArrayOfMigrationInstruction parse(InputStream inputStream) throws XmlException, IOException {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().parse(inputStream, ArrayOfMigrationInstruction.type, null);
        }

        public static ArrayOfMigrationInstruction parse(Reader reader) throws XmlException, IOException {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().parse(reader, ArrayOfMigrationInstruction.type, null);
        }

        public static ArrayOfMigrationInstruction parse(Node node) throws XmlException {
            return (ArrayOfMigrationInstruction) XmlBeans.getContextTypeLoader().parse(node, ArrayOfMigrationInstruction.type, null);
        }

        private Factory() {
        }
    }
}
