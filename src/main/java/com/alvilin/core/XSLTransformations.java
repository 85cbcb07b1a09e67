/*
 * Applies XSL stylesheets to JDOM elements and returns the output as text. The name-based
 * transform finds the stylesheet as a file or class path resource, builds a CachedTransformer from
 * it once and keeps it in a static concurrent map keyed by name, then hands its transformer to the
 * Transformer-based transform. Failures come out as AlraNoException.
 */
package com.alvilin.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Element;
import org.jdom.transform.JDOMSource;

/**
 * Applies XSL stylesheets to JDOM elements and returns the output as text.
 */
public final class XSLTransformations
{
    /**
     * Compiled stylesheets by file name, so each file is compiled once.
     */
    private static final Map<String, CachedTransformer> transformersByFile = new ConcurrentHashMap<String, CachedTransformer>();

    private XSLTransformations()
    {
    }

    /**
     * Transforms the element with the given transformer.
     */
    public static String transform(Element element, Transformer transformer) throws AlraNoException
    {
        try
        {
            StringWriter out = new StringWriter();
            // JDOMSource lets the JAXP transformer read the JDOM tree directly; the output is
            // collected in memory.
            transformer.transform(new JDOMSource(element), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            throw new AlraNoException("XSL transformation failed", e);
        }
    }

    /**
     * Transforms the element with the stylesheet of the given name: a file when one exists at
     * that path, else a resource on the class path.
     */
    public static String transform(Element element, String stylesheetName) throws AlraNoException
    {
        try
        {
            CachedTransformer cached = transformersByFile.get(stylesheetName);
            if (cached == null)
            {
                InputStream in = openStylesheet(stylesheetName);
                try
                {
                    cached = new CachedTransformer(in);
                }
                finally
                {
                    // Closed in finally so the stream is released even when building the
                    // transformer fails.
                    in.close();
                }
                // Two threads that miss at once each load the stylesheet; the later put replaces
                // the earlier entry.
                transformersByFile.put(stylesheetName, cached);
            }
            return transform(element, cached.getTransformer());
        }
        catch (AlraNoException e)
        {
            // Rethrown unchanged so "not found" and transform failures are not wrapped a second
            // time.
            throw e;
        }
        catch (Exception e)
        {
            throw new AlraNoException("Cannot load XSL stylesheet " + stylesheetName, e);
        }
    }

    private static InputStream openStylesheet(String stylesheetName) throws Exception
    {
        File file = new File(stylesheetName);
        // A file at the path wins over a class path resource of the same name.
        if (file.isFile())
        {
            return new FileInputStream(file);
        }
        // Class loader resource names take no leading slash, so "/xsl/a.xsl" becomes "xsl/a.xsl".
        String resource = stylesheetName.startsWith("/") ? stylesheetName.substring(1) : stylesheetName;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = (loader == null) ? null : loader.getResourceAsStream(resource);
        // Falls back to this class's loader when the context loader is absent or lacks the
        // resource.
        if (in == null)
        {
            in = XSLTransformations.class.getClassLoader().getResourceAsStream(resource);
        }
        if (in == null)
        {
            throw new AlraNoException("XSL stylesheet not found: " + stylesheetName);
        }
        return in;
    }
}
