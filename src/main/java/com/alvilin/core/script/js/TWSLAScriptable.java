/*
 * Exposes an SLA's tracked status to scripts: the violation level and value are read from a status
 * looked up by the SLA reference in the current versioning context. The status is fetched once per
 * object and cached, and the getters turn lookup failures into JavaScript runtime errors.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.sla.SLAStatus;
import com.alvilin.core.sla.SLATracking;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;

/**
 * A JavaScript SLA object.
 */
public class TWSLAScriptable extends TWScriptableObject
{
	private static final Logger logger = Logger.getLogger(TWSLAScriptable.class);
	private Reference<POType.SLA> slaId;
	private SLAStatus slaStatus;

	public void setSLAId(Reference<POType.SLA> slaId)
	{
		this.slaId = slaId;
	}
	
	public Reference<POType.SLA> getSLAId()
	{
		return slaId;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getClassName()
	{
		return "TWSLA";
	}

	/**
	 * Script errors here hide the AlraNoException detail; the full cause appears only in the
	 * log.
	 */
	public double jsGet_violationLevel()
	{
		VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
		try
		{
			return getSLAStatus(context).getViolationLevel();
		}
		catch (AlraNoException e)
		{
			logger.error("Error evaluating SLA status", e);
			throw Context.reportRuntimeError("Unable to evalute SLA status");
		}
	}
	
	public BigDecimal jsGet_value()
	{
		VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
		try
		{
		return getSLAStatus(context).getValue();
		}
		catch (AlraNoException e)
		{
			logger.error("Error evaluating SLA status", e);
			throw Context.reportRuntimeError("Unable to evalute SLA status");
		}
	}
	
	public String toString()
	{
		// Falls back to the default rendering when no reference is set, no versioning context is
		// current, or the status lookup fails, which is only logged.
		if (slaId != null)
		{
			VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
			if (context != null)
			{
				try
				{
					return String.valueOf(getSLAStatus(context).getViolationLevel());
				}
				catch (AlraNoException e)
				{
					logger.error("Error evaluating SLA status", e);
				}
			}
		}
		return super.toString();
	}

	protected SLAStatus getSLAStatus(VersioningContext context) throws AlraNoException
	{
		// The first lookup is cached, so later calls return the same status even if a different
		// context is passed.
		if(slaStatus == null)
		{
			slaStatus = SLATracking.getState(context, slaId);
		}
		return slaStatus;
	}
}
