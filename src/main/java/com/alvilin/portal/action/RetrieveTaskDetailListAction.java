/*
 * Reads a task id string and paging values from the form and stores the XML returned by
 * PortalIntegrations.taskDetails as the request attribute xmlResponse, then forwards to SUCCESS.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.service.PortalIntegrations;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RetrieveTaskDetailListAction extends Action {

  private static final Logger log = Logger.getLogger(RetrieveTaskDetailListAction.class);
    
  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest req, HttpServletResponse resp) throws Exception {

    DynaActionForm form = (DynaActionForm) actionForm;
    Integer startIndex = (Integer) form.get("startIndex");
    Integer maxRecords = (Integer) form.get("maxRecords");
    // If the paging values are missing, the start index defaults to 0 and the record count to 100.
    // Supplied values are passed through without any range check.
    int startIdx = startIndex == null ? 0 : startIndex.intValue();
    int maxRec = maxRecords == null ? 100 : maxRecords.intValue();
    
    req.setAttribute("xmlResponse", PortalIntegrations.taskDetails(
        form.getString("taskIds"),startIdx, maxRec));
    return mapping.findForward("SUCCESS");
  }

}
