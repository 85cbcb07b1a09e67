/*
 * Boolean context that is true when the current user preference has an assume name set. The value
 * is computed once in doStartTag, before the body is included, so nested tags read it through
 * isTrue.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class HasAssumedTag extends ContextTagSupport implements BooleanContext {

	public static final String fileVersion
	           = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(HasAssumedTag.class.
	      getName());
	public static final String TAG_NAME = "HasAssumed";

	private boolean hasAssumed = false;

        public int doStartTag() throws JspException {
   	  hasAssumed = (getUserPreference().getAssumeName() != null);
	  return EVAL_BODY_INCLUDE;
	}

	public void release() {
		super.release();
		// The flag is reset after super.release, so a reused instance starts out false.
		hasAssumed = false;
	}

	public boolean isTrue() {
		return hasAssumed;
	}

	/**
	 * Get this tag's CONSTANT tag name
	 */
	public String getTagName() {
	   return TAG_NAME;
	}

}
