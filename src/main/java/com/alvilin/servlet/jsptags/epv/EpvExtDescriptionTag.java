/*
 * Prints the extended description of the enclosing context's current epv, using the EpvInfoTag
 * printing path.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.Epv;
import com.alvilin.core.StringUtilities;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvExtDescriptionTag extends EpvInfoTag
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvExtDescriptionTag.class.getName());
	public static final String TAG_NAME = "EpvExtDescription";

	@Override
	protected String getInsertValue(Epv epv) throws LswTagException
	{
		if(epv != null)
		{			
			// Quotes are replaced before newlines are converted, so whatever convertNewLines
			// inserts never passes through replaceQuotes; a null epv prints nothing.
			return StringUtilities.convertNewLines(replaceQuotes(epv.getExtDescription()));
		}
		else
			return null;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}
}
