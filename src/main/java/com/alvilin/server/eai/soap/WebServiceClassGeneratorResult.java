package com.alvilin.server.eai.soap;

import java.util.List;

/**
 * A value object to hold the data of the generated java web service class
 */
public class WebServiceClassGeneratorResult
{
    /// The name the java web service class.
    private String webServiceClassName;

    /// The name of the compiled class file of the java web service class.
    private String webServiceClassFile;

    /// The inner classes defined in the web service class.
    private List innerClasses;

    /**
     * @return String
     */
    public String getWebServiceClassName()
    {
        return webServiceClassName;
    }

    /**
     * Sets the name of the java web service class.
     */
    public void setWebServiceClassName( String webServiceClassName )
    {
        this.webServiceClassName = webServiceClassName;
    }

    /**
     * Get the name of the compiled class file of the java web service class.
     */
    public String getWebServiceClassFile()
    {
        return webServiceClassFile;
    }

    /**
     *  Set the name of the compiled class file of the java web service class.
     */
    public void setWebServiceClassFile( String webServiceClassFile )
    {
        this.webServiceClassFile = webServiceClassFile;
    }

    /**
     * Get the inner classes of the web service class.
     */
    public List getInnerClasses()
    {
        return innerClasses;
    }

    /**
     * Set the inner classes for the web service
     */
    public void setInnerClasses( List innerClasses )
    {
        this.innerClasses = innerClasses;
    }
}
