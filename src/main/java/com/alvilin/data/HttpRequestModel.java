/*
 * Holds a serializable copy of one HTTP request: principal name, headers, parameters, cookies,
 * session key, user preference and versioning context. The constructor and the methods that add or
 * set request data are package-private, so only code in this package fills the model, and the
 * public getters read it afterwards. Headers and parameters keep one value per name, the last one
 * added, while cookies keep every entry in arrival order.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.UserPreference;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data structure representing information obtained from an http servlet
 * request object.
 */
public class HttpRequestModel implements Serializable
{
	private final String principalName;
	private final Map headers = new HashMap();
	private final Map parameters = new HashMap();
	private BigDecimal sessionUidKey;
	private UserPreference userPreference;
	private final List cookies = new ArrayList();
	private VersioningContext versioningContext;

	HttpRequestModel(String principalName)
	{
		this.principalName = principalName;
	}

	/**
	 * Returns the versioning context associated with the originating request.
	 * @return the versioning context, or null if none is associated.
	 */
	public VersioningContext getVersioningContext()
	{
		return versioningContext;
	}

	/**
	 * Associates a versioning context with the originating request.
	 * @param versioningContext the versioning context, or null if none.
	 */
	public void setVersioningContext(VersioningContext versioningContext)
	{
		this.versioningContext = versioningContext;
	}


	public String getPrincipalName()
	{
		return principalName;
	}


	void addHeader(String name, String value)
	{
		headers.put(name, value);
	}


	public String getHeader(String name)
	{
		return (String) headers.get(name);
	}


	void addParameter(String name, String value)
	{
		parameters.put(name, value);
	}


	public String getParameter(String name)
	{
		return (String) parameters.get(name);
	}


	/**
	 * Iterates the map's key set, so the order of names is not defined.
	 */
	public Iterator getParameterNames()
	{
		return parameters.keySet().iterator();
	}


	void setSessionUidKey(BigDecimal sessionUidKey)
	{
		this.sessionUidKey = sessionUidKey;
	}


	public BigDecimal getSessionUidKey()
	{
		return sessionUidKey;
	}


	void setUserPreference(UserPreference userPreference)
	{
		this.userPreference = userPreference;
	}


	public UserPreference getUserPreference()
	{
		return userPreference;
	}


	void addCookie(String name, String value)
	{
		cookies.add( new CookieData(name, value) );
	}


	/**
	 * Returns the internal list itself, so changes made by a caller change this model.
	 */
	public List getCookies()
	{
		return cookies;
	}

	/**
	 * Case-sensitive exact match returning the first cookie added under that name, or null; the
	 * name must be non-null.
	 */
	public CookieData getCookie(final String name)
	{
		for (int i = 0 ; i < cookies.size(); i++ )
		{
			final CookieData c = (CookieData) cookies.get(i);
			if (name.equals(c.getName())) return(c);
		}

		return(null);
	}


	/**
	 * Case-insensitive prefix match returning a new list in insertion order; for example "Sess"
	 * matches both "SESSIONID" and "session_x".
	 */
	public List getCookiesStartsWith(final String name)
	{
		final String lc = name.toLowerCase();
		final List result = new ArrayList(cookies.size());

		for (int i = 0 ; i < cookies.size(); i++ )
		{
			final CookieData c = (CookieData) cookies.get(i);
			if (c.getName().toLowerCase().startsWith(lc)) result.add(c);
		}

		return(result);
	}

	/**
	 * Inner rather than static nested, so each instance holds its enclosing model and serializing
	 * a cookie also serializes that model; the private constructor means only addCookie creates
	 * them.
	 */
	public class CookieData implements Serializable
	{
		private final String name;
		private final String value;

		private CookieData(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}


		public String getValue()
		{
			return value;
		}
	}

} // end HttpRequestModel
