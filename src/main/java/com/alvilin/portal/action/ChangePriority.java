/*
 * Gives a batch of tasks a single priority. Task ids come from the repeated "id" field and the
 * priority from "priorityId". The number of tasks the task helper reports as changed is compared
 * with the number requested, and any shortfall is recorded with both counts before forwarding to
 * FAILURE.
 */
package com.alvilin.portal.action;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.portal.helpers.TaskAPIHelper;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ChangePriority extends ActionWithFailure {

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest req, HttpServletResponse resp) throws Exception {
		DynaActionForm form = (DynaActionForm)actionForm;
        String [] taskIdStrings = form.getStrings("id");
        List<BigDecimal> taskIds = new ArrayList<BigDecimal>(taskIdStrings.length);
        for (int i = 0; i < taskIdStrings.length; i++) {
        	taskIds.add(new BigDecimal(taskIdStrings[i]));
        }

        // The cast requires the form bean to declare priorityId as a BigDecimal property.
        ID<POType.Priority> priorityId = ID.get(POType.Priority, (BigDecimal)form.get("priorityId"));
        
        int modified = TaskAPIHelper.getInstance().changeTasksPriority(taskIds, priorityId);
        // For example, 4 ids with 3 changed records the counts 4 and 3 and forwards to FAILURE.
        if (modified != taskIds.size()) {
        	recordFailure(req, "change.priority.failure", taskIds.size(), modified);
            return mapping.findForward("FAILURE");
        }
        return mapping.findForward("SUCCESS");
	}
}
