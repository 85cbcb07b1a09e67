package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskSummaryContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Description: Tag to extract information from a task summary object
 */
public abstract class TaskSummaryInfoTag extends ContextTagSupport {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger (TaskSummaryInfoTag.class.getName ());

   /**
    * get the information from the task summary and insert into the page
    *
    * @return SKIP_BODY
    * @throws javax.servlet.jsp.JspTagException
    *
    */
   public int doStartTag() throws JspTagException {

      TaskSummaryContext tsc = (TaskSummaryContext)findEnclosingContext(TaskSummaryContext.class);
      // throwException is expected to throw, because tsc is dereferenced right after.
      if (tsc == null) {
         throwException( logCat, "servlet.jsptags.task", "7", new Object[]{ getTagName() } );
      }
      String s = getInsertValue(tsc.getTaskSummary());
      // A null value prints nothing, so subclasses return null to produce empty output.
      if (s != null) {
         try {
            pageContext.getOut().print(s);
         }
         catch (IOException ioe) {
            throwException( logCat, "servlet.jsptags", "1", new Object[]{ ioe.getMessage(), getTagName() } );
         }
      }

      // The body is skipped because these tags only print a value.
      return SKIP_BODY;
   }

   /**
    * extract the string value to be inserted
    *
    * @param ts the task summary object
    * from which the information is recovered
    * @return the string to insert
    * @throws com.alvilin.servlet.exceptions.LswTagException
    *
    */
   abstract protected String getInsertValue(ExtendedTaskSummary ts)
                                     throws LswTagException;

}
