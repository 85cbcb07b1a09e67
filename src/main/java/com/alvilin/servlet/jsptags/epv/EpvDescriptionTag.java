/*
 * Prints the description of the current epv of the enclosing epv context after replaceQuotes;
 * finding the context and writing the text are done by EpvInfoTag.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.Epv;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvDescriptionTag extends EpvInfoTag
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvDescriptionTag.class.getName());
	public static final String TAG_NAME = "EpvDescription";

	@Override
	protected String getInsertValue(Epv epv) throws LswTagException
	{
		// Returning null keeps the tag silent.
		if(epv != null)
			return replaceQuotes(epv.getDescription());
		else
			return null;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}
}
