/*
 * Assigns the selected tasks and then either redirects to run one of them or reports how many
 * assignments succeeded. needToRun holds only when the needToRun field is non-empty and exactly
 * one id is selected; that path checks authorization for action 7 first and then redirects the
 * browser, while the other path compares the assigned count against the number requested.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.helpers.TaskAPIHelper;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Assign the selected tasks to the logged in user. If a single task is
 * selected and needToRun is set, redirect to run it as well.
 * 
 *
 */
public class AssignTask extends ActionWithFailure {

	/**
	 * The single selected task id is appended to this base to build the redirect target.
	 */
	private static final String REDIRECT_URL_BASE = "/alrano/process.lsw?zWorkflowState=1&zTaskId=";

	private static final Logger log = Logger.getLogger(AssignTask.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
    	String[] idStrings = form.getStrings("id");
    	List instanceIds = new ArrayList(idStrings.length);
    	for(int i=0; i<idStrings.length; i++) {
    		instanceIds.add(new BigDecimal(idStrings[i]));
    	}
    	boolean needToRun = (form.get("needToRun") != null) && (form.getString("needToRun").length() > 0) && (idStrings.length == 1);
    	if( needToRun ){
    		// If this check fails, no assignment is made, but the redirect below still happens.
    		if( AuthorizationAPIHelper.getInstance().canExecutesAction(7, instanceIds)){
    		  TaskAPIHelper.getInstance().assignTasks(instanceIds);
    		}
    		if( log.isDebugEnabled() ){ log.debug("redirecting to run task with id ="+idStrings[0]); }
    		resp.sendRedirect( REDIRECT_URL_BASE+idStrings[0] );
    		// Returning null tells Struts the response is already complete after sendRedirect.
    		return null;
    	}else{
    	  int modified = TaskAPIHelper.getInstance().assignTasks(instanceIds);
    	  if(modified != instanceIds.size()) {
    		recordFailure(req, "assign.task.failure", instanceIds.size(), modified);
    		return mapping.findForward("FAILURE");
    	  }
        }
    	return mapping.findForward("SUCCESS");
	}
}
