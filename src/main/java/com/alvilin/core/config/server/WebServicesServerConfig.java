/*
 * Holds the web services server settings as bean properties and maps XML schema types to Java
 * classes through the typeMapping entries. findJavaClass turns a QName into its string key, scans
 * the entries in array order and loads the class named by the first entry whose key matches.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class WebServicesServerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * This is a primitive, so unset it reads as 0 rather than null. Nothing here gives 0 a meaning
     * or rejects negative values.
     */
    private int timeout;
    private String tempDirectory;
    private String templateFile;
    private String compilerClasspath;
    private String guestUserPassword;
    /**
     * This flag is only stored. Nothing here decrypts guestUserPassword whatever the flag says,
     * and unset it reads as false.
     */
    private boolean guestPasswordEncrypted;
    private String guestUser;
    private boolean includeStackTraceOnError;

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public String getTempDirectory()
    {
        return tempDirectory;
    }

    public void setTempDirectory(String tempDirectory)
    {
        this.tempDirectory = tempDirectory;
    }

    public String getTemplateFile()
    {
        return templateFile;
    }

    public void setTemplateFile(String templateFile)
    {
        this.templateFile = templateFile;
    }

    public String getCompilerClasspath()
    {
        return compilerClasspath;
    }

    public void setCompilerClasspath(String compilerClasspath)
    {
        this.compilerClasspath = compilerClasspath;
    }

    public String getGuestUserPassword()
    {
        return guestUserPassword;
    }

    public void setGuestUserPassword(String guestUserPassword)
    {
        this.guestUserPassword = guestUserPassword;
    }

    public boolean isGuestPasswordEncrypted()
    {
        return guestPasswordEncrypted;
    }

    public void setGuestPasswordEncrypted(boolean guestPasswordEncrypted)
    {
        this.guestPasswordEncrypted = guestPasswordEncrypted;
    }

    public String getGuestUser()
    {
        return guestUser;
    }

    public void setGuestUser(String guestUser)
    {
        this.guestUser = guestUser;
    }

    public boolean isIncludeStackTraceOnError()
    {
        return includeStackTraceOnError;
    }

    public void setIncludeStackTraceOnError(boolean includeStackTraceOnError)
    {
        this.includeStackTraceOnError = includeStackTraceOnError;
    }
    private ClassMappingConfig[] typeMapping;

    public ClassMappingConfig[] getTypeMapping()
    {
        return typeMapping;
    }

    /**
     * Keeps the array reference as given, so later changes to its elements show up in
     * findJavaClass.
     */
    public void setTypeMapping(ClassMappingConfig[] typeMapping)
    {
        this.typeMapping = typeMapping;
    }

    /**
     * The class mapped to the XML schema type (key "{namespace}localPart"), or null when none is
     * (or it cannot be loaded).
     */
    public Class findJavaClass(javax.xml.namespace.QName xsdType)
    {
        // QName.toString gives "{urn:a}Order" for namespace urn:a and local part Order, but just
        // "Order" when the namespace is empty. A null type leaves key null, which no entry's key
        // equals, so the method returns null.
        String key = xsdType == null ? null : xsdType.toString();
        if (typeMapping != null)
            for (ClassMappingConfig c : typeMapping)
                if (c.getKey() != null && c.getKey().equals(key))
                {
                    try
                    {
                        // The first matching entry decides: its class is loaded and initialized
                        // through the thread's context class loader. Only ClassNotFoundException
                        // is turned into null, and later entries are not tried.
                        return Class.forName(c.getJavaClass(), true, Thread.currentThread().getContextClassLoader());
                    }
                    catch (ClassNotFoundException e)
                    {
                        return null;
                    }
                }
        return null;
    }
}
