/*
 * Declares the typed XML view of a document whose root element, snapshot-change-data, holds three
 * repeatable sequences: added, changed and deleted items. Each of the two interfaces carries a
 * static SchemaType that is resolved once, by handle, from the XMLBeans type system reached
 * through the interface's own class loader. The nested Factory classes pass that type to the
 * context type loader, so created or parsed objects come back as instances of the matching type. A
 * caller either parses existing XML through Factory.parse, or starts from newInstance, calls
 * addNewSnapshotChangeData and then fills the item sequences through the indexed accessors.
 */
package com.alvilin.schema.snapshotchangedata;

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

public interface SnapshotChangeDataDocument extends XmlObject
{
    /**
     * Looked up once, when the interface is initialised. Every document Factory method below
     * passes this value, so its results are typed as this document.
     */
    public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(SnapshotChangeDataDocument.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s1D53DA21258383A05B5D8B598C70BF1E").resolveHandle("snapshotchangedatae4aedoctype");

    /**
     * The implementation returns null when the document has no root element yet, for example
     * straight after Factory.newInstance().
     */
    public SnapshotChangeData getSnapshotChangeData();

    /**
     * The implementation reuses the existing root element if there is one and creates it
     * otherwise, then gives it the argument's content.
     */
    void setSnapshotChangeData(SnapshotChangeData snapshotchangedata);

    /**
     * The implementation always appends and does not check for an existing root, so calling this
     * twice leaves two root elements.
     */
    SnapshotChangeData addNewSnapshotChangeData();

    public interface SnapshotChangeData extends XmlObject
    {
        /**
         * Uses the same type-system lookup as the document type, with a different handle, to reach
         * the element's own complex type.
         */
        public static final SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader(SnapshotChangeData.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s1D53DA21258383A05B5D8B598C70BF1E").resolveHandle("snapshotchangedatad934elemtype");

        /**
         * The list holds no copy: each get, set, add, remove and size call is forwarded to the
         * indexed accessors below.
         */
        List<AddedItem> getAddedItemList();

        /**
         * Each call builds a new array, so later edits to the document do not change the length of
         * an array already returned.
         */
        AddedItem[] getAddedItemArray();

        /**
         * Index i counts only added-item elements; an index past the last one throws
         * IndexOutOfBoundsException.
         */
        AddedItem getAddedItemArray(int i);

        int sizeOfAddedItemArray();

        /**
         * Replaces every added-item element with the array's contents, in array order.
         */
        void setAddedItemArray(AddedItem[] addeditem);

        void setAddedItemArray(int i, AddedItem addeditem);

        /**
         * Creates an empty added-item at position i and shifts the later ones down one place; the
         * caller fills it through the returned object.
         */
        AddedItem insertNewAddedItem(int i);

        /**
         * Appends an empty added-item after the last existing one.
         */
        AddedItem addNewAddedItem();

        void removeAddedItem(int i);

        /**
         * Same contract as the added-item accessors, applied only to changed-item elements.
         */
        List<ChangedItem> getChangedItemList();

        ChangedItem[] getChangedItemArray();

        ChangedItem getChangedItemArray(int i);

        int sizeOfChangedItemArray();

        void setChangedItemArray(ChangedItem[] changeditem);

        void setChangedItemArray(int i, ChangedItem changeditem);

        ChangedItem insertNewChangedItem(int i);

        ChangedItem addNewChangedItem();

        void removeChangedItem(int i);

        /**
         * Same contract again, applied only to deleted-item elements.
         */
        List<DeletedItem> getDeletedItemList();

        DeletedItem[] getDeletedItemArray();

        DeletedItem getDeletedItemArray(int i);

        int sizeOfDeletedItemArray();

        void setDeletedItemArray(DeletedItem[] deleteditem);

        void setDeletedItemArray(int i, DeletedItem deleteditem);

        DeletedItem insertNewDeletedItem(int i);

        DeletedItem addNewDeletedItem();

        void removeDeletedItem(int i);

        /**
         * Lets callers create the inner element on its own, outside any document, for example to
         * build a value before handing it to setSnapshotChangeData.
         */
        public static final class Factory
        {
            public static SnapshotChangeData newInstance()
            {
                return (SnapshotChangeData) XmlBeans.getContextTypeLoader().newInstance(SnapshotChangeData.type, null);
            }

            public static SnapshotChangeData newInstance(XmlOptions options)
            {
                return (SnapshotChangeData) XmlBeans.getContextTypeLoader().newInstance(SnapshotChangeData.type, options);
            }

            /**
             * The private constructor keeps the class a holder for static methods only.
             */
            private Factory()
            {
            }
        }
    }

    /**
     * Each method delegates to the context type loader and passes SnapshotChangeDataDocument.type
     * as the expected type. Null options mean the loader's defaults. XmlException reports
     * malformed input and input that does not match this type.
     */
    public static final class Factory
    {
        /**
         * The result has no root element; addNewSnapshotChangeData is the usual next call.
         */
        public static SnapshotChangeDataDocument newInstance()
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().newInstance(SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument newInstance(XmlOptions options)
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().newInstance(SnapshotChangeDataDocument.type, options);
        }

        /**
         * The string is XML text itself, not a path or URL; those have their own overloads below.
         */
        public static SnapshotChangeDataDocument parse(String xmlAsString) throws XmlException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(String xmlAsString, XmlOptions options) throws XmlException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(xmlAsString, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Read failures on the file surface as IOException, and parse errors as XmlException.
         */
        public static SnapshotChangeDataDocument parse(File file) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(file, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(File file, XmlOptions options) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(file, SnapshotChangeDataDocument.type, options);
        }

        /**
         * The content is fetched from the URL, so network or access failures appear as
         * IOException.
         */
        public static SnapshotChangeDataDocument parse(URL u) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(u, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(URL u, XmlOptions options) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(u, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Reads XML bytes from the stream; IOException from the stream propagates to the caller.
         */
        public static SnapshotChangeDataDocument parse(InputStream is) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(is, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(InputStream is, XmlOptions options) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(is, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Takes character input, so the Reader has already decided the character decoding.
         */
        public static SnapshotChangeDataDocument parse(Reader r) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(r, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(Reader r, XmlOptions options) throws XmlException, IOException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(r, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Builds the document from a StAX reader; only XmlException is declared here.
         */
        public static SnapshotChangeDataDocument parse(XMLStreamReader sr) throws XmlException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(sr, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(XMLStreamReader sr, XmlOptions options) throws XmlException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(sr, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Builds the document from an existing DOM node.
         */
        public static SnapshotChangeDataDocument parse(Node node) throws XmlException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(node, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(Node node, XmlOptions options) throws XmlException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(node, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Uses the XMLBeans XMLInputStream event API, which can also raise its own
         * XMLStreamException.
         */
        public static SnapshotChangeDataDocument parse(XMLInputStream xis) throws XmlException, XMLStreamException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(xis, SnapshotChangeDataDocument.type, null);
        }

        public static SnapshotChangeDataDocument parse(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
            return (SnapshotChangeDataDocument) XmlBeans.getContextTypeLoader().parse(xis, SnapshotChangeDataDocument.type, options);
        }

        /**
         * Wraps the stream so that its events are checked against the document type as they are
         * read.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis) throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, SnapshotChangeDataDocument.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options) throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, SnapshotChangeDataDocument.type, options);
        }

        /**
         * The private constructor keeps this Factory a holder for static methods only.
         */
        private Factory()
        {
        }
    }
}
