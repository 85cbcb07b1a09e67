package com.alvilin.core;

import java.io.InputStream;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * An XSL stylesheet compiled once, from which any number of transformers can be made. Subclasses
 * supply the resolver for the stylesheet's imports and includes through getNewUriResolver, and
 * call init once their own state is set.
 */
public class CachedTransformer
{
    /**
     * A compiled Templates object can be shared across threads; the transformers made from it
     * cannot.
     */
    private Templates templates;

    /**
     * Subclasses using this constructor must call init before getTransformer, or getTransformer
     * throws.
     */
    protected CachedTransformer()
    {
    }

    public CachedTransformer(InputStream stylesheet) throws TransformerConfigurationException
    {
        init(stylesheet);
    }

    /**
     * Compiles the stylesheet read from the stream.
     */
    protected void init(InputStream stylesheet) throws TransformerConfigurationException
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        // The factory's resolver serves the imports and includes while the stylesheet compiles.
        URIResolver resolver = getNewUriResolver();
        if (resolver != null)
        {
            factory.setURIResolver(resolver);
        }
        templates = factory.newTemplates(new StreamSource(stylesheet));
    }

    /**
     * @return the resolver for documents the stylesheet refers to, or null for the default
     */
    protected URIResolver getNewUriResolver()
    {
        return null;
    }

    /**
     * @return a new transformer of the compiled stylesheet; transformers are not thread safe, so
     * each use takes its own
     */
    public Transformer getTransformer() throws TransformerConfigurationException
    {
        if (templates == null)
        {
            throw new TransformerConfigurationException("The stylesheet has not been compiled");
        }
        Transformer transformer = templates.newTransformer();
        // The resolver is set again on each transformer because it serves documents loaded during
        // the transformation itself.
        URIResolver resolver = getNewUriResolver();
        if (resolver != null)
        {
            transformer.setURIResolver(resolver);
        }
        return transformer;
    }
}
