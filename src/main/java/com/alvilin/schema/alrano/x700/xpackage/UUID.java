/*
 * Defines a string-valued schema type used for the id fields of Project and Snapshot, with a
 * Factory that makes values of it directly from Java objects, as empty instances, or by parsing
 * XML. Because it extends XmlString, any instance also offers the string accessors of that base
 * interface. The getId methods of Project and Snapshot return the text, while xgetId returns this
 * type. Every Factory method depends on the static type field, so the first Factory call
 * initialises this interface, and since the name matches java.util.UUID, code that imports both
 * has to write one of them in full.
 */
package com.alvilin.schema.alrano.x700.xpackage;

/**
 * Extends XmlString rather than XmlObject, which makes this a simple text type: its value is one
 * string, and unlike Project and Snapshot it declares no child fields.
 */
public interface UUID extends org.apache.xmlbeans.XmlString
{
    /**
     * Resolved from the same named type system as the other types of this package, through this
     * interface's class loader; the handle picks out this type within it.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(UUID.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("uuidefc6type");
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Unlike the other factories, builds a value straight from a Java object through the
         * schema type, without going through the context type loader. For example, newValue with a
         * String gives a UUID holding that text, and the cast assumes the schema type produced a
         * UUID.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID newValue(java.lang.Object obj) {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) type.newValue( obj ); }
        
        /**
         * Makes an empty UUID through the context type loader, with null meaning default options.
         * Its string value can then be set with the XmlString setters.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID newInstance() {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses XML text whose content is the string value. A well-formed document is typed as
          // UUID, and malformed text raises XmlException.
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The file and URL overloads read the source themselves, so they also declare
          // IOException.
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * The parser decodes the bytes using the encoding the XML declares.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * The Reader has already turned bytes into characters, so only its own charset matters.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * StAX and DOM sources are already open or in memory, so these overloads declare only
         * XmlException.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Accepts the XMLBeans XMLInputStream type, which is not the javax.xml.stream reader
         * above.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.UUID parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.UUID) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Returns the input wrapped so that its events are checked against this type as they are
         * pulled, without building a UUID object.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
