package com.alvilin.core.xml.catalog;

import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.XmlCatalogConfig;
import com.alvilin.core.config.common.XmlCatalogManagerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.xml.resolver.Catalog;
import org.apache.xml.resolver.CatalogEntry;
import org.apache.xml.resolver.CatalogException;
import org.apache.xml.resolver.CatalogManager;
import org.apache.xml.resolver.readers.SAXCatalogReader;

/**
 * Singleton wrapper around the Apache resolver's static CatalogManager. The instance is built once
 * in the static block, so configuration is read at class load time.
 */
public class XMLCatalogManager
{
    private static Logger logger = Logger.getLogger(XMLCatalogManager.class);

    private static XMLCatalogManager instance;

    /**
     * This is the process-wide static manager, so entries added here are shared with any other
     * code using the same manager.
     */
    private CatalogManager catalogManager = CatalogManager.getStaticManager();

    static
    {
        try
        {
            // Check whether a custom class is specified.
            String mgrClassName = System.getProperty(XMLCatalogManager.class.getName() + ".class");
            if (mgrClassName != null)
            {
                Class mgrClass = Class.forName(mgrClassName);
                instance = (XMLCatalogManager)mgrClass.newInstance();
            }
            else
            {
                instance = new XMLCatalogManager();
            }
            // init runs inside the static block, so a failure here leaves the class unloadable.
            // Every later use then fails with NoClassDefFoundError.
            instance.init();
        }
        catch (Exception ex)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Initialization error", ex);
            }

            // Initialization failure makes the class unusable.
            throw new ExceptionInInitializerError(ex);
        }
    }

    protected XMLCatalogManager()
        throws XMLCatalogException
    {
    }
    
    /**
     * Never returns null once the class has loaded, because a failed load throws instead.
     */
    public static XMLCatalogManager getInstance()
    {
        return instance;
    }
    
    /**
     * Retrieves catalog manager.
     * @return The catalog manager.
     */
    public CatalogManager getCatalogManager()
    {
        return catalogManager;
    }

    /**
     * Retrieves catalog.
     * @return The catalog.
     */
    public Catalog getCatalog()
    {
        return catalogManager.getCatalog();
    }

    protected void init()
        throws XMLCatalogException
    {
        XmlCatalogManagerConfig managerConfig = 
            TWConfiguration.getInstance().getServer().getXmlCatalogManager();
        init(managerConfig);
    }
    
    /**
     * Initializes catalog manager using specified configuration.
     * Only the first configured catalog is used; other catalogs
     * should be reachable through that catalog file.
     * 
     * @param managerConfig The catalog manager configuration object.
     *        If this configuration does not specify any catalog then
     *        the initialization process is skipped.
     * @throws XMLCatalogException The initialization failed.
     * @see #initCatalog(Catalog, XmlCatalogConfig)
     */
    protected void init(XmlCatalogManagerConfig managerConfig)
        throws XMLCatalogException
    {
        // Null config, null catalog array and an empty array are all treated alike: the catalog
        // stays unpopulated and no error is raised.
        if (managerConfig == null || managerConfig.getXmlCatalogs() == null ||
            managerConfig.getXmlCatalogs().length == 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("XML catalog configuration is not specified");
            }
            return;
        }
        XmlCatalogConfig[] catalogConfigs = managerConfig.getXmlCatalogs();
        if (catalogConfigs.length > 1 && logger.isDebugEnabled())
        {
            logger.debug("Support for multiple XML catalogs not implemented yet, using first catalog entry.");
        }
        // Only index 0 is read. Any further configured catalogs are ignored apart from the debug
        // message above.
        initCatalog(getCatalog(), catalogConfigs[0]);
    }

    /**
     * Initializes catalog using specified configuration.
     * @param catalog The catalog that would be populated with values from 
     *        the external catalog file specified in configuration.
     * @param catalogConfig The catalog configuration object.
     * @throws XMLCatalogException The initialization failed.
     */
    protected void initCatalog(Catalog catalog, XmlCatalogConfig catalogConfig)
        throws XMLCatalogException
    {
        String catalogFilePath = catalogConfig.getCatalogFile();
        String catalogBaseURI = catalogConfig.getBaseUri();

        // Register the OASIS XML catalog reader.
        registerReader(catalog);
        
        // Always override existing catalog entries.
        try
        {
            // OVERRIDE "yes" is added before BASE and before the file is read, so it applies to
            // every entry that follows.
            Vector<String> overrideEntryArgs = new Vector<String>(1);
            overrideEntryArgs.add("yes");
            CatalogEntry overrideEntry = new CatalogEntry(Catalog.OVERRIDE, overrideEntryArgs); 
            catalog.addEntry(overrideEntry);
        }
        catch (CatalogException ex)
        {
            throw new XMLCatalogException("Couldn't add OVERRIDE catalog entry: " + ex, ex);
        }

        if (catalogBaseURI != null && catalogBaseURI.trim().length() != 0)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("XML catalog base URI: " + catalogBaseURI);
            }
            // Set base path.
            try
            {
                // Backslashes become slashes on Windows, so a base such as C:\cat becomes C:/cat/.
                String uri = catalogBaseURI.trim();
                uri = uri.replace(File.separatorChar, '/');
                // Ensure that the catalog base URI ends with a slash so that
                // relative entries resolve against it as a directory.
                if (uri.charAt(uri.length() - 1) != '/')
                {
                    uri += '/';
                }
                Vector<String> baseEntryArgs = new Vector<String>(1);
                baseEntryArgs.add(uri);
                CatalogEntry baseEntry = new CatalogEntry(Catalog.BASE, baseEntryArgs);
                catalog.addEntry(baseEntry);
            }
            catch (CatalogException ex)
            {
                throw new XMLCatalogException("Invalid catalog base URI " + catalogBaseURI + ". " + ex, ex);
            }
        }

        // A blank or missing file path is skipped silently. A path that does not exist is only
        // logged at debug level, never thrown.
        if (catalogFilePath != null && catalogFilePath.trim().length() != 0)
        {
            // Read catalog file.
            File catalogFile = new File(catalogFilePath);
            if (catalogFile.exists())
            {
                // The file is read into getCatalog(), the manager's catalog, not into the catalog
                // parameter. The two are the same only when called through init.
                readRootCatalog(catalog, catalogFile);
            }
            else if (logger.isDebugEnabled())
            {
                logger.debug("XML catalog file doesn't exist - " + catalogFile);
            }
        }
    }

    /**
     * Reads the root catalog file, which presumably also 
     * chains all other catalog files.
     * @param catalog The Catalog object that is populated with values from catalog file.
     * @param catalogFile The catalog file that is accessed.
     * @throws XMLCatalogException Could not read catalog file.
     */
    protected void readRootCatalog(Catalog catalog, File catalogFile)
        throws XMLCatalogException
    {
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setValidating(false);

            SAXCatalogReader saxReader = new SAXCatalogReader(spf);
            // Use OASIS extended format.
            saxReader.setCatalogParser("urn:oasis:names:tc:entity:xmlns:xml:catalog",
                                      "catalog", "org.apache.xml.resolver.readers.OASISXMLCatalogReader");

            // The stream is closed only on success. If readCatalog throws, it stays open until
            // garbage collection.
            InputStream in = new FileInputStream(catalogFile);
            saxReader.readCatalog(getCatalog(), in);
            in.close();
        }
        catch (CatalogException ex)
        {
            throw new XMLCatalogException("Invalid catalog " + catalogFile + ": " + ex, ex);
        }
        catch (IOException ex)
        {
            throw new XMLCatalogException("Couldn't read catalog from " + catalogFile + ": " + ex, ex);
        }
    }

    /**
     * Registers custom Catalog reader.
     * 
     * @param catalog The Catalog object that is the recipient of registered reader.
     */
    protected void registerReader(Catalog catalog)
    {
        // This reader is registered for "application/xml", so catalog files chained from the root
        // catalog are parsed as OASIS XML catalogs.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(false);

        // Use OASIS standard SAXCatalogReader.
        SAXCatalogReader saxReader = new SAXCatalogReader(spf);
        saxReader.setCatalogParser("urn:oasis:names:tc:entity:xmlns:xml:catalog",
                                  "catalog", "org.apache.xml.resolver.readers.OASISXMLCatalogReader");
        catalog.addReader("application/xml", saxReader);
    }
}
