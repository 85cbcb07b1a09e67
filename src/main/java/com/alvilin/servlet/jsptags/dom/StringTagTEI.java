/*
 * Declares to the JSP translator a new String scripting variable, named by the zVariable attribute
 * and visible from the tag's start onward.
 */
package com.alvilin.servlet.jsptags.dom;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class StringTagTEI extends TagExtraInfo
{
	
	public VariableInfo[] getVariableInfo(TagData data)
	{
		String varName = data.getAttributeString("zVariable");
		
		// No zVariable attribute means no variable is declared.
		if(varName == null)
			return new VariableInfo[0];		
		
		VariableInfo info1 = new VariableInfo(varName, String.class.getName(), true, VariableInfo.AT_BEGIN);		
		VariableInfo[] info = {info1};

		return info;
	}
}
