/*
 * Prints the feedback text of the enclosing context's current epv after replaceQuotes, relying on
 * EpvInfoTag to find the context and write the result.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.Epv;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvFeedbackTag extends EpvInfoTag
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvFeedbackTag.class.getName());
	public static final String TAG_NAME = "EpvFeedback";

	@Override
	protected String getInsertValue(Epv epv) throws LswTagException
	{
		// A null epv returns null, which EpvInfoTag prints as nothing.
		if(epv != null)
			return replaceQuotes(epv.getFeedback());
		else
			return null;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}
}
