/*
 * Parses task ids from form property "id" and calls modifyTask once for each task, one by one,
 * always forwarding to SUCCESS afterwards. No count is compared, so a failure shows only as an
 * exception thrown out of execute.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ResumeTasks extends ActionWithFailure {
	
	private static final Logger log = Logger.getLogger(ResumeTasks.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		
		DynaActionForm form = (DynaActionForm) actionForm;
		String[] idStrings = form.getStrings("id");
		
		// The array has one slot per submitted id, filled in form order.
		BigDecimal[] tasksIds = new BigDecimal[idStrings.length];
		for(int i=0; i<idStrings.length; i++) {
			tasksIds[i] = new BigDecimal(idStrings[i]);
		}

		// If modifyTask throws for one task, the loop stops; tasks earlier in the array stay
		// resumed and later ones are left untouched.
		resumeTasks(tasksIds);
		
		return mapping.findForward("SUCCESS");
	}
	
	private void resumeTasks(BigDecimal[] tasksIds) throws Exception {
		
		// A new delegate instance is obtained for each task rather than shared across the loop.
		for( int i=0; i<tasksIds.length; i++ ) {
			// only the task state is changed; "11" is the state code passed to resume the task
			TaskServicesDelegateFactory.getInstance().newInstance().modifyTask(
				null, tasksIds[i], null, 
				null, null, 
				null, null, 
				null, "11");
		}
		
	}
	
}
