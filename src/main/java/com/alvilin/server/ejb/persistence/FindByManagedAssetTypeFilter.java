/*
 * Filter on asset type with optional MIME type and name; each longer constructor chains to the
 * shorter one, so any value not supplied stays null.
 */
package com.alvilin.server.ejb.persistence;

public class FindByManagedAssetTypeFilter implements Filter
{
	public FindByManagedAssetTypeFilter(final String type)
	{
		this.type = type;
	}

	public FindByManagedAssetTypeFilter(final String type, final String mimeType)
    {
    	this(type);
    	this.mimeType = mimeType;
    }

	public FindByManagedAssetTypeFilter(final String type, String mimeType, final String name)
    {
    	this(type, mimeType);
    	this.assetName = name;
    }

	public String getAssetType()
	{
		return this.type;
	}

	public String getMimeType()
    {
    	return mimeType;
    }

	public String getName()
	{
		return assetName;
	}


	/**
	 * Declared after the constructors, yet these initializers still run before any constructor
	 * body assigns the fields.
	 */
	private String type;
    private String mimeType = null;
    private String assetName = null;
}
