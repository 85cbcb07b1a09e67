package com.alvilin.core.xml.util;

import com.alvilin.core.xml.catalog.XMLCatalogManager;
import com.alvilin.utility.net.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.util.DOMInputSource;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation of several JAXP interfaces that resolves resources and entities
 * based on the set of registered resource identifiers. The resolver can also
 * be used to resolve URIs.
 * <p>
 * This class also provides several hooks that allow subclasses to better control
 * how URIs are resolved, resources are open, etc. These hooks must be used by
 * all resolver methods:
 * <ul>
 *  <li>{@link #resolveURI(URI,URI)}: absolutizes a URI if possible.</li>
 *  <li>{@link #openStream(URL)}: opens an input stream from a URL.</li>
 *  <li>{@link #getResourceInputSource(XMLResourceIdentifier,Object)}: constructs
 *      an XML input source based on the corresponding resource identifier and
 *      bound data.</li>
 * </ul>
 *
 */
public class XMLResourceResolver implements EntityResolver, URIResolver, LSResourceResolver, XMLEntityResolver {

    // member data

    /** The user name for authentication during connection. */
    protected String user;

    /** The password for authentication during connection. */
    protected String password;

    /** The optional default base URI for resolving relative URIs. */
    private URI defaultBaseURI;

    /** Use literal systemId. */
    private boolean useLiteralSystemId = true;

    /** Use XML Catalogs. */
    private boolean useXMLCatalogs;

    // XML catalog

    /** The delegate XML catalog resolver. */
    private XMLCatalogResolver catalogResolver;

    // Xerces

    /** DOM implementation LS used to create LS inputs. */
    private DOMImplementationLS domImplementationLS;

    // resources

    /** Map from resource identifer to data associated with the resource identifier. */
    private Map<XMLResourceIdentifier, Object> resources;

    // constructor

    /** Default constructor. */
    protected XMLResourceResolver() {}

    /** Constructs a XML resource resolver with a default base URI. */
    public XMLResourceResolver( URI baseURI, String user, String password ) {
        this.defaultBaseURI = baseURI;
        this.user = user;
        this.password = password;
    }

    // public methods

    /** Sets the default base URI for resolving relative URL locations. */
    public void setDefaultBaseURI( URI baseURI ) {
        this.defaultBaseURI = baseURI;
    }

    /** Returns the default base URI for resolving relative URL locations. */
    public URI getDefaultBaseURI() {
        return this.defaultBaseURI;
    }

    public boolean getUseLiteralSystemId() {
        return this.useLiteralSystemId;
    }

    /** Sets if a literal system id or an expanded system id is used. */
    public void setUseLiteralSystemId( boolean useLiteralSystemId ) {
        this.useLiteralSystemId = useLiteralSystemId;
    }

    /** Sets if XML catalogs are used. */
    public void setUseXMLCatalogs( boolean useXMLCatalogs ) {
        this.useXMLCatalogs = useXMLCatalogs;
    }

    /** Returns true if XML catalogs are used. */
    public boolean getUseXMLCatalogs() {
        return this.useXMLCatalogs;
    }

    /** Returns the DOM implementation LS used. */
    public DOMImplementationLS getDomImplementationLS() {
        return this.domImplementationLS;
    }

    /** Sets the DOM Implementation LS to use. */
    public void setDomImplementationLS( DOMImplementationLS domImplementationLS ) {
        this.domImplementationLS = domImplementationLS;
    }

    /** Maps a resource identifier to an arbitrary data object. */
    public void addResource( XMLResourceIdentifier xri, Object data ) {
        // The map is created lazily, so every lookup must treat a null map as having no resources.
        if ( this.resources == null ) {
            this.resources = new HashMap<>();
        }
        // A second call with an equal identifier replaces the earlier data.
        this.resources.put( xri, data );
    }

    /**
     * Returns the resource identifier with the given public identifier.
     *
     * @param publicId The public identifier used to resolve the resource.
     * @return The resource identifier corresponding to the public identifier or null
     *         if no mapping exists.
     */
    public XMLResourceIdentifier resolveResourceByPublicId( String publicId ) {
        if (this.resources == null) {
            return null;
        }
        // Iteration order of a HashMap is unspecified, so when several identifiers share a public
        // id, which one is returned is not fixed.
        for ( XMLResourceIdentifier xri : this.resources.keySet() ) {
            // The argument is the receiver, so a null public id throws a NullPointerException once
            // any resource is registered.
            if (publicId.equals( xri.getPublicId() )) {
                return xri;
            }
        }
        return null;
    }

    /**
     * Returns the resource identifier with the given namepsace. This method
     * is often useful for resolving XML Schema instances.
     *
     * @param namespace The namespace used to resolve the resource.
     * @return The resource identifier corresponding to the namespace or null
     *         if no mapping exists.
     */
    public XMLResourceIdentifier resolveResourceByNamespace( String namespace ) {
        if (this.resources == null) {
            return null;
        }
        for ( XMLResourceIdentifier xri : this.resources.keySet() ) {
            // A null namespace throws here in the same way when resources exist.
            if (namespace.equals( xri.getNamespace() )) {
                return xri;
            }
        }
        return null;
    }

    /** Returns the data associated with the given resource identifier. */
    public Object getResourceData( XMLResourceIdentifier xri ) {
        if (this.resources == null) {
            return null;
        }
        return this.resources.get( xri );
    }

    // URIResolver methods

    public Source resolve( String href, String base ) throws TransformerException {

        // use XML catalog resolver if turned on
        Source source = null;
        // The catalog is tried first; only a null result falls through to direct resolution.
        if (this.useXMLCatalogs) {
            source = getXMLCatalogResolver().resolve( href, base );
        }

        // create a URI and resolve it relative to base
        if (source == null) {
            // URI.create throws IllegalArgumentException on a malformed href, and resolveURI
            // throws IllegalStateException for a relative href with no base at all.
            URI resolvedURI = resolveURI( URI.create( href ), base != null ? URI.create( base ) : null );
            try {
                source = new StreamSource( openStream( resolvedURI.toURL() ) );
                // The system id is the absolute URI, so relative references inside the loaded
                // stylesheet resolve against its real location.
                source.setSystemId( resolvedURI.toString() );
            }
            catch (IOException e) {
                // The IOException is wrapped because URIResolver only allows TransformerException.
                throw new TransformerException( e );
            }
        }

        // return
        return source;

    } // resolve( String, String ): Source

    // EntityResolver methods

    public InputSource resolveEntity( String publicId, String systemId ) throws SAXException, IOException {

        // use XML catalog resolver if turned on
        InputSource source = null;
        if (this.useXMLCatalogs) {
            source = getXMLCatalogResolver().resolveEntity( publicId, systemId );
        }

        // open input source
        if (source == null && systemId != null) {
            // SAX passes no base here, so a relative system id is resolved only against the
            // default base URI.
            URI resolvedURI = resolveURI( URI.create( systemId ), null );
            source = new InputSource();
            source.setPublicId( publicId );
            source.setSystemId( resolvedURI.toString() );
            source.setByteStream( openStream( resolvedURI.toURL() ) );
        }

        // return
        return source;

    } // resolveEntity(String,String):InputSource

    // LSResourceResolver methods

    public LSInput resolveResource( String type,
                                    String namespaceURI,
                                    String publicId,
                                    String systemId,
                                    String baseURI ) {

        // use XML catalog resolver if turned on
        LSInput input = null;
        // The catalog is consulted before anything else, matching the other resolver methods.
        if (this.useXMLCatalogs) {
            input = getXMLCatalogResolver().resolveResource( type, namespaceURI, publicId, systemId, baseURI );
        }

        // create input source
        if (input == null && systemId != null) {
            // A malformed system id makes URI.create throw IllegalArgumentException.
            URI uri = URI.create( systemId );
            URI resolvedURI = resolveURI( uri, baseURI != null ? URI.create( baseURI ) : null );
            try {
                // The DOM implementation must have been set before this point, or this line throws
                // a NullPointerException.
                input = this.domImplementationLS.createLSInput();
                input.setPublicId( publicId );
                // The original system id and base are handed back unchanged, while the stream
                // comes from the resolved URI.
                input.setSystemId( systemId );
                input.setBaseURI( baseURI );
                input.setByteStream( openStream( resolvedURI.toURL() ) );
            }
            catch (IOException e) {
                // LSResourceResolver declares no checked exceptions, so I/O failures leave as
                // unchecked ones.
                throw new RuntimeException( e );
            }
        }

        // return
        return input;

    } // resolveResource(String,String,String,String,String):LSInput

    // XMLEntityResolver methods

    public XMLInputSource resolveEntity( XMLResourceIdentifier xri ) throws XNIException, IOException {

        // use XML catalog resolver if turned on
        XMLInputSource input = null;
        if (this.useXMLCatalogs) {
            input = getXMLCatalogResolver().resolveEntity( xri );
        }

        // look up registered resource
        if (input == null) {
            // The public id is tried before the namespace; the namespace lookup runs only when the
            // public id gives no match.
            XMLResourceIdentifier localXRI = null;
            if (xri.getPublicId() != null) {
                localXRI = resolveResourceByPublicId( xri.getPublicId() );
            }
            if (localXRI == null && xri.getNamespace() != null) {
                localXRI = resolveResourceByNamespace( xri.getNamespace() );
            }
            if (localXRI != null) {
                Object data = getResourceData( localXRI );
                // If the bound data is of an unsupported type this yields null and resolution
                // continues with the system id.
                input = getResourceInputSource( localXRI, data );
            }
        }

        // open input source
        if (input == null && (xri.getLiteralSystemId() != null || xri.getExpandedSystemId() != null)) {
            String systemId = getUseLiteralSystemId() ? xri.getLiteralSystemId() : xri.getExpandedSystemId();
            URI resolvedURI = resolveURI( URI.create( systemId ), xri.getBaseSystemId() != null ? URI.create( xri.getBaseSystemId() ) : null );
            input = new XMLInputSource( xri );
            input.setSystemId( resolvedURI.toString() );
            // The base system id becomes the resolved URI itself, so nested relative references
            // resolve against this resource.
            input.setBaseSystemId( resolvedURI.toString() );
            input.setByteStream( openStream( resolvedURI.toURL() ) );
        }

        // return
        return input;
    }

    // protected methods

    /**
     * Resolves the URI against a base URI if not absolute.
     *
     * @param uri The URI to resolve.
     * @param baseURI The base URI to resolve the URI against (if the URI is not absolute).
     *
     * @return The resolved absolute URI.
     */
    protected URI resolveURI( URI uri, URI baseURI ) {
        URI resolvedURI = uri;
        // Absolute URIs are returned as is, with no base applied.
        if (!uri.isAbsolute()) {
            // An explicit base takes precedence; the default base is only a fallback.
            baseURI = baseURI != null ? baseURI : getDefaultBaseURI();
            if (baseURI == null) {
                // A relative URI with no base available fails here instead of producing an
                // unusable URL.
                throw new IllegalStateException( "Can't resolve URI because base URI is no specified: " + uri );
            }
            resolvedURI = baseURI.resolve( uri );
        }
        return resolvedURI;
    }

    /**
     * Returns an input stream from the given URL.
     *
     * @param url The URL to open.
     * @return An opened input stream to read from downloaded resource.
     */
    protected InputStream openStream( URL url ) throws IOException {
        // Credentials given to the constructor are passed with every request; subclasses can
        // override this to change how resources are opened.
        return NetUtils.getInputStream( url, this.user, this.password );
    }

    /**
     * Returns an XML input source suitable for the given resource identifier
     * and data.
     *
     * @param xri The resource identifier for the XML resource.
     * @param data The data associated with the resource identifier.
     */
    protected XMLInputSource getResourceInputSource( XMLResourceIdentifier xri, Object data ) {
        XMLInputSource input = null;

        if (data instanceof XMLInputSource) {
            // A ready input source is returned as it is, with no system id copied from the
            // identifier.
            input = (XMLInputSource)data;
        }

        else if (data instanceof Node) {
            input = new DOMInputSource( (Node)data );
            input.setPublicId( xri.getPublicId() );
            // The literal system id is preferred and the expanded one is used only when the
            // literal one is absent.
            input.setSystemId( xri.getLiteralSystemId() != null ? xri.getLiteralSystemId() : xri.getExpandedSystemId() );
            input.setBaseSystemId( xri.getBaseSystemId() );
        }

        else if (data instanceof String) {
            input = new XMLInputSource( xri );
            input.setSystemId( xri.getLiteralSystemId() != null ? xri.getLiteralSystemId() : xri.getExpandedSystemId() );
            // String data is read as the document text itself, through a character stream.
            input.setCharacterStream( new StringReader( (String)data ) );
        }

        // Any other data type yields null.
        return input;

    } // getResourceInputSource(XMLResourceIdentifier,Object):XMLInputSource

    /** Returns the XML catalog resolver delegate. */
    protected XMLCatalogResolver getXMLCatalogResolver() {
        // The delegate is built once and copies the settings current at that moment; later changes
        // to the base URI, literal-id flag or DOM implementation do not reach it.
        if (this.catalogResolver == null) {
            this.catalogResolver = new XMLCatalogResolver( XMLCatalogManager.getInstance().getCatalogManager(), this.user, this.password );
            this.catalogResolver.setDefaultBaseURI( this.defaultBaseURI );
            this.catalogResolver.setUseLiteralSystemId( this.useLiteralSystemId );
            this.catalogResolver.setDomImplementationLS( this.domImplementationLS );
        }
        return this.catalogResolver;
    }

} // class XMLResourceResolver
