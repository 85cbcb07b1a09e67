/*
 * Describes a version-summary XML document whose root element, VersionSummary, carries nine string
 * values: name, guid, id, description, version id, root id, last-modified time and user, and an
 * xml text. The document and the nested element each have a schema type constant and a Factory, so
 * either can be created or parsed alone. To build a document, call newInstance, then
 * addNewVersionSummary, then the setters. To read one, use a Factory parse and then
 * getVersionSummary.
 */
package com.alvilin.schema.versionsummary;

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
 * XML bean of a versionSummary document.
 */
public interface VersionSummaryDocument extends XmlObject {
    /**
     * The document's schema type, resolved once at interface initialization through this
     * interface's class loader. Only the outer Factory uses it.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(VersionSummaryDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("versionsummarydoctype");

    /**
     * Returns null while no root element is present, for example straight after newInstance.
     */
    VersionSummary getVersionSummary();

    void setVersionSummary(VersionSummary versionSummary);

    /**
     * Creates the empty root and returns it. Its values stay unset until their setters run.
     */
    VersionSummary addNewVersionSummary();

    /** The versionSummary element: the summary of one version of a persistent object. */
    interface VersionSummary extends XmlObject {
        /**
         * The root element's own schema type, separate from the document type. This is the one the
         * nested Factory passes to the loader.
         */
        SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(VersionSummary.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("versionsummaryelementtype");

        String getName();

        void setName(String name);

        /**
         * Guid, id, version id and root id are all plain strings here, so this interface checks no
         * format or uniqueness.
         */
        String getGuid();

        void setGuid(String guid);

        String getId();

        void setId(String id);

        String getDescription();

        void setDescription(String description);

        String getVersionId();

        void setVersionId(String versionId);

        String getRootId();

        void setRootId(String rootId);

        /**
         * The time is held as a string, not a date type, so callers must agree on its format and
         * parse it themselves.
         */
        String getLastModified();

        void setLastModified(String lastModified);

        String getLastModifiedBy();

        void setLastModifiedBy(String lastModifiedBy);

        /**
         * Holds XML as text content. When written out, its markup is escaped as character data
         * rather than becoming child elements, so callers must parse it again to use it as XML.
         */
        String getXml();

        void setXml(String xml);

        /** Creates and parses instances through the XmlBeans type loader. */
        final class Factory {
            public static VersionSummary newInstance() {
                return (VersionSummary) XmlBeans.getContextTypeLoader().newInstance(VersionSummary.type, null);
            }

            public static VersionSummary newInstance(XmlOptions options) {
                return (VersionSummary) XmlBeans.getContextTypeLoader().newInstance(VersionSummary.type, options);
            }

            /**
             * Parses the element alone, without the document wrapper. Throws XmlException when the
             * text is not well-formed XML.
             */
            public static VersionSummary parse(String xmlAsString) throws XmlException {
                return (VersionSummary) XmlBeans.getContextTypeLoader().parse(xmlAsString, VersionSummary.type, null);
            }

            public static VersionSummary parse(File file) throws XmlException, IOException {
                return (VersionSummary) XmlBeans.getContextTypeLoader().parse(file, VersionSummary.type, null);
            }

            public static VersionSummary parse(URL url) throws XmlException, IOException {
                return (VersionSummary) XmlBeans.getContextTypeLoader().parse(url, VersionSummary.type, null);
            }

            public static VersionSummary parse(InputStream inputStream) throws XmlException, IOException {
                return (VersionSummary) XmlBeans.getContextTypeLoader().parse(inputStream, VersionSummary.type, null);
            }

            public static VersionSummary parse(Reader reader) throws XmlException, IOException {
                return (VersionSummary) XmlBeans.getContextTypeLoader().parse(reader, VersionSummary.type, null);
            }

            public static VersionSummary parse(Node node) throws XmlException {
                return (VersionSummary) XmlBeans.getContextTypeLoader().parse(node, VersionSummary.type, null);
            }

            private Factory() {
            }
        }
    }

    /** Creates and parses instances through the XmlBeans type loader. */
    final class Factory {
        public static VersionSummaryDocument newInstance() {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().newInstance(VersionSummaryDocument.type, null);
        }

        public static VersionSummaryDocument newInstance(XmlOptions options) {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().newInstance(VersionSummaryDocument.type, options);
        }

        /**
         * Parses a complete document, including its root. Throws XmlException when the text is not
         * well-formed XML.
         */
        public static VersionSummaryDocument parse(String xmlAsString) throws XmlException {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, VersionSummaryDocument.type, null);
        }

        public static VersionSummaryDocument parse(File file) throws XmlException, IOException {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().parse(file, VersionSummaryDocument.type, null);
        }

        public static VersionSummaryDocument parse(URL url) throws XmlException, IOException {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().parse(url, VersionSummaryDocument.type, null);
        }

        public static VersionSummaryDocument parse(InputStream inputStream) throws XmlException, IOException {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().parse(inputStream, VersionSummaryDocument.type, null);
        }

        public static VersionSummaryDocument parse(Reader reader) throws XmlException, IOException {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().parse(reader, VersionSummaryDocument.type, null);
        }

        public static VersionSummaryDocument parse(Node node) throws XmlException {
            return (VersionSummaryDocument) XmlBeans.getContextTypeLoader().parse(node, VersionSummaryDocument.type, null);
        }

        private Factory() {
        }
    }
}
