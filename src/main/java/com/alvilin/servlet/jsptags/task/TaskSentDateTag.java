package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskSentDateTag  extends TaskInfoTag {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger (TaskSentDateTag.class.getName ());

   public static final String TAG_NAME = "TaskSentDate";

   public static final String ATTR_FORMAT = "zDateFormat";
   public static final String[] ATTRIBUTE_NAMES = {ATTR_FORMAT};

   private String format = null;

   public void setZDateFormat(String format) {
      this.format = format;
   }

   public String getZDateFormat() {
      if (format == null)
         format = getStringValue(ATTR_FORMAT);
      return format;
   }

   /**
    * determine the string value to be inserted into page
    *
    * @param task the task detail object
    * on which the date sent is recovered
    * @return the date sent string
    */
   protected String getInsertValue(Task task) throws LswTagException {
      // A date is shown only for status codes starting with "2"; any other status, or a missing
      // status, prints nothing.
      if (task != null && task.getStatus()!= null && task.getStatus().startsWith("2")) {
         Date d = task.getDateSent();
         if (d != null) {
            // date exists, so format it
            DateFormat df = asDateFormat(getZDateFormat());
            return df.format(d);
         }
      }
      return null;
   }

   /**
    * Resets the cached pattern before the base class releases, so a reused handler reads the
    * attribute again.
    */
   public void release() {
      format = null;
      super.release();
   }

   public String getTagName() {
      return TAG_NAME;
   }

}
