/*
 * Looks up a task, and where possible its process instance and diagram, and exposes all three as
 * request attributes. Ids come from the form; when a form value is blank, the value remembered in
 * the session is used instead. Non-blank form values are written back to the session, so later
 * requests without ids reuse the last ones.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TaskDetailsAction extends Action {

  private static final Logger log = Logger.getLogger(TaskDetailsAction.class);

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest req, HttpServletResponse resp) throws Exception {
    DynaActionForm form = (DynaActionForm) actionForm;
    HttpSession session = req.getSession();

    String instanceIdString = defaultFromSession(session, "bpdInstanceId",
        form.getString("bpdInstanceId"));
    long bpdInstanceId = getLong(instanceIdString);

    String taskIdString = defaultFromSession(session, "taskId", form
        .getString("taskId"));
    // A missing or unparseable task id becomes -1, which is still passed to findTaskById.
    long taskId = getLong(taskIdString);

    Task task = SearchAPIHelper.getInstance().findTaskById(
        new BigDecimal(taskId));

    BPDInstance bpdInstance = null;
    // An instance id of 0 or below, including the -1 fallback, skips both the instance and the
    // diagram lookups, so those attributes are null.
    if (bpdInstanceId > 0)
      bpdInstance = SearchAPIHelper.getInstance().findBPDInstanceById(
          new BigDecimal(bpdInstanceId));

    BPD bpd = null;
    // The diagram is looked up by instance id, and only after an instance was found.
    if (bpdInstance != null)
      bpd = SearchAPIHelper.getInstance().findBPDByBPDInstanceId(
          new BigDecimal(bpdInstanceId));

    req.setAttribute("bpd", bpd);
    req.setAttribute("bpdInstance", bpdInstance);
    req.setAttribute("task", task);
    return mapping.findForward("SUCCESS");
  }

  /**
   * A null or whitespace-only value returns the session value, which may itself be null. A
   * non-blank value replaces the stored session value and is returned.
   */
  private String defaultFromSession(HttpSession session, String key,
      String value) {
    if (value == null || value.trim().length() == 0)
      return (String) session.getAttribute(key);
    session.setAttribute(key, value);
    return value;
  }

  /**
   * Maps null, the literal text null and non-numeric text to -1. For example, "42" gives 42, while
   * "abc" logs the exception and gives -1.
   */
  private long getLong(String param) {
    if ("null".equals(param))
      return -1;
    try {
      return (param != null) ? Long.parseLong(param) : -1;
    } catch (NumberFormatException e) {
      log.error("Exception", e);
      return -1;
    }
  }
}
