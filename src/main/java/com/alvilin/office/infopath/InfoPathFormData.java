/*
 * Carries the settings of an InfoPath form template: a version string, the root element name, the
 * index of the root schema, and the schema documents. DOM documents sit in a transient field, so
 * setSchemas also stores each one as an XML string plus its document URI. getSchemas rebuilds the
 * documents from those strings on first use after they are lost. The schema methods are
 * synchronized, so the documents and their string forms are read and rebuilt under one lock.
 */
package com.alvilin.office.infopath;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class InfoPathFormData implements Serializable
{
    private static final long serialVersionUID = -3269218758220995428L;
    private static final Logger logger = Logger.getLogger(InfoPathFormData.class);
    private String _solutionVersion;
    private String _rootElement;
    /**
     * Position of the root schema within the array passed to setSchemas; it is not checked against
     * that array's length.
     */
    private int _rootSchemaIndex;
    /** The schema documents are transient; for serialization they are converted to an array of strings. */
    private transient Document [] _schemas;
    private String [] _schemaXmls;
    private String [] _schemaUris;

    public void setTemplateVersion(String solutionVersion)
    {
        _solutionVersion = solutionVersion;
    }

    public String getTemplateVersion()
    {
        return _solutionVersion;
    }

    public void setRootSchemaElement(String rootElement)
    {
        _rootElement = rootElement;
    }

    public String getRootSchemaElement()
    {
        return _rootElement;
    }

    public void setRootSchemaDocumentIndex(final int i)
    {
        _rootSchemaIndex = i;
    }
    
    public int getRootSchemaDocumentIndex() 
    {
        return _rootSchemaIndex;
    }
 
    public synchronized void setSchemas(Document[] schemaDocs)
    {
    	_schemas = schemaDocs;
    	if(schemaDocs==null)
    	{
    		_schemaXmls = null;
    	}
    	else
    	{
    		// Both parallel arrays share one index, so the text and URI of schemaDocs[i] sit at
    		// position i.
    		_schemaXmls = new String[schemaDocs.length];
    		_schemaUris = new String[schemaDocs.length];
    		int length = schemaDocs.length;
    		for(int i = 0; i<length;i++)
    		{
    			Document doc = schemaDocs[i];
    			_schemaXmls[i] = XMLUtilities.getDomAsString( doc );
    			_schemaUris[i] = doc.getDocumentURI();  
    		}
    	}
    }
    
    public synchronized Document[] getSchemas() 
    {
    	// Rebuilds only when the documents are gone, for example after deserialization, and both
    	// string arrays exist. An entry that fails to parse stays null, and the error is only
    	// logged.
    	if( (_schemas == null) && (_schemaXmls!=null) && (_schemaUris!=null) )
    	{
    		_schemas = new Document[_schemaXmls.length];
    		int length = _schemaXmls.length;
    		for(int i=0;i<length;i++)
    		{
    			String xml = _schemaXmls[i];
    			try
    			{
    				_schemas[i] = XMLUtilities.stringToDom( xml );
    				_schemas[i].setDocumentURI( _schemaUris[i] );
    			}
    			catch (AlraNoException e)
    			{
    				logger.error( "Exception reading XML string to Document", e );
    			}
    		}
    	}
    	return _schemas;
    }
    
	public synchronized String[] getSchemaXmls()
	{
		return _schemaXmls;
	}
	
	public synchronized String[] getSchemaUris()
	{
		return _schemaUris;
	}
}
