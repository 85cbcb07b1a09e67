/*
 * Sets one due date on a batch of tasks and passes the form's force flag to the task helper. When
 * not every task changes, each task is rechecked against the date to tell a due-date conflict
 * apart from a general failure. The action forwards to the matching outcome and records both
 * counts.
 */
package com.alvilin.portal.action;

import com.alvilin.core.AlraNoException;
import com.alvilin.portal.helpers.TaskAPIHelper;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ChangeTaskDueDate extends ActionWithFailure {

	private static final Logger log = Logger.getLogger(ChangeTaskDueDate.class);
	
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp)
    	throws Exception {

        DynaActionForm form = (DynaActionForm)actionForm;
        String [] idStrings = form.getStrings("id");
        ArrayList taskIds = new ArrayList(idStrings.length);
        for (int i = 0; i < idStrings.length; i++) {
        	taskIds.add(new BigDecimal(idStrings[i]));
        }

        final Date dueDate = extractDueDate(form);
        // Only the exact lowercase string "true" sets force; "TRUE" or a missing field gives
        // false.
        final boolean force = "true".equals(form.getString("force"));
        final int modified = TaskAPIHelper.getInstance().changeTasksDueDate(taskIds, dueDate, force);
        if (modified != taskIds.size()) {
        	// The conflict outcome is chosen when at least one task rejects the date. Otherwise
        	// the shortfall is reported as a general FAILURE.
        	if (!dueDateOk(taskIds, dueDate)) {
                recordFailure(req, "change.task.dueDate.conflict", taskIds.size(), modified);
                return mapping.findForward("FAILURE_DUE_DATE_CONFLICT");
        	}
        	recordFailure(req, "change.task.dueDate.failure", taskIds.size(), modified);    		
            return mapping.findForward("FAILURE");
        }
        return mapping.findForward("SUCCESS");
	}

	private Date extractDueDate(DynaActionForm form) throws ParseException
	{
		// The field holds epoch milliseconds; a missing or non-numeric value throws
		// NumberFormatException.
		String utcMilliseconds = form.getString("due");
		return new Date(Long.parseLong(utcMilliseconds));
	}
    
    /**
     * Stops at the first task for which dueDateOkForTask is false. An empty collection returns
     * true.
     */
    private boolean dueDateOk(Collection taskIds, Date dueDate)
    	throws AlraNoException {
    	
    	Iterator it = taskIds.iterator();
    	while (it.hasNext()) {
			BigDecimal taskId = (BigDecimal)it.next();
	    	if (!TaskAPIHelper.getInstance().dueDateOkForTask(taskId, dueDate)) {
	    		return false;
	    	}
		}
		return true;
    }
}
