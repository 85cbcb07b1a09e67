package com.alvilin.servlet.jsptags.coach;

import com.alvilin.data.Coach;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.CoachContext;
import com.alvilin.servlet.jsptags.context.TextContext;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach Message Tag class.
 * <P>
 * Tag Class for &lt;ls:CoachMessage&gt; tag.  This coach tag allows the
 * setting of flags for the number of the message for the coach.  
 * underlying AlraNo coach.  The syntax for the tag is:
 * <PRE>
 *	&lt;ls:CoachMessage zMessageNumber=<EM>number-of-the-message</EM>&gt;
 *		<EM>...body to be inserted based on the 
 *			value of the flag...</EM>
 *	&lt;/ls:CoachMessage&gt;
 * </PRE>
 */
public class CoachMessageTag extends ContextTagSupport 
		implements BooleanContext, TextContext {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachMessageTag.class.getName());

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "CoachMessage";

	/** zMessageNumber attribute key */
	public static final String ATTR_NUMBER = "zMessageNumber";

	/** Attribute names */
	public static final String[] ATTRIBUTE_NAMES = new String[] {
			ATTR_NUMBER,
		};	

	// number of the message
	private String number = null;
	// text of the message
	private boolean hasMessage = false;
	/**
	 * Only meaningful while hasMessage is true. getText() hides it otherwise.
	 */
	private String messageText = null;

	/**
	 * Set the value of the number of the message
	 * @param number the number of the message
	 */
	public void setZMessageNumber( String number ) {
		// Kept as the raw attribute string and parsed to an int only in doStartTag().
		this.number = number;
	}

	/**
	 * Get the value of the number of the message
	 * @return (String) value of the number of the message
	 */
	public String getZMessageNumber() {
		return this.number;
	}


	/**
	 * Intialize the bean, and load the message value from the coach
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException {
		// Messages come from the nearest enclosing coach context, so this tag must be nested
		// inside one.
		CoachContext cc = (CoachContext)findEnclosingContext( 
							CoachContext.class );
		
		if ( cc == null ) {
			// Reports a misplaced tag before getCoach() is called on cc.
			throwException(logCat, "servlet.jsptags.coach", "1", new Object[] {getTagName()} );
		}
		
		Coach coach = cc.getCoach();
		// Messages are the coach's text array, addressed by zero-based position.
		String[] messages = coach.getText();
		
		// -1 stays only when parsing fails, and that case is already reported as an error.
		int messageNumber = -1;
		
		try {
			// A bad or missing zMessageNumber uses error key "3", which differs from the image
			// tag's "2".
			messageNumber = Integer.parseInt( getZMessageNumber() );
		}
		catch ( NumberFormatException nfe ) {
			throwException(logCat, "servlet.jsptags.coach", "3", new Object[] {getTagName()} );
		}

		// An out-of-range index is silent. For example, 5 with three messages leaves hasMessage
		// false and getText() returns "".
		hasMessage = false;
		messageText = null;
		if ( messageNumber >= 0 && messageNumber < messages.length ) {
			hasMessage = true;
			messageText = messages[ messageNumber ];
		}

		// process the body of the tag
		return EVAL_BODY_INCLUDE;
	}
	

	/**
	 * Decide if the body should be included.
	 * @see com.alvilin.servlet.jsptags.context.BooleanContext#isTrue()
	 */
	public boolean isTrue() 
	{
		// Lets nested boolean-driven tags include or skip their body.
		return hasMessage;
	}


	/**
	 * Return the message text
	 * @see com.alvilin.servlet.jsptags.context.TextContext#getText()
	 */
	public String getText() throws LswTagException {
		// Returns "" rather than null when there is no message, so the caller can print the value
		// as is.
		if( hasMessage ) {
			return messageText;
		}
		else {
			return "";
		}
	}


	/**
	 * Release resources.
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release() {
		// Clears all state so a reused instance starts with no message.
		number = null;
		hasMessage = false;
		messageText = null;
		super.release();
	}


	/**
	 * Get the tag name without the ls prefix.
	 * @return the tag name without the ls prefix.
	 */
	public String getTagName() {
		// Used in error messages to identify this tag.
		return TAG_NAME;
	}

}
