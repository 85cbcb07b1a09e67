/*
 * XMLBeans binding for a schema type that describes a deleted item through an optional id string
 * and an optional name string. For each field there is a plain getter and setter, an
 * XmlString-typed x variant, and an isSet and unset pair. The nested Factory makes empty
 * instances, parses this type from many input kinds, or returns a validating wrapper around an
 * XMLInputStream. Each Factory method passes this interface's type constant to the context type
 * loader. The overloads without an options argument pass null.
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

public interface DeletedItem extends XmlObject
{
    /**
     * Resolved a single time, when the interface is initialised, from the compiled type system
     * reachable through this interface's class loader; every Factory method supplies it, so
     * results are typed as DeletedItem.
     */
    final static SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(DeletedItem.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s1D53DA21258383A05B5D8B598C70BF1E").resolveHandle("deleteditemc207type");
    
    /**
     * Returns the id as a Java string; following XMLBeans behaviour, it is null if the id is not
     * set.
     */
    java.lang.String getId();
    
    /**
     * Returns the id as an XmlString, giving the XML-level value rather than a converted Java
     * string.
     */
    org.apache.xmlbeans.XmlString xgetId();
    
    /**
     * Reports whether an id is present, which a null return from getId alone does not make
     * explicit.
     */
    boolean isSetId();
    
    void setId(java.lang.String id);
    
    void xsetId(org.apache.xmlbeans.XmlString id);
    
    /**
     * Strips the id from the XML, after which isSetId returns false.
     */
    void unsetId();
    
    /**
     * The name accessors mirror the id ones, with get, xget, isSet, set, xset and unset.
     */
    java.lang.String getName();
    
    org.apache.xmlbeans.XmlString xgetName();
    
    boolean isSetName();
    
    void setName(java.lang.String name);
    
    void xsetName(org.apache.xmlbeans.XmlString name);
    
    void unsetName();
    
    /**
     * Offers static methods only; each casts the loader's result to DeletedItem, which is sound
     * because the type constant goes into every call.
     */
    public static final class Factory
    {
        /**
         * Builds an empty instance of this type.
         */
        public static DeletedItem newInstance() {
          return (DeletedItem) XmlBeans.getContextTypeLoader().newInstance( DeletedItem.type, null );
        }
        
        public static DeletedItem newInstance( XmlOptions options ) {
          return (DeletedItem) XmlBeans.getContextTypeLoader().newInstance( DeletedItem.type, options );
        }
        
        /**
         * Throws XmlException when the text cannot be parsed as this type.
         */
        public static DeletedItem parse( String xmlAsString ) throws XmlException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( String xmlAsString, XmlOptions options ) throws XmlException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, DeletedItem.type, options );
        }
        
        /**
         * The file, URL, stream and reader overloads can additionally throw IOException on read
         * failures.
         */
        public static DeletedItem parse( File file ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( file, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( File file, XmlOptions options ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( file, DeletedItem.type, options );
        }
        
        public static DeletedItem parse( URL u ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( u, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( URL u, XmlOptions options ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( u, DeletedItem.type, options );
        }
        
        public static DeletedItem parse( InputStream is ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( is, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( InputStream is, XmlOptions options ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( is, DeletedItem.type, options );
        }
        
        public static DeletedItem parse( Reader r ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( r, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( Reader r, XmlOptions options ) throws XmlException, IOException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( r, DeletedItem.type, options );
        }
        
        public static DeletedItem parse( XMLStreamReader sr ) throws XmlException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( sr, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( XMLStreamReader sr, XmlOptions options ) throws XmlException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( sr, DeletedItem.type, options );
        }
        
        public static DeletedItem parse( Node node ) throws XmlException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( node, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( Node node, XmlOptions options ) throws XmlException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( node, DeletedItem.type, options );
        }
        
        /**
         * Accepts the older XMLBeans XMLInputStream, not the StAX XMLStreamReader taken above.
         */
        public static DeletedItem parse( XMLInputStream xis ) throws XmlException, XMLStreamException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( xis, DeletedItem.type, null );
        }
        
        public static DeletedItem parse( XMLInputStream xis, XmlOptions options ) throws XmlException, XMLStreamException {
          return (DeletedItem) XmlBeans.getContextTypeLoader().parse( xis, DeletedItem.type, options );
        }
        
        /**
         * Produces a stream that validates its events against this type while they are read,
         * without building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis ) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, DeletedItem.type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis, XmlOptions options ) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, DeletedItem.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
