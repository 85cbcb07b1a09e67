package com.alvilin.servlet.jsptags.template;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.template.util.Content;
import com.alvilin.servlet.jsptags.template.util.ContentMap;
import com.alvilin.servlet.jsptags.template.util.ContentMapStack;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Prints out template content into the output stream.
 * 
 * @see InsertTag
 * @see PutTag
 */
public class GetTag extends ContextTagSupport {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(GetTag.class
			.getName());

	public static final String TAG_NAME = "TemplateGet";
	public static final String ATTR_NAME = "zName";
	public static final String ATTR_ROLE = "zRole";
	public static final String[] ATTRIBUTE_NAMES = { ATTR_NAME, ATTR_ROLE };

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

	/**
	 * A role check comes first, so users outside zRole get nothing at all. Otherwise the named
	 * content is taken from the innermost ContentMap pushed by an enclosing InsertTag.
	 */
	public int doStartTag() throws JspException {
		if (logCat.isDebugEnabled()) {
			logCat.debug("doStartTag() " + getZName());
		}
		HttpServletRequest request = (HttpServletRequest) (pageContext
				.getRequest());
		String role = getZRole();
		if (role != null) {
			//
			// If a role was specified, but the current user is
			// not in that role, do not produce any content
			// regardless of whether the content is direct
			// or path based.
			//
			if (!request.isUserInRole(role)) {
				return (SKIP_BODY);
			}
		}

		// peek is expected to return the map of the nearest enclosing InsertTag; used outside one,
		// the lookup below has no map to work with.
		ContentMap map = ContentMapStack.peek(pageContext);

		// An unknown name is not an error and only produces a debug message.
		Content content = map.get(getZName());
		if (content != null) {
			if (content.isDirect()) {
				//
				// If the content is direct,
				// simply print it to the output stream.
				//
				try {
					JspWriter out = pageContext.getOut();
					out.print(content.toString());
				} catch (IOException ex) {
					throwException(logCat, "servlet.jsptags", "1", ex);
				}
			} else {
				//
				// If the content is not direct,
				// then it is a path and thus
				// should be included
				//
				try {
					JspWriter out = pageContext.getOut();
					// The writer is flushed before include so buffered output appears ahead of the
					// included page.
					out.flush();

					// pushTag and popTag bracket the include; if include throws, popTag is skipped
					// before the exception is raised.
					pushTag();
					pageContext.include(content.toString());
					popTag();
				} catch (Exception ex) {
					throwException(logCat, "servlet.jsptags", "1", ex);
				}
			}
		} else {
			if (logCat.isDebugEnabled()) {
				logCat.debug("No content found for name " + getZName());
			}
		}
		return (SKIP_BODY);
	}

	public void release() {
		super.release();
		role = null;
		name = null;
	}

	public String getTagName() {
		return (TAG_NAME);
	}
}
