/*
 * Fetches the user information for the real user id and holds it for nested tags, which read it
 * through getUser. It then includes its body once.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.UserContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <strong>AssumeUser</strong> obtains user information for the real current user.
 */
public class AssumeUserTag extends ContextTagSupport implements UserContext {
	public static final String fileVersion
	           = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(AssumeUserTag.class.
	      getName());
	public static final String TAG_NAME = "AssumeUser";

	private UserInfo user = null;

	public int doStartTag() throws JspException {
		try {
                        // Two delegates are created from the factory. The inner one supplies the
                        // real user id, and the outer one fetches that user's information, with
                        // null passed as the second argument.
                        user = SecurityDelegateFactory.getInstance().newInstance()
                                .getUserInformation(SecurityDelegateFactory.getInstance().newInstance().getRealUserId(), null);
                        return EVAL_BODY_INCLUDE;
                } catch(AlraNoException le) {
                  // Only the AlraNoException's message is carried into the JspException.
                  throw new JspException(le.getMessage());
                }
	}

	public void release() {
		user = null;
	}

	public UserInfo getUser() throws LswTagException {
		return user;
	}

	/**
	 * Get this tag's CONSTANT tag name
	 */
	public String getTagName() {
	   return TAG_NAME;
	}

}
