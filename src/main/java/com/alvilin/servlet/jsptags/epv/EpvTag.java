/*
 * Looks up one epv from the external reference string in zEpvRef and exposes it to nested tags as
 * an EpvContext. The body is evaluated only when the reference is non-blank, resolves to an epv in
 * the current versioning context, and that epv is exposed to the session's user; otherwise the
 * body is skipped.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** Context tag used to look up an Epv based on
 *  a submitted Epv reference.
 *
 */
public class EpvTag extends ContextTagSupport implements EpvContext
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvTag.class.getName());
	public static final String TAG_NAME = "Epv";

	public static final String ATTR_EPV_REF = "zEpvRef";

	public static final String[] ATTRIBUTE_NAMES = 
	{
		ATTR_EPV_REF,
	};

	private Epv epv = null;
	/** external string for the epv reference. */
	private String zEpvRef = null;

	public void setzEpvRef(String zEpvRef)
	{
		this.zEpvRef = zEpvRef;
	}

	/**
	 * A value set directly wins unless null or empty; otherwise the attribute is read through
	 * getStringValue on every call.
	 */
	public String getzEpvRef()
	{
		if (zEpvRef != null && !"".equals(zEpvRef))
			return zEpvRef;

		return getStringValue(ATTR_EPV_REF);
	}

	public int doStartTag() throws JspException
	{
		try
		{
			String id = getzEpvRef();

			if (id == null || id.trim().length() == 0)
				return SKIP_BODY;

			Reference<POType.Epv> epvRef = POType.Epv.cast(Reference.fromExternalString(id));

			epv = EpvFactory.getInstance().findByPrimaryKey(
				getVersioningContext(),
				epvRef);
			
			if(epv != null)
			{
				RuntimeServicesDelegate delegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
				
				// An epv hidden from this user is treated as not found.
				if(!delegate.itemIsExposedToUser(epvRef, getSessionUid(), getVersioningContext()))
				{
					epv = null;
				}
			}

			if (epv != null)
				return EVAL_BODY_INCLUDE;

			return SKIP_BODY;
		}
		catch(Exception ce)
		{
			ce.printStackTrace();
			throwException(logCat, "servlet.jsptags.epv", "2");
		}

		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Clears state so a reused instance does not carry an earlier epv or reference.
	 */
	public void release()
	{
		epv = null;
		zEpvRef = null;
	}

	public Epv getEpv() throws LswTagException
	{
		if(logCat.isDebugEnabled())
			logCat.debug("getEpv(...) epv " + epv);

		return epv;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Parses zEpvRef anew on each call rather than keeping the parsed reference.
	 */
	public Reference<POType.Epv> getEpvReference() throws LswTagException
	{
		return POType.Epv.cast(Reference.fromExternalString(getzEpvRef()));
	}

	public String getEpvDisplayName() throws LswTagException
	{
		// Empty string when no epv was found or it was hidden.
		if(epv == null)
			return "";

		return epv.getName();
	}
}
