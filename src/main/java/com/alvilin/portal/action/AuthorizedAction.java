/*
 * Builds an XML snippet of button states for the selected instances and tasks and stores it in the
 * request attribute xmlResponse. Each action number is paired with either the instance id list
 * (id) or the task id list (tid), and appendButton writes one element per action whose body is the
 * boolean from verifyAction.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.AuthorizationAPIHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Reports, as XML, which actions may be executed on the selected instances and tasks.
 * 
 *
 */
public class AuthorizedAction  extends Action {

	private static final Logger log = Logger.getLogger(AuthorizedAction.class);
	
	
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
		String[] idStrings = form.getStrings("id");
		String[] tidStrings = form.getStrings("tid");
		if(log.isDebugEnabled()){ log.debug("instance ids = "+idStrings );}
		ArrayList<BigDecimal> selectedIds = new ArrayList<BigDecimal>();
		// A null array leaves the list empty, so every button checked against it reports false.
		if( idStrings !=null ){
		    for( int i=0; i<idStrings.length; i++){
			    selectedIds.add(  new BigDecimal(idStrings[i]) );
		    }
		}
		if(log.isDebugEnabled()){ log.debug("task ids = "+tidStrings );}
		ArrayList<BigDecimal> tselectedIds = new ArrayList<BigDecimal>();
		if( tidStrings !=null ){
		    for( int i=0; i<tidStrings.length; i++){
			    tselectedIds.add(  new BigDecimal(tidStrings[i]) );
		    }
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append( "<BUTTONSTATES>");
		appendButton( sb, 1, selectedIds);
		appendButton( sb, 2, selectedIds);
		appendButton( sb, 3, selectedIds);
		appendButton( sb, 5, selectedIds);
		
		// Actions 7, 8, 9, 10, 12 and 13 are checked against task ids; action 11 and all the
		// others use instance ids.
		appendButton( sb, 7, tselectedIds); 
		appendButton( sb, 13, tselectedIds);
		appendButton( sb, 8, tselectedIds);
		appendButton( sb, 9, tselectedIds);
		appendButton( sb, 10, tselectedIds);
		appendButton( sb, 11, selectedIds);
		appendButton( sb, 12, tselectedIds);
		
		appendButton( sb, 4, selectedIds);
		appendButton( sb, 6, selectedIds);
		appendButton( sb, 16, selectedIds);
		appendButton( sb, 17, selectedIds);
		
		sb.append( "</BUTTONSTATES>");
		if(log.isDebugEnabled()){ log.debug("xml value = "+sb.toString() );}
		req.setAttribute("xmlResponse", sb.toString() );

		return mapping.findForward("SUCCESS");
	}
	
	/**
	 * For action 5 and a true result this appends <actionButton5>true</actionButton5>; the tag
	 * name carries the action number.
	 */
	private void appendButton( StringBuffer sb, int action, List ids ){
		  sb.append("<actionButton")
		  .append(action)
		  .append(">")
		  .append( verifyAction( action, ids ) )
		  .append("</actionButton")
		  .append(action)
		  .append(">");
	}
	
	/**
	 * Returns false without calling the authorization service when nothing is selected, and also
	 * when the check throws, so one failing check reports false instead of aborting the whole
	 * response.
	 */
	private boolean verifyAction( int id, List selectedIds ){
		if( selectedIds == null || selectedIds.isEmpty() )
			return false;
		
		try{
			return AuthorizationAPIHelper.getInstance().canExecutesAction(id, selectedIds);
		}catch( Exception e ){
			e.printStackTrace();
			log.error("Failed to execute verfiyAction for action="+id,e);
		}
		
		return false; 
	}
}
