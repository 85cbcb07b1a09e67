/*
 * Shared cache from qualified attribute names (tag.attribute) to AttributeDefault objects, held in
 * one lazily created static instance. AttributeConfigSource fills it through the
 * AttributeConfigUser methods, and tags read values through getDefaultValue. The cache is its own
 * source, and loadCacheData returns null for any key. doResetCache throws unless it runs while
 * clearAttributeConfigs has allowReset set.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.cache.GenericCache;
import com.alvilin.core.cache.GenericCacheSource;

import java.io.Serializable;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public
class
AttributeDefaultCache
extends
	GenericCache<String, AttributeDefault>
implements
	AttributeConfigUser, Serializable, GenericCacheSource<String, AttributeDefault>
{
	public static final String fileVersion = "#%#Id#%#";
	private static final Logger logCat = Logger.getLogger(AttributeDefaultCache.class);

	private static final String CACHE_NAME = "AttributeDefault";

	private static AttributeDefaultCache instance;

	public static void setConfigSource(AttributeConfigSource acs)
	{
		if (instance == null)
		{
			instance = new AttributeDefaultCache();
		}

		// Both static entry points create the same instance lazily, so configuration and lookups
		// share one cache whichever runs first.
		acs.register(instance);
	}

	public static
	String
	getDefaultValue(ServletRequest request, SessionState state, HttpSession session, String tagName, String attributeName)
	{
		if (instance == null)
		{
			instance = new AttributeDefaultCache();
		}

		return instance.getDefaultValueInternal(request, state, session, tagName, attributeName);
	}

	protected AttributeDefaultCache()
	{
		super(CACHE_NAME, "Stores default values for a tag class and attribute name");

		setSource(this);
	}

	public synchronized
	void
	addAttributeConfig(AttributeConfigInfo info)
	{
		this.cache.put(info.qualifiedAttributeName, new AttributeDefault(info));
	}

	private boolean allowReset = false;

	public synchronized
	void
	clearAttributeConfigs()
	{
		// Opens the guard checked by doResetCache for this one resetCache call only; both methods
		// synchronize on the instance.
		allowReset = Boolean.TRUE;
		resetCache();
		allowReset = Boolean.FALSE;
	}
	
	public synchronized
	void
	doResetCache()
	{
		if (allowReset)
		{
			super.doResetCache();
		}
		else
		{
			throw new AlraNoRuntimeException("CANNOT_RESET_THIS_CACHE", new String[0]);
		}
	}

	protected
	String
	getDefaultValueInternal (ServletRequest request, SessionState state, HttpSession session, String tagName, String attributeName)
		{
		// For example, tagName Folder and attributeName zFolderRequestedNumber give the key
		// Folder.zFolderRequestedNumber, which must match a properties key exactly.
		String
		qualifiedName = tagName + "." + attributeName;

		AttributeDefault
		ad = getCacheData (qualifiedName);

		if (logCat.isDebugEnabled ())
			logCat.debug ("getDefaultValue(...) tagName " + tagName + " attributeName " + attributeName);

		if (ad != null)
			{
			if (logCat.isDebugEnabled ())
				logCat.debug ("getDefaultValue(...) ad.value " + ad.getValue (request, state, session));

			return ad.getValue (request, state, session);
			}

		return null;
		}

	public AttributeDefault loadCacheData(String cacheName, String key)
	{
		return null;
	}

}
