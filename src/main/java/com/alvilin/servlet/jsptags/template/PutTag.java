package com.alvilin.servlet.jsptags.template;

import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.TemplateContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class PutTag extends ContextBodyTagSupport{
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(PutTag.class
			.getName());

	// Tag
	public static final String TAG_NAME = "TemplatePut";

	// Attributes
	public static final String ATTR_NAME = "zName";
	public static final String ATTR_ROLE = "zRole";
	public static final String ATTR_CONTENT = "zContent";
	public static final String ATTR_DIRECT = "zDirect";
	public static final String[] ATTRIBUTE_NAMES =
	{ ATTR_NAME, ATTR_ROLE, ATTR_CONTENT, ATTR_DIRECT	};

	private String name;

	public void setZName(String value) {
		name = value;
	}

	public String getZName() {
		return name;
	}

	private String role;

	public void setZRole(String value) {
		role = value;
	}

	public String getZRole() {
		return role;
	}

	private String content = null;

	public void setZContent(String value) {
		content = value;
	}

	public String getZContent() {
		return content;
	}

	private String direct = null;

	public void setZDirect(String value) {
		direct = value;
	}

	public String getZDirect() {
		return direct;
	}

	/**
	 * Work happens at the end tag so the body content is available. A user outside zRole stores
	 * nothing, and the rest of the page still runs.
	 */
	public int doEndTag() throws JspException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("doEndTag() " + getZName());
		}

		HttpServletRequest request = (HttpServletRequest) (pageContext
				.getRequest());
		if (role != null) {
			if (!request.isUserInRole(role)) {
				return (EVAL_PAGE);
			}
		}

		TemplateContext tc = null;
		// Only a NullPointerException from the lookup is turned into an error; a null result is
		// not checked before use.
		try {
			tc = (TemplateContext) findEnclosingContext(TemplateContext.class);
		} catch (NullPointerException npe) {
			throwException(logCat, "servlet.jsptags.template", "1",
					new Object[] {
							getTagName()});
		}

		tc.put(name, getContent(), getDirect());

		return (EVAL_PAGE);
	}

	public void release() {
		super.release();
		role = null;
		direct = null;
		content = null;
		name = null;
	}

	/**
	 * Content must come from exactly one of the body or zContent. A body combined with
	 * zDirect="false" is rejected; any other zDirect value is allowed.
	 */
	private String getContent() throws JspException {
		String bodyAndContentMismatchError =
			"Please specify template content in this tag's body or with the content attribute, but not both.";
		String bodyAndDirectMismatchError = "If content is specified in the tag body, the direct attribute must be true.";
		boolean hasBody = hasBody();
		boolean contentSpecified = (content != null);

		//
		//Specified in both places or in neither place?
		//
		if ((hasBody && contentSpecified) || !hasBody && !contentSpecified)
			throw new JspException(bodyAndContentMismatchError);

		//
		//If specified in the tag body, then direct must be true.
		//
		if (hasBody && direct != null && direct.equalsIgnoreCase("false"))
			throw new JspException(bodyAndDirectMismatchError);

		//
		//Return the content specified in the tag body, else the value of the content attribute.
		//
		return hasBody ? bodyContent.getString() : content;
	}

	/**
	 * An empty body string counts as no body, so whitespace-only bodies still count as a body.
	 */
	private boolean hasBody() {
		if (bodyContent == null)
			return false;
		
		return !bodyContent.getString().equals("");
	}

	/**
	 * Content given in the tag body is always direct; content from the
	 * content attribute is direct whenever the direct attribute is set to anything but false.
	 * @return whether the content is printed directly rather than included as a path
	 */
	private boolean getDirect() {
		if (hasBody())
			return true;

		// Any non-null zDirect other than "false" marks attribute content as direct.
		return (direct != null && !direct.equalsIgnoreCase("false"));
	}
	
	public String getTagName ()
	{
		return ( TAG_NAME );
	}
}
