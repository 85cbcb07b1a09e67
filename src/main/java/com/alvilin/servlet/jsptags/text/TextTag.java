/*
 * JSP tag that must sit inside a TextContext. It reads that context's text, passes it with the
 * zLength value through asLimitedLengthString, converts its newlines and prints the result. The
 * tag never evaluates its body.
 */
package com.alvilin.servlet.jsptags.text;

import com.alvilin.core.StringUtilities;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TextContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TextTag extends ContextTagSupport {

   public static final String fileVersion
           = "#%#Id#%#";

   private static final Category logCat = Logger.getLogger( TextTag.class.getName() );

   public static final String TAG_NAME = "Text";
   public static final String ATTR_LENGTH = "zLength";

   public static final String[] ATTRIBUTE_NAMES = new String[]{ ATTR_LENGTH };

   /**
    * Explicit attribute value. While it is null, getZLength falls back to
    * getStringValue(ATTR_LENGTH).
    */
   private String length = null;

   public void setZLength( String length ) {
      this.length = length;
   }

   public String getZLength() {
      if ( length != null ) {
         return length;
      }
      return getStringValue( ATTR_LENGTH );
   }

   public int doStartTag() throws JspTagException {
      TextContext tc = (TextContext) findEnclosingContext( TextContext.class );
      if ( tc == null ) {
         throwException( logCat, "servlet.jsptags.text", "1", new Object[]{getTagName()} );
      }

      // zLength must parse as a decimal int, e.g. "40" gives 40; a missing or non-numeric value
      // makes Integer.parseInt throw NumberFormatException.
      int length = Integer.parseInt( getZLength() );

      String text = tc.getText();

      String val = StringUtilities.convertNewLines( asLimitedLengthString( text, length ) );

      // A null result prints nothing, and the tag still returns SKIP_BODY.
      if ( val != null ) {
         try {
            pageContext.getOut().print( val );
         } catch ( IOException ioe ) {
            // A failure writing to the page is reported with the I/O message and this tag's name.
            throwException( logCat, "servlet.jsptags", "1", new Object[]{ioe.getMessage(), getTagName()} );
         }
      }
      return SKIP_BODY;
   }

   public void release() {
      // Clearing the attribute stops a reused tag instance from carrying over the previous
      // zLength.
      length = null;
      super.release();
   }

   /**
    * Get this tag's CONSTANT tag name
    */
   public String getTagName() {
      return TAG_NAME;
   }

}
