/*
 * Handles the new-task form. When the request carries zOk, it reads the form fields, builds a Task
 * and submits it through the task delegate with the session's user preference; otherwise it only
 * closes the window. A result with calendar conflicts is parsed into an XML element, stored on the
 * request and forwarded to a conflict page. A result without conflicts clears the session's
 * collected attachments and the Task.New session entry, then writes a page that closes the popup.
 * In every path the response is produced here, so the returned Result is marked custom.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.web.TWWebUIUtils;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.UserPreference;
import com.alvilin.core.validation.Validator;
import com.alvilin.core.validation.ValidatorException;
import com.alvilin.data.Task;
import com.alvilin.data.TaskAttachment;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;
import com.alvilin.servlet.util.Utility;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class NewTaskRM extends RequestManager {

  public static final String fileVersion = "#%#Id#%#";


  private static final Category logCat = Logger.getLogger(NewTaskRM.class.getName());
  /**
   * Key under which RequestManagerCache registers this manager (zObject Task, zActivity New), and
   * also the session attribute that clearValues removes.
   */
  public static String getCacheKey() {
    return "Task.New";
  }

  public NewTaskRM(ServletContext context){
    super();
  }

  /* (non-Javadoc)
   * @see com.alvilin.servlet.util.manager.RequestManager#execute(javax.servlet.ServletContext, com.alvilin.servlet.util.LswRequestWrapper, javax.servlet.http.HttpServletResponse)
   */
  public Result execute(ServletContext context, LswRequestWrapper wrapper, HttpServletResponse response) throws LswServletException {
    Result result = null;

    // Only the parameter's presence matters: any zOk value, even an empty one, submits the task,
    // and a request without it is treated as a cancel.
    String ok = wrapper.getParameter("zOk");

    if (ok != null) {
        result = executeOK(context, wrapper, response);
    } else {
        result = executeClose(context, wrapper, response);
    }

    return result;
  }

  public Result executeOK(ServletContext context , LswRequestWrapper wrapper,HttpServletResponse response) throws LswServletException {
    String subject = wrapper.getParameter("zSubject");
    String dateDue = wrapper.getParameter("zDateDue");
    String timeDue = wrapper.getParameter("zTimeDue");
    Calendar dateDueDate = null;

    // A due date is built only when both the date and the time fields are sent; if either is
    // absent, the task gets no due date at all.
    if (dateDue != null && timeDue != null) {
        PageInfo info = PageInfoCache.getPageInfo(wrapper.getRequest());
        // The validators come from the page's field definitions for zDateDue and zTimeDue, and
        // they turn the posted text into Date values.
        Validator dateValidator = info.getFieldDefinition("zDateDue").getValidator();
        Validator timeValidator = info.getFieldDefinition("zTimeDue").getValidator();
        Calendar c1 = new GregorianCalendar();
        Calendar c2 = new GregorianCalendar();

        try {
            c1.setTime((Date)dateValidator.convert(dateDue));
            c2.setTime((Date)timeValidator.convert(timeDue));
            // Takes the day from the date field and the clock time from the time field, so a time
            // that parses to 14:30:05 lands on the chosen day at 14:30:05 in the default time
            // zone, with milliseconds left at zero.
            dateDueDate = new GregorianCalendar(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), c2.get(Calendar.HOUR_OF_DAY), c2.get(Calendar.MINUTE), c2.get(Calendar.SECOND));
        } catch (com.alvilin.core.validation.ValidatorException ve) {
            logCat.error("ValidatorException");
            // If either validator rejects its text, the due date falls back to the current moment,
            // so the task is still created rather than the request failing.
            dateDueDate = Calendar.getInstance();
        }
    }

    String calendarId = wrapper.getParameter("zCalendar");
    String sendTo = wrapper.getParameter("zSendTo");
    String priority = wrapper.getParameter("zPriority");
    String narrative = wrapper.getParameter("zNarrative");
    String attachmentIds[] = wrapper.getParameterValues("zAttachmentId");
    String process = wrapper.getParameter("zProcess");

    // A process value of -1 means no start process.
    if ("-1".equals(process))     process = null;

    if (logCat.isDebugEnabled()) {
        Date _dueDate = (dateDueDate == null ? null : dateDueDate.getTime());
        String msg  = "subject: " + subject +
        " dateDue: " + dateDue +
        " timeDue: " + timeDue +
        " dateDueDate: " + _dueDate +
        " calendar: " + calendarId +
        " sendTo: " + sendTo +
        " priority: " + priority +
        " narrative: " + narrative +
        " process: " + process;

        if(attachmentIds != null){
            for(int i=0; i<attachmentIds.length; i++){
                msg += " attachment: " + attachmentIds[i];
            }
        }
        logCat.debug(msg);
    }

    Task task = new Task();
    
    // Stays invalid unless the form posts zRootVersioningContext; the same context is used below
    // to resolve the start-process reference.
    VersioningContext rootContext = VersioningContext.invalid;
    String rootContextString =
    	wrapper.getParameter("zRootVersioningContext");
    if (rootContextString != null) {
    	rootContext = 
    		VersioningContext.fromExternalString(
    				rootContextString);
        task.setRootVersioningContext(rootContext);
    }
    DependencyPath prefix= DependencyPath.EMPTY_PATH;

    // Recipients arrive as one semicolon-separated string and are split into the task's send-to
    // array.
    if (sendTo != null && sendTo.length() > 0)  task.setSendTo(StringUtilities.splitString(sendTo, ";"));
    if (priority != null && priority.length() > 0)  {
      task.setPriority(ID.fromExternalString(priority));
    }
    if (dateDueDate != null) task.setDateDue(dateDueDate);
    if (subject != null && subject.length() > 0) task.setSubject(subject);
    // The process reference is resolved against the root versioning context with an empty
    // dependency path.
    if (process != null && process.length() > 0)
    	task.setStartProcessRef(BasedReference.get(rootContext, prefix, POType.TWProcess.cast(Reference.<POType.TWProcess>fromExternalString(process))));
    if (narrative != null && narrative.length() > 0) task.setNarrative(new String[] {narrative});

    if(attachmentIds != null){
        TaskAttachment[] attachments = new TaskAttachment[attachmentIds.length];
        for(int i=0; i<attachmentIds.length; i++){
            // Each attachment id is parsed as a decimal number.
            attachments[i] = new TaskAttachment( new BigDecimal(attachmentIds[i]));
        }
        task.setTaskAttachment(attachments);
    }
    
    // Stays null unless zForceSend is present, so the delegate receives either null or TRUE and
    // never FALSE.
    Boolean isForceSend = null;
    if (wrapper.getParameter("zForceSend") != null) {
        isForceSend = Boolean.TRUE;
    }

    try {
        TaskCreationResult tcr = TaskDelegateFactory.getInstance().newInstance().newTask(task, isForceSend, (UserPreference)wrapper.getRequest().getSession().getAttribute("userPreference"));
        if (logCat.isDebugEnabled()) logCat.debug("execute(...) " + tcr);
        
        // On a conflict, the task result is re-parsed from its XML string so the conflict page can
        // read it from the request under the name taskCreationResults.
        if (tcr.hasCalendarConflicts()) {
            Element root = null;
            SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
            StringReader in = new StringReader(tcr.toXMLString());
            Document doc = saxBuilder.build(in); 
            in.close();
            root = doc.getRootElement();

            TWWebUIUtils.addXMLToRequest(root, "taskCreationResults", wrapper);
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "0");
            
            // The page path is the request's page root followed by tm_conflict_new.lsw.jsp.
            StringBuffer page =  Utility.getPageRoot(wrapper.getRequest(), "tm_conflict_new.lsw");
            page.append(".jsp");

            context.getRequestDispatcher(page.toString()).forward(wrapper.getRequest(), response);
        } else {
            // Session state is cleared only on this path; the conflict path leaves the collected
            // attachments in the session.
            clearValues(wrapper);

            // no recipients: refresh the main task manager window as well
            if (sendTo == null || sendTo.length() == 0) {
                doWindowClose(wrapper,response,tcr.toXMLString(), true);
            } else {
                doWindowClose(wrapper, response, tcr.toXMLString(),false);
            }
        }

    } catch (Exception e) {
        // Any failure, whether from the delegate, XML parsing or the forward, is wrapped with this
        // class's logger.
        throw new LswServletException(logCat, "execute(...)", e);
    }
    // custom marks that the response has already been written or forwarded.
    return new Result(true);
  }

  /**
   * Cancel path: drops the draft's session state and writes a window-closing page with no XML data
   * and no main-window refresh.
   */
  public Result executeClose(ServletContext context, LswRequestWrapper wrapper,HttpServletResponse response) throws LswServletException{
      clearValues(wrapper);
      doWindowClose(wrapper,response);
      return new Result(true);
  }

  /**
   * Empties the attachment map in place, leaving the attribute itself in the session, then removes
   * the Task.New attribute.
   */
  private void clearValues(LswRequestWrapper wrapper){
      // forget the attachments collected in the session for this task
      HttpSession session =wrapper.getRequest().getSession(false);
      Map attachments = (Map)session.getAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY");
      if(attachments != null){
          attachments.clear();
      }
      wrapper.getRequest().getSession().removeAttribute(NewTaskRM.getCacheKey());
  }

}
