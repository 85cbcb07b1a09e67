/*
 * JSP tag that writes the subject of the enclosing task summary into the page, cut to a length and
 * HTML-escaped. The length and quote-escaping settings come from tag attributes, with the length
 * falling back to the stored attribute value when it was not set directly. The base class finds
 * the summary and prints what getInsertValue returns.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.core.StringUtilities;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskSubjectTag extends TaskSummaryInfoTag {

   public static final String fileVersion = "#%#Id#%#";
   private static final Category logCat =  Logger.getLogger (TaskSubjectTag.class.getName ());

   public static final String TAG_NAME = "TaskSubject";

   public static final String ATTR_LENGTH = "zLength";
   public static final String ATTR_ESCAPE_QUOTES = "zEscapeQuotes";
   public static final String[] ATTRIBUTE_NAMES = {ATTR_LENGTH, ATTR_ESCAPE_QUOTES};

   /**
    * Null means the length is read from the attribute value through getStringValue.
    */
   private String length = null;

   private boolean escapeQuotes = false;

   public void setZLength(String len) {
      length = len;
   }

   public String getZLength() {
      return length != null ? length : getStringValue(ATTR_LENGTH);
   }

   public void setZEscapeQuotes(String quotes) {
      // The comparison ignores case, so "TRUE" turns escaping on, and any other text turns it off.
      if (quotes.equalsIgnoreCase("true")) {
          escapeQuotes = true;
      }
      else {
          escapeQuotes = false;
      }
   }

   public String getZEscapeQuotes() {
       // Gives back "true" or "false" as text.
       return "" + escapeQuotes;
   }

   /**
    * extract the string value to be inserted
    *
    * @param ts the task summary object containing the subject
    * @return the subject string
    * @throws com.alvilin.servlet.exceptions.LswTagException
    *
    */
   protected String getInsertValue(ExtendedTaskSummary ts) throws LswTagException {
      // A length that is not a whole number makes parseInt throw NumberFormatException.
      int len = Integer.parseInt(getZLength());
      // The subject is limited before it is escaped, so the entities added by escaping do not
      // count toward len; with len 3, "a&b" stays whole and becomes "a&amp;b".
      String subject = escapeHtml(asLimitedLengthString(ts.getSubject(), len));
      if (escapeQuotes) {
          subject = StringUtilities.convertDoubleQuotes(subject, "&#34;");
      }
      return subject;
   }

   /**
    * Replaces each of the five HTML-significant characters with its entity, so "a<b" becomes
    * "a&lt;b"; null input gives null.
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

   public void release() {
      // Clearing the length makes the next use read the attribute value again.
      length = null;
      super.release();
   }

   public String getTagName() {
      return TAG_NAME;
   }

}
