package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.EpvVarValueContext;

import java.util.Date;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Shows whether the current value's effective-on timestamp is in the future.
 *
 */
public class EpvVarValueInFutureTag extends ContextTagSupport
		implements BooleanContext {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarValueInFutureTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarValueInFuture";

	/**
	 * Result of the test.
	 */
	private boolean inFuture = false;

	/**
	 * Checks the effective-on timestamp.
	 */
	public int doStartTag() throws JspTagException {

		EpvVarValueContext valuec =
			(EpvVarValueContext) findEnclosingContext(EpvVarValueContext.class);
		// This tag must sit inside a tag that supplies an EpvVarValueContext.
		if (valuec == null) {
			throwException(logCat, "servlet.jsptags.epvvarvalue", "1",
				new Object[] { getTagName()});
		}

		EpvVarValue value = valuec.getEpvVarValue();
		try {
			// The comparison uses server time, not the local clock. A null value or a null
			// effective-on time lands in the catch and becomes a tag error.
			inFuture = value.getEffectiveOn().after(
				ClientServicesDelegateFactory.getInstance().newInstance().
                    getServerTime());
		} catch (Exception e) {
			throwException(logCat, "servlet.jsptags", "1",
				new Object[] { getTagName()});
		}

		// The body is always included; enclosing boolean tags read the result through isTrue.
		return EVAL_BODY_INCLUDE;

	} // doStartTag

	/**
	 * Reset values on release.
	 */
	public void release () {

		super.release();
		// The result is reset so a reused instance does not carry an old answer over.
		inFuture = false;

	} // release

	/**
	 * Returns result.
	 */
	public boolean isTrue() {
		return inFuture;
	}

	/** 
	 * Returns the tag name.
	 */
	public String getTagName() {
		return TAG_NAME;
	}

}
