/*
 * Loads all priorities from a new priority DAO into the request attribute "priorities" for the
 * view that picks a new task priority, then forwards to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.server.psapi.dao.PriorityDAO;
import com.alvilin.server.psapi.dao.PriorityDAOImpl;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangePrioritySetup extends Action
{
    private static final Logger log = Logger.getLogger(ChangePrioritySetup.class);

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req,
            HttpServletResponse resp)
        throws Exception {
        PriorityDAO priorityDAO = new PriorityDAOImpl();
        // The cast assumes the DAO returns an ArrayList; any other List type throws
        // ClassCastException.
        ArrayList priorities = (ArrayList) priorityDAO.findPriorities();
        req.setAttribute("priorities", priorities);
        return mapping.findForward("SUCCESS");
    }    
}
