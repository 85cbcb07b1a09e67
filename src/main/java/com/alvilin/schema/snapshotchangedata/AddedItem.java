/*
 * XMLBeans binding for one schema type whose value carries an optional id string and an optional
 * name string. Each field has a plain getter and setter, an XmlString-typed x variant, and an
 * isSet and unset pair for testing and removing it. The nested Factory creates empty instances,
 * parses the type from many kinds of input, or wraps a stream for validation. Every Factory method
 * goes through the context type loader with this interface's type constant. The overloads without
 * options pass null for them.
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

public interface AddedItem extends XmlObject
{
    /**
     * Resolved once, when the interface is initialised, from the compiled type system found by
     * this interface's class loader; every Factory method passes it, so results are typed as
     * AddedItem.
     */
    final static SchemaType type = (SchemaType)
        XmlBeans.typeSystemForClassLoader(AddedItem.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s1D53DA21258383A05B5D8B598C70BF1E").resolveHandle("addeditem8b00type");
    
    /**
     * Returns the id as a plain string; per XMLBeans behaviour, it is null when the id is not set.
     */
    java.lang.String getId();
    
    /**
     * Returns the id as a schema-typed XmlString, which keeps access to the XML-level value rather
     * than a converted Java string.
     */
    org.apache.xmlbeans.XmlString xgetId();
    
    /**
     * Use this to tell an absent id apart from one that is present.
     */
    boolean isSetId();
    
    void setId(java.lang.String id);
    
    void xsetId(org.apache.xmlbeans.XmlString id);
    
    /**
     * Removes the id from the underlying XML, after which isSetId returns false.
     */
    void unsetId();
    
    /**
     * The name accessors below follow the same six-method pattern as the id accessors.
     */
    java.lang.String getName();
    
    org.apache.xmlbeans.XmlString xgetName();
    
    boolean isSetName();
    
    void setName(java.lang.String name);
    
    void xsetName(org.apache.xmlbeans.XmlString name);
    
    void unsetName();
    
    /**
     * Holds only static methods; each one casts the loader's result to AddedItem, relying on the
     * type argument to produce a matching instance.
     */
    public static final class Factory
    {
        /**
         * Creates an empty instance of this type with no content yet.
         */
        public static AddedItem newInstance() {
          return (AddedItem) XmlBeans.getContextTypeLoader().newInstance( AddedItem.type, null );
        }
        
        public static AddedItem newInstance( XmlOptions options ) {
          return (AddedItem) XmlBeans.getContextTypeLoader().newInstance( AddedItem.type, options );
        }
        
        /**
         * Throws XmlException when the text cannot be parsed as this type.
         */
        public static AddedItem parse( String xmlAsString ) throws XmlException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, AddedItem.type, null );
        }
        
        public static AddedItem parse( String xmlAsString, XmlOptions options ) throws XmlException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( xmlAsString, AddedItem.type, options );
        }
        
        /**
         * The file, URL, stream and reader overloads can also throw IOException while reading
         * their input.
         */
        public static AddedItem parse( File file ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( file, AddedItem.type, null );
        }
        
        public static AddedItem parse( File file, XmlOptions options ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( file, AddedItem.type, options );
        }
        
        public static AddedItem parse( URL u ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( u, AddedItem.type, null );
        }
        
        public static AddedItem parse( URL u, XmlOptions options ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( u, AddedItem.type, options );
        }
        
        public static AddedItem parse( InputStream is ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( is, AddedItem.type, null );
        }
        
        public static AddedItem parse( InputStream is, XmlOptions options ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( is, AddedItem.type, options );
        }
        
        public static AddedItem parse( Reader r ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( r, AddedItem.type, null );
        }
        
        public static AddedItem parse( Reader r, XmlOptions options ) throws XmlException, IOException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( r, AddedItem.type, options );
        }
        
        public static AddedItem parse( XMLStreamReader sr ) throws XmlException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( sr, AddedItem.type, null );
        }
        
        public static AddedItem parse( XMLStreamReader sr, XmlOptions options ) throws XmlException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( sr, AddedItem.type, options );
        }
        
        public static AddedItem parse( Node node ) throws XmlException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( node, AddedItem.type, null );
        }
        
        public static AddedItem parse( Node node, XmlOptions options ) throws XmlException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( node, AddedItem.type, options );
        }
        
        /**
         * Accepts the older XMLBeans XMLInputStream rather than the StAX XMLStreamReader used
         * above.
         */
        public static AddedItem parse( XMLInputStream xis ) throws XmlException, XMLStreamException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( xis, AddedItem.type, null );
        }
        
        public static AddedItem parse( XMLInputStream xis, XmlOptions options ) throws XmlException, XMLStreamException {
          return (AddedItem) XmlBeans.getContextTypeLoader().parse( xis, AddedItem.type, options );
        }
        
        /**
         * Returns a stream that validates its events against this type as they are read, instead
         * of building an object.
         */
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis ) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, AddedItem.type, null );
        }
        
        public static XMLInputStream newValidatingXMLInputStream( XMLInputStream xis, XmlOptions options ) throws XmlException, XMLStreamException {
          return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, AddedItem.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
