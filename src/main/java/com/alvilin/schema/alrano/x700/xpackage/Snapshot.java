/*
 * Gives typed XMLBeans access to an XML value with four optional fields, id, name,
 * originalCreationDate and description, and builds such values either empty or by parsing XML from
 * several kinds of source. Each field comes with six methods: a plain getter and setter in Java
 * types, an xget and xset pair in schema types, and isSet and unset to test for the field and to
 * drop it. The id is typed as this package's UUID string type, while originalCreationDate is an
 * XmlDateTime that is read and written as a java.util.Calendar. The Factory reaches everything
 * through the static type field, so its first call initialises this interface.
 */
package com.alvilin.schema.alrano.x700.xpackage;

/**
 * Because getId returns a String and xgetId returns the UUID type, ids can be compared either as
 * text or as typed XML values. The UUID here is this package's interface, not java.util.UUID.
 */
public interface Snapshot extends org.apache.xmlbeans.XmlObject
{
    /**
     * The type is looked up through this interface's class loader, so it resolves from whichever
     * loader defined Snapshot, not from the thread's context loader that the Factory methods use
     * for creating and parsing.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Snapshot.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("snapshot2cfdtype");
    
    /**
     * Gets the "id" value
     */
    java.lang.String getId();
    
    /**
     * Gets (as xml) the "id" value
     */
    com.alvilin.schema.alrano.x700.xpackage.UUID xgetId();
    
    /**
     * True if has "id" value
     */
    boolean isSetId();
    
    /**
     * Sets the "id" value
     */
    void setId(java.lang.String id);
    
    /**
     * Sets (as xml) the "id" value
     */
    void xsetId(com.alvilin.schema.alrano.x700.xpackage.UUID id);
    
    /**
     * Unsets the "id" value
     */
    void unsetId();
    
    /**
     * Gets the "name" value
     */
    java.lang.String getName();
    
    /**
     * Gets (as xml) the "name" value
     */
    org.apache.xmlbeans.XmlString xgetName();
    
    /**
     * True if has "name" value
     */
    boolean isSetName();
    
    /**
     * Sets the "name" value
     */
    void setName(java.lang.String name);
    
    /**
     * Sets (as xml) the "name" value
     */
    void xsetName(org.apache.xmlbeans.XmlString name);
    
    /**
     * Unsets the "name" value
     */
    void unsetName();
    
    /**
     * Gets the "originalCreationDate" value
     */
    java.util.Calendar getOriginalCreationDate();
    
    /**
     * Gets (as xml) the "originalCreationDate" value
     */
    org.apache.xmlbeans.XmlDateTime xgetOriginalCreationDate();
    
    /**
     * True if has "originalCreationDate" value
     */
    boolean isSetOriginalCreationDate();
    
    /**
     * Sets the "originalCreationDate" value
     */
    void setOriginalCreationDate(java.util.Calendar originalCreationDate);
    
    /**
     * Sets (as xml) the "originalCreationDate" value
     */
    void xsetOriginalCreationDate(org.apache.xmlbeans.XmlDateTime originalCreationDate);
    
    /**
     * Unsets the "originalCreationDate" value
     */
    void unsetOriginalCreationDate();
    
    /**
     * Gets the "description" value
     */
    java.lang.String getDescription();
    
    /**
     * Gets (as xml) the "description" value
     */
    org.apache.xmlbeans.XmlString xgetDescription();
    
    /**
     * True if has "description" value
     */
    boolean isSetDescription();
    
    /**
     * Sets the "description" value
     */
    void setDescription(java.lang.String description);
    
    /**
     * Sets (as xml) the "description" value
     */
    void xsetDescription(org.apache.xmlbeans.XmlString description);
    
    /**
     * Unsets the "description" value
     */
    void unsetDescription();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Starts a snapshot with none of its four fields present, so each isSet method returns
         * false until the matching setter or xset method is called.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot newInstance() {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Works the same as the no-argument form, but passes the caller's options to the loader
         * instead of null.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // For example, for text whose content carries only a name field in this schema's
          // namespace, getName returns that text and isSetId returns false.
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // The options passed here govern loading, and they apply only to this call.
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Both the file read and the parse happen here: I/O problems come back as IOException
          // and content problems as XmlException.
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /**
         * Opens the URL and parses what it returns. The declared exceptions are the same as for a
         * file.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * Decoding of the bytes is left to the parser, which reads the encoding from the XML
         * itself rather than from any platform default.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * Characters from a Reader are already decoded, so the Reader's own charset, not the XML
         * declaration, decides how the text was read.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * Only XmlException is declared, because the caller creates and configures the StAX reader
         * before this call.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * Builds a Snapshot view of an in-memory DOM node. A date in originalCreationDate is then
         * available both as a Calendar and as an XmlDateTime.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Uses the XMLInputStream type from XMLBeans' own stream package, which is separate from
         * the javax.xml.stream reader accepted above.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Snapshot parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.Snapshot) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Wraps the stream so that each event is checked against the Snapshot type while it is
         * read. Nothing is built, and checking happens as the caller pulls events from the
         * returned stream.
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
