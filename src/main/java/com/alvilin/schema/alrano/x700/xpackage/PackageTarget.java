/*
 * Gives typed XMLBeans access to an XML value made of three children, a Project, a Branch and a
 * Snapshot, and builds such values either from scratch or from XML text, files, URLs, streams,
 * readers, StAX readers and DOM nodes. Each child is read with its getter, replaced with its
 * setter, or created empty in place with its addNew method, after which the caller fills in the
 * returned object's own fields. Every Factory method hands the static type field to the context
 * type loader, so the first Factory call initialises this interface and resolves that field before
 * any parsing happens. Each result is then cast back to PackageTarget.
 */
package com.alvilin.schema.alrano.x700.xpackage;

/**
 * Extending XmlObject lets any instance be validated, copied, saved or walked with a cursor
 * through the XMLBeans base API. Unlike the fields of Project and Snapshot, the three children
 * here declare no isSet or unset methods of their own.
 */
public interface PackageTarget extends org.apache.xmlbeans.XmlObject
{
    /**
     * The type is resolved once, when the interface is first initialised: the type system is
     * looked up through this interface's own class loader, and the handle selects this type inside
     * it. Any exception thrown there surfaces as an initialisation error on the first use of the
     * field, including the first Factory call, and later uses in that class loader then fail as
     * well.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(PackageTarget.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s774565BD1B8F82958C10345E251D9644").resolveHandle("packagetargetd69ctype");
    
    /**
     * Gets the "project" value
     */
    com.alvilin.schema.alrano.x700.xpackage.Project getProject();
    
    /**
     * Sets the "project" value
     */
    void setProject(com.alvilin.schema.alrano.x700.xpackage.Project project);
    
    /**
     * Adds and returns a new empty "project" value
     */
    com.alvilin.schema.alrano.x700.xpackage.Project addNewProject();
    
    /**
     * Gets the "branch" value
     */
    com.alvilin.schema.alrano.x700.xpackage.Branch getBranch();
    
    /**
     * Sets the "branch" value
     */
    void setBranch(com.alvilin.schema.alrano.x700.xpackage.Branch branch);
    
    /**
     * Adds and returns a new empty "branch" value
     */
    com.alvilin.schema.alrano.x700.xpackage.Branch addNewBranch();
    
    /**
     * Gets the "snapshot" value
     */
    com.alvilin.schema.alrano.x700.xpackage.Snapshot getSnapshot();
    
    /**
     * Sets the "snapshot" value
     */
    void setSnapshot(com.alvilin.schema.alrano.x700.xpackage.Snapshot snapshot);
    
    /**
     * Adds and returns a new empty "snapshot" value
     */
    com.alvilin.schema.alrano.x700.xpackage.Snapshot addNewSnapshot();
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Builds an empty instance with no children, and passing null options makes the loader use
         * its defaults. The children are then added with addNewProject, addNewBranch and
         * addNewSnapshot, or set from existing objects.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget newInstance() {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses the whole string as XML and types the content as PackageTarget. Malformed
          // markup raises XmlException instead of returning a partial object.
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, null );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // The result is cast, so if the loader returned any other type, ClassCastException would
          // be raised here rather than later.
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads and parses the file in one call. A missing or unreadable file gives IOException,
          // while badly formed content gives XmlException, so callers can tell the two apart.
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, null );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, type, options );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, type, options );
        }
        
        /**
         * Parses bytes from the stream and leaves character decoding to the parser, which takes
         * the encoding from the XML declaration or from the byte content.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, type, options );
        }
        
        /**
         * A Reader supplies characters that are already decoded, so any encoding named in the XML
         * declaration plays no part in decoding here.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, type, options );
        }
        
        /**
         * Reads from a StAX reader that the caller has already created and configured. This
         * overload declares only XmlException, since no I/O setup happens here.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, type, options );
        }
        
        /**
         * Builds the object from an existing DOM node. Only XmlException can be thrown, because
         * the tree is already in memory.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, type, options );
        }
        
        /**
         * Takes the XMLInputStream type from org.apache.xmlbeans.xml.stream, which is not the
         * javax.xml.stream reader above. It may also throw that package's XMLStreamException.
         */
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, null );
        }
        
        public static com.alvilin.schema.alrano.x700.xpackage.PackageTarget parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.alvilin.schema.alrano.x700.xpackage.PackageTarget) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, type, options );
        }
        
        /**
         * Returns a wrapping stream rather than an object: as events are pulled through it they
         * are checked against this type, so invalid content is reported while reading instead of
         * after a parse.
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
