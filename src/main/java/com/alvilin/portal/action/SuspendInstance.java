/*
 * Converts each submitted instance id to a BigDecimal, asks ProcessAPIHelper to suspend those
 * instances, and compares the number modified with the number requested.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.ProcessAPIHelper;
import com.alvilin.portal.struts.ActionWithFailure;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SuspendInstance extends ActionWithFailure {

  private static final Logger log = Logger.getLogger(SuspendInstance.class);

  /**
   * Suspends the process instances whose ids are given in the form.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
    DynaActionForm form = (DynaActionForm)actionForm;

    String [] idStrings = form.getStrings("id");
    // Any id that is not a valid decimal throws NumberFormatException before any suspend call is
    // made.
    ArrayList instanceIds = new ArrayList(idStrings.length);
    for (int i=0; i<idStrings.length; i++) {
      instanceIds.add(new BigDecimal(idStrings[i]));
    }
    
    int modified = ProcessAPIHelper.getInstance().suspendInstances(instanceIds);
    
    // On a partial result, for example 3 requested and 2 modified, both counts are recorded in the
    // failure message and the action forwards to FAILURE. An empty id array gives 0 equals 0,
    // which leads to SUCCESS.
    if (modified != instanceIds.size()){
      recordFailure(req, "suspend.instance.failure", instanceIds.size(), modified);
      return mapping.findForward("FAILURE");
    }
    
    return mapping.findForward("SUCCESS");
  }
}
