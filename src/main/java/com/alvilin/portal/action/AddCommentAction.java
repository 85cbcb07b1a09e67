/*
 * Adds a comment to a process instance, or answers an existing help-request comment, depending on
 * the form's commentType value. Two specific type codes send the body to ignoreHelpRequest or
 * replyHelpRequest along with the replyToCommentId; any other value, including null, adds a plain
 * comment to the bpdInstanceId.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.ProcessAPIHelper;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AddCommentAction extends Action {

	private static final Logger log = Logger.getLogger(AddCommentAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
    	String idString = form.getString("bpdInstanceId");
    	String commentIdString = form.getString("replyToCommentId");
    	String commentBody = form.getString("comment");
    	String commentType = form.getString("commentType");
    	// The instance id is parsed on every path, so a non-numeric bpdInstanceId fails with
    	// NumberFormatException even when only a help request is being answered.
    	BigDecimal bpdInstanceId = new BigDecimal(idString);
    	if( "66".equals(commentType)){
    		BigDecimal commentId = new BigDecimal(commentIdString);
    		ProcessAPIHelper.getInstance().ignoreHelpRequest(commentId, commentBody);
    	}else if( "65".equals(commentType)){
    		BigDecimal commentId = new BigDecimal(commentIdString);
    		ProcessAPIHelper.getInstance().replyHelpRequest(commentId, commentBody);
    	}else{
    		ProcessAPIHelper.getInstance().addComment(bpdInstanceId, commentBody);
    	}
    	return mapping.findForward("SUCCESS");
	}
}
