package com.alvilin.core.script.js;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Resolves the hrefs of XSL imports and includes as URLs, relative to the base when there is
 * one. Subclasses resolve from other stores.
 */
public class DefaultTWResolver implements URIResolver
{
    public DefaultTWResolver()
    {
    }

    public Source resolve(String href, String base) throws TransformerException
    {
        try {
            // A null or empty base needs an absolute href. Otherwise the href is resolved against
            // the base, so "b.xsl" against "file:/x/a.xsl" gives "file:/x/b.xsl".
            URL url = (base == null || base.length() == 0) ? new URL(href) : new URL(new URL(base), href);
            // The external form becomes the system id, so hrefs inside the resolved stylesheet are
            // resolved relative to it.
            return new StreamSource(url.openStream(), url.toExternalForm());
        } catch (MalformedURLException e) {
            throw new TransformerException("Cannot resolve href: " + href, e);
        } catch (java.io.IOException e) {
            throw new TransformerException("Cannot read href: " + href, e);
        }
    }
}
