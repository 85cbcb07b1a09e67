package com.alvilin.servlet.jsptags.task;

import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Prints the name of the user the summarised task was sent from, HTML-escaped.
 */
public class TaskSentByTag extends TaskSummaryInfoTag {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger(TaskSentByTag.class.getName ());

   public static final String TAG_NAME = "TaskSentBy";

   /**
    * extract the string value to be inserted
    *
    * @param ts the task summary object containing the user sent from
    * @return the user sent from, or null if there is no task summary
    */
   protected String getInsertValue(ExtendedTaskSummary ts) throws LswTagException {
      // The value is escaped because it goes straight into page markup; a null summary prints
      // nothing.
      return (ts != null ? escapeHtml(ts.getUserFrom()) : null);
   }

   /**
    * Escapes the five HTML-significant characters, so "a<b" becomes "a&lt;b". Null input gives
    * null.
    */
   private static String escapeHtml(String s) {
      if (s == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&#34;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public String getTagName() {
      return TAG_NAME;
   }

}
