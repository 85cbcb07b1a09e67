/*
 * Aborts the process instances whose ids arrive in the form's id array, converting each to a
 * BigDecimal and handing the whole list to ProcessAPIHelper in one call. The returned count of
 * modified instances decides the forward: anything short of the number requested goes to FAILURE.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.ProcessAPIHelper;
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
 * Abort one or more instances
 * 
 *
 */
public class AbortInstance extends ActionWithFailure {
    
	private static final Logger log = Logger.getLogger(AbortInstance.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
    	String[] idStrings = form.getStrings("id");
    	List instanceIds = new ArrayList(idStrings.length);
    	for(int i=0; i<idStrings.length; i++) {
    		// A non-numeric id string makes the BigDecimal constructor throw NumberFormatException
    		// before any instance is aborted.
    		instanceIds.add(new BigDecimal(idStrings[i]));
    	}
    	int modified = ProcessAPIHelper.getInstance().abortInstances(instanceIds);
    	if(modified != instanceIds.size()) {
    		recordFailure(req, "abort.instance.failure", instanceIds.size(), modified);
    		return mapping.findForward("FAILURE");
    	}
    	return mapping.findForward("SUCCESS");
	}
}
