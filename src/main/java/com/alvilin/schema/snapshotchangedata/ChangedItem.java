/*
 * XMLBeans binding for a schema type that records a changed item by an optional id string and an
 * optional name string. Each field offers a plain getter and setter, an XmlString-typed x variant,
 * and an isSet and unset pair. The nested Factory builds empty instances, parses this type from
 * strings, files, URLs, streams, readers, StAX readers, DOM nodes and XMLInputStreams, or wraps a
 * stream for validation. Every Factory call hands this interface's type constant to the context
 * type loader. The overloads that take no options pass null.
 */
package com.alvilin.schema.snapshotchangedata;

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
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

public interface ChangedItem extends XmlObject
{
    /**
     * Looked up once, when the interface is initialised, in the compiled type system visible to
     * this interface's class loader; all Factory methods pass it, so what they return is typed as
     * ChangedItem.
     */
    final static SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(ChangedItem.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s1D53DA21258383A05B5D8B598C70BF1E").resolveHandle("changeditem728ctype");
    
    /**
     * Returns the id as a Java string; in XMLBeans it is null when the id is absent.
     */
    java.lang.String getId();
    
    /**
     * Gives the id as an XmlString, which exposes the XML-level value instead of a converted
     * string.
     */
    org.apache.xmlbeans.XmlString xgetId();
    
    /**
     * Distinguishes an id that is missing from one that is present.
     */
    boolean isSetId();
    
    void setId(java.lang.String id);
    
    void xsetId(org.apache.xmlbeans.XmlString id);
    
    /**
     * Deletes the id from the XML, so isSetId afterwards reports false.
     */
    void unsetId();
    
    /**
     * The name accessors repeat the id pattern, with get, xget, isSet, set, xset and unset.
     */
    java.lang.String getName();
    
    org.apache.xmlbeans.XmlString xgetName();
    
    boolean isSetName();
    
    void setName(java.lang.String name);
    
    void xsetName(org.apache.xmlbeans.XmlString name);
    
    void unsetName();
    
    /**
     * Contains only static helpers; each casts the loader's result to ChangedItem, which holds
     * because the type constant is passed to every call.
     */
    public static final class Factory
    {
        /**
         * Creates a new, empty instance of this type.
         */
        public static ChangedItem newInstance() {
          return (ChangedItem) XmlBeans.getContextTypeLoader().newInstance( ChangedItem.type, null );
        }
        
        public static ChangedItem newInstance( XmlOptions options ) {
          return (ChangedItem) XmlBeans.getContextTypeLoader().newInstance( ChangedItem.type, options );
        }
        
        /**
         * Throws XmlException if the text cannot be parsed as this type.
         */
        public static ChangedItem parse( String xmlAsString ) throws XmlException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( String xmlAsString, XmlOptions options ) throws XmlException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, ChangedItem.type, options );
        }
        
        /**
         * The file, URL, input stream and reader variants may also throw IOException while
         * reading.
         */
        public static ChangedItem parse( File file ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( file, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( File file, XmlOptions options ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( file, ChangedItem.type, options );
        }
        
        public static ChangedItem parse( URL u ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( u, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( URL u, XmlOptions options ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( u, ChangedItem.type, options );
        }
        
        public static ChangedItem parse( InputStream is ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( is, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( InputStream is, XmlOptions options ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( is, ChangedItem.type, options );
        }
        
        public static ChangedItem parse( Reader r ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( r, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( Reader r, XmlOptions options ) throws XmlException, IOException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( r, ChangedItem.type, options );
        }
        
        public static ChangedItem parse( XMLStreamReader sr ) throws XmlException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( sr, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( XMLStreamReader sr, XmlOptions options ) throws XmlException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( sr, ChangedItem.type, options );
        }
        
        public static ChangedItem parse( Node node ) throws XmlException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( node, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( Node node, XmlOptions options ) throws XmlException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( node, ChangedItem.type, options );
        }
        
        /**
         * Takes the older XMLBeans XMLInputStream instead of the StAX XMLStreamReader accepted
         * above.
         */
        public static ChangedItem parse( XMLInputStream xis ) throws XmlException, XMLStreamException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( xis, ChangedItem.type, null );
        }
        
        public static ChangedItem parse( XMLInputStream xis, XmlOptions options ) throws XmlException, XMLStreamException {
          return (ChangedItem) XmlBeans.getContextTypeLoader().parse( xis, ChangedItem.type, options );
        }
        
        /**
         * Wraps the given stream so that its events are checked against this type as they are
         * read; no object is built.
         */
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis ) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ChangedItem.type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis, XmlOptions options ) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ChangedItem.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
