package com.alvilin.schema.alrano.x700.xpackage;

/**
 * Bound XML view of a project. Every field is optional: isSet tells an absent field from one that
 * holds a default or empty value, and unset removes the field rather than clearing it.
 */
public interface Project extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved from the same compiled type system as the other types in this package, so all of
     * them must ship together. A missing or mismatched resource breaks class loading for this
     * interface.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Project.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("projectdf7atype");
    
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
     * Gets the "shortName" value
     */
    java.lang.String getShortName();
    
    /**
     * Gets (as xml) the "shortName" value
     */
    org.apache.xmlbeans.XmlString xgetShortName();
    
    /**
     * True if has "shortName" value
     */
    boolean isSetShortName();
    
    /**
     * Sets the "shortName" value
     */
    void setShortName(java.lang.String shortName);
    
    /**
     * Sets (as xml) the "shortName" value
     */
    void xsetShortName(org.apache.xmlbeans.XmlString shortName);
    
    /**
     * Unsets the "shortName" value
     */
    void unsetShortName();
    
    /**
     * Gets the "isToolkit" value
     */
    boolean getIsToolkit();
    
    /**
     * Gets (as xml) the "isToolkit" value
     */
    org.apache.xmlbeans.XmlBoolean xgetIsToolkit();
    
    /**
     * True if has "isToolkit" value
     */
    boolean isSetIsToolkit();
    
    /**
     * Sets the "isToolkit" value
     */
    void setIsToolkit(boolean isToolkit);
    
    /**
     * Sets (as xml) the "isToolkit" value
     */
    void xsetIsToolkit(org.apache.xmlbeans.XmlBoolean isToolkit);
    
    /**
     * Unsets the "isToolkit" value
     */
    void unsetIsToolkit();
    
    /**
     * Gets the "isHidden" value
     */
    boolean getIsHidden();
    
    /**
     * Gets (as xml) the "isHidden" value
     */
    org.apache.xmlbeans.XmlBoolean xgetIsHidden();
    
    /**
     * True if has "isHidden" value
     */
    boolean isSetIsHidden();
    
    /**
     * Sets the "isHidden" value
     */
    void setIsHidden(boolean isHidden);
    
    /**
     * Sets (as xml) the "isHidden" value
     */
    void xsetIsHidden(org.apache.xmlbeans.XmlBoolean isHidden);
    
    /**
     * Unsets the "isHidden" value
     */
    void unsetIsHidden();
    
    /**
     * Gets the "isSystem" value
     */
    boolean getIsSystem();
    
    /**
     * Gets (as xml) the "isSystem" value
     */
    org.apache.xmlbeans.XmlBoolean xgetIsSystem();
    
    /**
     * True if has "isSystem" value
     */
    boolean isSetIsSystem();
    
    /**
     * Sets the "isSystem" value
     */
    void setIsSystem(boolean isSystem);
    
    /**
     * Sets (as xml) the "isSystem" value
     */
    void xsetIsSystem(org.apache.xmlbeans.XmlBoolean isSystem);
    
    /**
     * Unsets the "isSystem" value
     */
    void unsetIsSystem();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty project with no fields set. Each isSet method returns false until the
         * matching field is written.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project newInstance() {
          // Null options means the library defaults are used when the new document is created.
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        /**
         * Caller options apply only to creating this instance, not to later reads or writes.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Validates that the root is a project. Any other root element raises XmlException even
          // if the XML itself is well formed.
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // File input: read failures raise IOException and content errors raise XmlException, so
          // callers can tell the two apart.
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        /**
         * Fetches the content from the URL through the library while parsing, so remote failures
         * surface here as IOException.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * Reads to the end of the document. Closing the stream stays with the caller.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * Takes characters, not bytes, so no encoding detection happens for this input.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * Parses from the StAX reader's current event onward.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * The DOM node is copied into a new store. The result and the node do not share later
         * edits.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Uses the older XMLBeans stream API, which throws its own XMLStreamException.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.Project parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.Project) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Returns a wrapping stream that validates against the project type while it is consumed.
         * Errors arise during iteration, not here.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, null );
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, type, options );
        }
        
        /**
         * Factory only groups static creators and is never instantiated.
         */
        private Factory() { } // No instance of this class allowed
    }
}
