/*
 * Writes an iCalendar document for either one process instance or one task. Exactly one of the
 * bpdInstanceId and taskId parameters must be given; otherwise a RuntimeException is thrown before
 * any output. The entity is loaded through SearchAPIHelper. ICalendarUtils then converts it,
 * together with a link to its details page built from the directory part of the request URL.
 */
package com.alvilin.portal.action;

import com.alvilin.portal.helpers.SearchAPIHelper;
import com.alvilin.portal.utils.ICalendarUtils;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.Task;

import java.math.BigDecimal;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetCalendarAction extends Action {
    private static final String MIME_TYPE_CALENDAR = "text/Calendar";
    private static final String PARAM_NAME_BPD_INSTANCE_ID = "bpdInstanceId";
    private static final String PARAM_NAME_TASK_ID = "taskId";

    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception {

        String bpdInstanceId = request.getParameter(PARAM_NAME_BPD_INSTANCE_ID);
        String taskId = request.getParameter(PARAM_NAME_TASK_ID);

        if (bpdInstanceId == null && taskId == null) {
            throw new RuntimeException("Either " + PARAM_NAME_BPD_INSTANCE_ID + " or " +
                    PARAM_NAME_TASK_ID + " should be specified");
        }

        // Rejecting the case where both are present as well means the branch below never has to
        // choose between them.
        if (bpdInstanceId != null && taskId != null) {
            throw new RuntimeException("Only " + PARAM_NAME_BPD_INSTANCE_ID + " or " +
                    PARAM_NAME_TASK_ID + " should be specified");
        }

        // The content type is set before the output stream is obtained and written.
        response.setContentType(MIME_TYPE_CALENDAR);

        ServletOutputStream out = response.getOutputStream();

        if (bpdInstanceId != null) {
            String url = getRootRequesteURL(request) + "/getProcessDetails.do?" +
                    PARAM_NAME_BPD_INSTANCE_ID + "=" + bpdInstanceId;

            // The id string goes into a BigDecimal, so a non-numeric value throws
            // NumberFormatException after the content type has been set.
            BPDInstance intance = SearchAPIHelper.getInstance().findBPDInstanceById(new BigDecimal(bpdInstanceId));
            out.print(ICalendarUtils.bpdInstanceToICal(intance, url));
        } else {
            String url = getRootRequesteURL(request) + "/getTaskDetails.do?" +
                    PARAM_NAME_TASK_ID + "=" + taskId;
            Task task = SearchAPIHelper.getInstance().findTaskById(new BigDecimal(taskId));
            out.print(ICalendarUtils.taskToICal(task, url));
        }

        // Returning null tells Struts that the response is already complete and that no forward
        // follows.
        return null;
    }

    private String getRootRequesteURL(HttpServletRequest request) {
        StringBuffer url = request.getRequestURL();
        // Cuts at the last slash: a request URL ending in /portal/getCalendar.do becomes the same
        // URL ending in /portal, and the details action path is appended to that.
        return url.substring(0, url.lastIndexOf("/"));
    }

}
