/*
 * Sends a help request about a process instance either to a single named user or to every user of
 * a role. When the to field starts with ROLE: in any letter case, the text after the first colon
 * is looked up as a user group and addHelpRequest is called once per role user; otherwise to is
 * passed through unchanged as the recipient name.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AddHelpRequestAction extends Action {

	private static final Logger log = Logger.getLogger(AddHelpRequestAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
    	String idString = form.getString("bpdInstanceId");
    	String hrBody = form.getString("helpRequest");
    	String to = form.getString("to"); 
    	// Long.parseLong limits the id to the long range and rejects decimals, unlike the
    	// BigDecimal(String) parsing used by the other actions.
    	BigDecimal id = BigDecimal.valueOf(Long.parseLong(idString));
    	if( to.toUpperCase().startsWith("ROLE:")){
    		     UserGroupAPIFacadeDelegate userGroupFacade = UserGroupAPIFacadeDelegateFactory.getInstance().newInstance();
    		     // For example, role:Managers yields the group name Managers, because only the
    		     // prefix test ignores case.
    		     String roleName = to.substring(to.indexOf(':')+1);
    		     UserGroup userGroup = userGroupFacade.findUserGroupByName(roleName);
    		     Collection roleUsers = userGroupFacade.getRoleUsers(userGroup.getUserGroupId());
    		     Iterator iter = roleUsers.iterator();
    		     while( iter.hasNext() ){
    		    	 User user = (User) iter.next();
    		         ProcessAPIHelper.getInstance().addHelpRequest(id, user.getUserName(), hrBody );
    		     }
    	}else{
    	    ProcessAPIHelper.getInstance().addHelpRequest(id, to, hrBody );
    	}
    	return mapping.findForward("SUCCESS");
	}
}
