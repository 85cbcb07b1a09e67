/*
 * Runs a template insert: the tag's body runs first so nested put tags can store named content in
 * this tag's map, then doEndTag includes the template page, whose get tags read that map from the
 * ContentMapStack. The map is pushed on start and popped after the include, so each nested insert
 * sees its own content.
 */
package com.alvilin.servlet.jsptags.template;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TemplateContext;
import com.alvilin.servlet.jsptags.template.util.Content;
import com.alvilin.servlet.jsptags.template.util.ContentMap;
import com.alvilin.servlet.jsptags.template.util.ContentMapStack;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * @see GetTag
 * @see PutTag
 */
public class InsertTag extends ContextTagSupport implements TemplateContext {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(InsertTag.class
			.getName());

	public static final String TAG_NAME = "TemplateInsert";
	public static final String ATTR_TEMPLATE = "zTemplate";
	public static final String[] ATTRIBUTE_NAMES = {ATTR_TEMPLATE};

	private ContentMap map = new ContentMap();

	private String template;

	public void setZTemplate(String value) {
		template = value;
	}

	public String getZTemplate() {
		return template;
	}

	public int doStartTag() throws JspException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("doStartTag() " + getZTemplate());
		}
		//
		// Set up an Map and store it in
		// the ContentMapStack. This Map will
		// be available to any nested GetTags
		//
		ContentMapStack.push(pageContext, map);
		// EVAL_BODY_INCLUDE runs the body without buffering, and that is when enclosed put tags
		// call put to fill the map.
		return (EVAL_BODY_INCLUDE);
	}

	public int doEndTag() throws JspException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("doEndTag() starting " + getZTemplate());
		}
		try {

			//
			// Include the specified path.
			//
			pushTag();
			pageContext.include(getZTemplate());
			popTag();
		} catch (Exception ex) {
			logCat.error("exception " + ex.getMessage(), ex);

			throwException(logCat, "servlet.jsptags", "1", new Object[] {
					ex.getMessage(), getTagName() });
		}
		// The pop comes only after the include because the included template's get tags peek this
		// map.
		ContentMapStack.pop(pageContext);
		return (EVAL_PAGE);
	}

	public void put(String name, String content, boolean direct) {
		map.put(name, new Content(content, direct));
	}

	public void release() {
		super.release();
		template = null;
		// A new map is made rather than the old one reused, so a pooled instance starts its next
		// use with no content left from the last.
		map = new ContentMap();
	}

	public String getTagName() {
		return (TAG_NAME);
	}
}
