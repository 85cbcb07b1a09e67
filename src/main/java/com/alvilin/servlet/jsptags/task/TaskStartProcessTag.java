/*
 * JSP tag that decides whether a "start process" option applies to the task summary of the
 * enclosing context, and exposes the answer as a boolean context. doStartTag computes the flag and
 * includes the body, so inner tags read it through isTrue.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.TaskSummaryContext;

import java.math.BigDecimal;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskStartProcessTag extends ContextTagSupport
  implements BooleanContext
{
   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger (TaskStartProcessTag.class.getName ());

   public static final String TAG_NAME = "TaskStartProcess";

   private boolean startProcess = false;


   public int doStartTag() throws JspTagException
   {
      try
      {
         TaskSummaryContext tsc = (TaskSummaryContext)findEnclosingContext(TaskSummaryContext.class);
         ExtendedTaskSummary taskSummary = tsc.getTaskSummary();

         // Reset on every start so a tag instance that is used again does not keep an earlier
         // result.
         startProcess = false;

         // offer a Start Process only if the task has a process whose execution status is not 1, 8 or 4
         if (taskSummary.hasProcess()) {
            startProcess = true;
            BigDecimal execStatus = taskSummary.getExecutionStatus();
            if (execStatus != null) {
               // intValue drops any fraction, so 1.5 counts as 1 and blocks the start; status 2 or
               // a null status leaves the flag true.
               if (execStatus.intValue() == 1 ||
                   execStatus.intValue() == 8 ||
                   execStatus.intValue() == 4)
                  startProcess = false;
            }
         }
      }
      catch (NullPointerException npe) {
         // A missing context or summary reaches here as a NullPointerException and is reported as
         // a tag error with message key 7.
         throwException( logCat, "servlet.jsptags.task", "7", new Object[]{ getTagName() } );
      }

      return EVAL_BODY_INCLUDE;
   }


   public boolean isTrue() {
      return startProcess;
   }

   public String getTagName()
   {
      return TAG_NAME;
   }

}
