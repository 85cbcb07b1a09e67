/*
 * Builds a PageInfo for a named page from XML kept as web application resources. The constructor
 * reads the optional configured file once and indexes its page elements by their name attribute;
 * getPageInfo looks there first and otherwise parses the per-page resource, which is not stored
 * and so is read again on each call. fill turns the validator, field and param children of the
 * page element into the PageInfo. readXML serves both paths: it returns null for a missing
 * resource and throws for one it cannot read or parse.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.validation.Validator;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A PageInfoSource reading page descriptions as XML from the web application. The file named by
 * the context parameter "com.alvilin.servlet.util.PageInfoSourceXMLServlet.CONFIG_FILE" (under
 * /WEB-INF/, optional) holds &lt;pages&gt; with one &lt;page name="/html/..."&gt; each; a page not
 * found there is read from the resource "PAGENAME.xml" holding one &lt;page&gt;. A page is:
 * <pre>
 * &lt;page name="/html/x"&gt;
 *   &lt;validator type="Date" class="...Validator subclass"/&gt;
 *   &lt;field name="zEffDate" type="Date" description="..." errorMessage="..." required="true" path="..."/&gt;
 *   &lt;param name="..."&gt;value&lt;/param&gt;
 * &lt;/page&gt;
 * </pre>
 * A page with no description gets an empty PageInfo.
 */
public class PageInfoSourceXMLServlet implements PageInfoSource
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(PageInfoSourceXMLServlet.class.getName());

    private static final String configParameterName = PageInfoSourceXMLServlet.class.getName() + ".CONFIG_FILE";

    private final ServletContext context;

    /**
     * Filled only by the constructor; when two page elements share a name attribute, the later one
     * replaces the earlier.
     */
    private final Map<String, Element> configuredPages = new HashMap<String, Element>();

    public PageInfoSourceXMLServlet(ServletContext context) throws LswServletException
    {
        this.context = context;
        String configFile = context.getInitParameter(configParameterName);
        if (configFile != null)
        {
            configFile = "/WEB-INF/" + configFile;
            Element root = readXML(configFile);
            if (root == null)
            {
                // A configured file that is missing stops construction, while a missing per-page
                // resource only gives an empty PageInfo.
                throw new LswServletException(logCat, "Page information file not found: " + configFile);
            }
            for (Iterator it = root.getChildren("page").iterator(); it.hasNext();)
            {
                Element page = (Element) it.next();
                configuredPages.put(page.getAttributeValue("name"), page);
            }
        }
    }

    public PageInfo getPageInfo(String pageName)
    {
        Element page = configuredPages.get(pageName);
        if (page == null)
        {
            try
            {
                // For "/html/x" the resource "/html/x.xml" is read, whose root element is the page
                // itself.
                page = readXML(pageName + ".xml");
            }
            catch (LswServletException e)
            {
                // A per-page file that cannot be read or parsed is handled like a missing one, so
                // getPageInfo never throws for it.
                page = null;
            }
        }
        PageInfo info = new PageInfo();
        if (page != null)
        {
            fill(info, page);
        }
        else if (logCat.isDebugEnabled())
        {
            logCat.debug("No page information for " + pageName);
        }
        return info;
    }

    private void fill(PageInfo info, Element page)
    {
        Map validators = new HashMap();
        for (Iterator it = page.getChildren("validator").iterator(); it.hasNext();)
        {
            Element element = (Element) it.next();
            String type = element.getAttributeValue("type");
            String className = element.getAttributeValue("class");
            try
            {
                // A missing class attribute, an unknown class or one that is not a Validator
                // throws here; the catch logs a warning and skips only that validator, so the page
                // still loads.
                Validator validator = (Validator) Class.forName(className).newInstance();
                validator.setName(type);
                // Keyed by type, so a second validator element with the same type replaces the
                // first.
                validators.put(type, validator);
            }
            catch (Exception e)
            {
                logCat.warn("Cannot create validator " + className + " for type " + type + ": " + e);
            }
        }
        info.setValidators(validators);

        for (Iterator it = page.getChildren("field").iterator(); it.hasNext();)
        {
            Element element = (Element) it.next();
            String name = element.getAttributeValue("name");
            // required is true only for "true" in any letter case; a missing attribute gives
            // false.
            info.addFieldDefinition(name, element.getAttributeValue("type"),
                element.getAttributeValue("description"), element.getAttributeValue("errorMessage"),
                "true".equalsIgnoreCase(element.getAttributeValue("required")));
            String path = element.getAttributeValue("path");
            if (path != null)
                info.getFieldDefinition(name).setPath(path);
        }

        Map params = new HashMap();
        for (Iterator it = page.getChildren("param").iterator(); it.hasNext();)
        {
            Element element = (Element) it.next();
            // The text is taken as it stands, untrimmed; a repeated param name keeps its last
            // value.
            params.put(element.getAttributeValue("name"), element.getText());
        }
        info.setAttachedParams(params);
    }

    /** The root element of the web resource, or null when there is no such resource. */
    private Element readXML(String resource) throws LswServletException
    {
        InputStream in = context.getResourceAsStream(resource);
        if (in == null)
            return null;
        try
        {
            Document doc = XMLBuilderFactory.getSAXBuilder().build(in);
            return doc.getRootElement();
        }
        catch (JDOMException e)
        {
            throw new LswServletException(logCat, "Cannot parse " + resource, e);
        }
        catch (IOException e)
        {
            throw new LswServletException(logCat, "Cannot read " + resource, e);
        }
        finally
        {
            // A failure while closing is ignored, so it cannot hide the parsed root or the
            // exception already thrown.
            try { in.close(); } catch (IOException e) { /* nothing to do */ }
        }
    }
}
