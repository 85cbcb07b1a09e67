/*
 * Resolves entity, schema and stylesheet references through an XML catalog, serving SAX, TrAX, DOM
 * Load and Save, and Xerces XNI callers. SAX and TrAX requests are passed to a CatalogResolver
 * that is built on first use. The Load and Save and XNI paths query the catalog directly: first
 * the namespace, then the public or system id. When they find a match they open the resolved URL
 * as a byte stream, passing the stored user and password. A null result lets the parser fall back
 * to its default resolution.
 */
package com.alvilin.core.xml.util;

import com.alvilin.core.xml.catalog.XMLCatalogManager;
import com.alvilin.utility.net.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.tools.CatalogResolver;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLCatalogResolver implements EntityResolver, URIResolver, LSResourceResolver, XMLEntityResolver
{
  /**
   * The user and password are passed with every URL to NetUtils.getInputStream when a resolved
   * resource is opened.
   */
  private String user;
  private String password;
  /**
   * Used as the base for relative system ids when literal ids are turned off and the caller gives
   * no base URI.
   */
  private URI defaultBaseURI;
  /**
   * The default of true passes system ids to the catalog exactly as written. When false,
   * resolveResource first makes them absolute, and the XNI path uses the expanded id rather than
   * the literal one.
   */
  private boolean useLiteralSystemId = true;
  private CatalogManager catalogManager;
  private CatalogResolver catalogResolver;
  /**
   * Must be set before resolveResource finds a match, because it creates the returned LSInput.
   */
  private DOMImplementationLS domImplementationLS;

  public XMLCatalogResolver(String user, String password)
  {
    // Takes its catalog manager from the shared XMLCatalogManager instance.
    this(XMLCatalogManager.getInstance().getCatalogManager(), user, password);
  }

  public XMLCatalogResolver(CatalogManager catalogManager, String user, String password)
  {
    this.catalogManager = catalogManager;
    this.user = user;
    this.password = password;
  }

  public URI getDefaultBaseURI()
  {
    return defaultBaseURI;
  }

  public void setDefaultBaseURI(URI defaultBaseURI)
  {
    this.defaultBaseURI = defaultBaseURI;
  }

  public boolean getUseLiteralSystemId()
  {
    return useLiteralSystemId;
  }

  public void setUseLiteralSystemId(boolean useLiteralSystemId)
  {
    this.useLiteralSystemId = useLiteralSystemId;
  }

  public DOMImplementationLS getDomImplementationLS()
  {
    return domImplementationLS;
  }

  public void setDomImplementationLS(DOMImplementationLS domImplementationLS)
  {
    this.domImplementationLS = domImplementationLS;
  }

  /**
   * Implements <code>URIResolver</code> and delegates to the catalog resolver.
   */
  public Source resolve(String href, String base) throws TransformerException
  {
    return getCatalogResolver().resolve(href, base);
  }

  /**
   * Implements <code>org.xml.sax.EntityResolver</code> and delegates
   * to the catalog resolver.
   */
  public InputSource resolveEntity(String publicId, String systemId)
  {
    return getCatalogResolver().resolveEntity(publicId, systemId);
  }

  /**
   * Implements <code>org.w3c.dom.ls.LSResourceResolver</code>
   */
  public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI)
  {
    String resolvedId = null;

    try
    {
      // A namespace that matches a catalog URI entry takes precedence, and the public and system
      // id lookups are then skipped.
      if (namespaceURI != null)
      {
        resolvedId = resolveURI(namespaceURI);
      }

      // A relative id is resolved against baseURI if one is given, otherwise against the default
      // base. For example, "types.xsd" with base ".../schemas/main.xsd" becomes
      // ".../schemas/types.xsd". A malformed URI leaves the id unchanged, but the
      // IllegalStateException raised when no base exists is not caught.
      if (!getUseLiteralSystemId() && systemId != null)
      {
        try
        {
          URI uri = resolveURI(new URI(systemId), baseURI != null ? new URI(baseURI) : null);
          systemId = uri.toString();
        }
        catch (URISyntaxException use) {}
      }

      if (resolvedId == null)
      {
        // A public id is looked up only when a system id is also present. A public id on its own
        // gets no lookup.
        if (publicId != null && systemId != null)
        {
          resolvedId = resolvePublic(publicId, systemId);
        }
        else if (systemId != null)
        {
          resolvedId = resolveSystem(systemId);
        }
      }
      if (resolvedId == null)
      {
        return null;
      }

      LSInput input = domImplementationLS.createLSInput();
      input.setPublicId(publicId);
      input.setSystemId(resolvedId);
      input.setBaseURI(baseURI);
      // The resolved id must parse as a URL. A MalformedURLException, or any other IOException
      // from the lookup or the stream, falls to the catch and gives null.
      input.setByteStream(openStream(new URL(resolvedId)));

      return input;
    }
    catch (IOException e)
    {
    }

    // return null to let the parser continue with default resolution
    return null;
  }

  /**
   * Implements <code>org.apache.xerces.xni.parser.XMLEntityResolver</code>
   */
  public XMLInputSource resolveEntity(XMLResourceIdentifier xri) throws XNIException, IOException
  {
    String resolvedId = resolveIdentifier(xri);
    if (resolvedId != null)
    {
      // Keeps the identifiers from the original resource identifier and replaces only the system
      // id with the catalog result.
      XMLInputSource input = new XMLInputSource(xri);
      input.setSystemId(resolvedId);
      input.setByteStream(openStream(new URL(resolvedId)));
      return input;
    }
    // return null to let the parser continue with default resolution
    return null;
  }

  /**
   * Resolve an external entity.
   */
  public String resolveIdentifier(XMLResourceIdentifier xri) throws IOException, XNIException
  {
    String resolvedId = null;
    String namespace = xri.getNamespace();

    if (namespace != null)
    {
      // ask the catalog to resolve the URI if there is one
      resolvedId = resolveURI(namespace);
    }
    if (resolvedId == null)
    {
      // try to resolve using the public id and the system id
      String publicId = xri.getPublicId();
      // With no public id, the namespace stands in for it. So a namespace with no URI entry is
      // then tried as a public id even when the system id is null.
      if (publicId == null)
      {
        publicId = namespace;
      }
      String systemId = getUseLiteralSystemId() ? xri.getLiteralSystemId() : xri.getExpandedSystemId();

      if (publicId != null)
      {
        resolvedId = resolvePublic(publicId, systemId);
      }
      else if (systemId != null)
      {
        resolvedId = resolveSystem(systemId);
      }
    }
    return resolvedId;
  }

  public final String resolvePublic(String publicId, String systemId) throws IOException
  {
    // The catalog is fetched from the manager on every lookup instead of being cached here.
    return catalogManager.getCatalog().resolvePublic(publicId, systemId);
  }

  public final String resolveSystem(String systemId) throws IOException
  {
    return catalogManager.getCatalog().resolveSystem(systemId);
  }

  public final String resolveURI(String uri) throws IOException
  {
    return catalogManager.getCatalog().resolveURI(uri);
  }

  /**
   * Absolute URIs are returned unchanged. A relative URI needs either the given base or the
   * default base, and otherwise causes an IllegalStateException.
   */
  private URI resolveURI(URI uri, URI baseURI)
  {
    URI resolvedURI = uri;
    if (!uri.isAbsolute())
    {
      if (baseURI == null)
      {
        baseURI = getDefaultBaseURI();
      }
      if (baseURI == null)
      {
        throw new IllegalStateException("Can't resolve URI because base URI is no specified: " + uri);
      }
      resolvedURI = baseURI.resolve(uri);
    }
    return resolvedURI;
  }

  private InputStream openStream(URL url) throws IOException
  {
    return NetUtils.getInputStream(url, user, password);
  }

  private CatalogResolver getCatalogResolver()
  {
    // lazily created on first use
    if (catalogResolver == null)
    {
      // Built from the same catalog manager that the direct lookups use, so both paths consult the
      // same catalog.
      catalogResolver = new CatalogResolver(catalogManager);
    }
    return catalogResolver;
  }
}
