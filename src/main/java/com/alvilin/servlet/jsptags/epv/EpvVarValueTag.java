/*
 * Picks one value of the EPV variable from the enclosing EpvVarContext by matching its external ID
 * string. It exposes that value to nested tags as an EpvVarValueContext and to widgets as the
 * initial value through WebWidgetContext. The ID comes from the zEpvVarValueId attribute, and
 * getStringValue is used as a fallback.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvVarContext;
import com.alvilin.servlet.jsptags.context.EpvVarValueContext;
import com.alvilin.servlet.jsptags.context.WebWidgetContext;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvVarValueTag extends ContextTagSupport implements EpvVarValueContext, WebWidgetContext {

	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(EpvVarValueTag.class.getName());

	public static final String TAG_NAME = "EpvVarValue";

	public static final String ATTR_EPVVARVALUE_ID = "zEpvVarValueId";
	public static final String[] ATTRIBUTE_NAMES = { ATTR_EPVVARVALUE_ID };

	private EpvVarValue epvVarValue = null;
	private String zEpvVarValueId = null;

	public void setZEpvVarValueId(String zepvvarvalueid) {
		zEpvVarValueId = zepvvarvalueid;
	}

	public String getZEpvVarValueId() {
		// An empty attribute counts as unset, so the value from getStringValue is used instead.
		if (zEpvVarValueId == null || "".equals(zEpvVarValueId)) {
			return getStringValue(ATTR_EPVVARVALUE_ID);
		} else {
			return zEpvVarValueId;
		}
	}

	public int doStartTag() throws JspException {
		// Cleared first so that a lookup with no match leaves null rather than the value from an
		// earlier use.
		epvVarValue = null;
		try {
			EpvVarContext varc = (EpvVarContext) findEnclosingContext(EpvVarContext.class);
			
			VersioningContext context = getVersioningContext();

			List<EpvVarValue> values = varc.getEpvVar().getEpvVarValues(context);
			for (EpvVarValue value : values) {
				// Compares the external string form of each ID; the first match wins. Because
				// getZEpvVarValueId is called on every pass, the fallback lookup may run more than
				// once.
				if (ID.toExternalString(value.getEpvVarValueId()).equals(getZEpvVarValueId())) {
					epvVarValue = value;
					break;
				}

			}
		} catch (Exception ce) {
			ce.printStackTrace();
			// Any failure, including one from the context lookup, is reported through the
			// "servlet.jsptags.epv" key "2".
			throwException(logCat, "servlet.jsptags.epv", "2");
		}
		// The body is included even when no value matched; in that case nested tags get null from
		// getEpvVarValue.
		return EVAL_BODY_INCLUDE;
	}

	public void release() {
		epvVarValue = null;
		zEpvVarValueId = null;
	}

	/**
	 * retrives epvVarValue
	 * 
	 * @throws LswTagException
	 */
	public EpvVarValue getEpvVarValue() throws LswTagException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("getEpvVarValue(...) epvVarValue " + epvVarValue);
		}
		return epvVarValue;
	}

	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Returns the matched value's text, or null when no value matched.
	 */
	public String getInitialValue() throws LswTagException {
		if (epvVarValue != null) {
			return epvVarValue.getValue();
		} else {
			return null;
		}
	}

}
