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
 * Coach Image Tag class.
 * <P>
 * Tag Class for &lt;ls:CoachImage&gt; tag.  This coach tag allows the
 * setting of flags for the number of the image for the coach.  
 * underlying AlraNo coach.  The syntax for the tag is:
 * <PRE>
 *	&lt;ls:CoachImage zImageNumber=<EM>number-of-the-image</EM>&gt;
 *		<EM>...body to be inserted based on the 
 *			value of the flag...</EM>
 *	&lt;/ls:CoachImage&gt;
 * </PRE>
 */
public class CoachImageTag extends ContextTagSupport 
		implements BooleanContext, TextContext {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachImageTag.class.getName());

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "CoachImage";

	/** zImageNumber attribute key */
	public static final String ATTR_NUMBER = "zImageNumber";

	/** Attribute names */
	public static final String[] ATTRIBUTE_NAMES = new String[] {
			ATTR_NUMBER,
		};	

	// number of the image
	private String number = null;
	// text of the image
	private boolean hasImage = false;
	/**
	 * Only meaningful while hasImage is true. getText() hides it otherwise.
	 */
	private String imageText = null;

	/**
	 * Set the value of the number of the image
	 * @param number the number of the image
	 */
	public void setZImageNumber( String number ) {
		// Kept as the raw attribute string. It is parsed to an int only in doStartTag().
		this.number = number;
	}

	/**
	 * Get the value of the number of the image
	 * @return (String) value of the number of the image
	 */
	public String getZImageNumber() {
		return this.number;
	}


	/**
	 * Intialize the bean, and load the image value from the coach
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException {
		// The image list comes from the nearest enclosing coach context, so this tag must sit
		// inside a tag that supplies one.
		CoachContext cc = (CoachContext)findEnclosingContext( 
							CoachContext.class );
		
		if ( cc == null ) {
			// Reports a misplaced tag. The code after this expects throwException() not to return.
			throwException(logCat, "servlet.jsptags.coach", "1", new Object[] {getTagName()} );
		}
		
		Coach coach = cc.getCoach();
		// Images are addressed by zero-based position in this array.
		String[] images = coach.getImages();
		
		// -1 stays only if parsing fails, and that path already raises an error.
		int imageNumber = -1;
		
		try {
			// A missing or non-numeric zImageNumber is reported as an error rather than treated as
			// "no image".
			imageNumber = Integer.parseInt( getZImageNumber() );
		}
		catch ( NumberFormatException nfe ) {
			throwException(logCat, "servlet.jsptags.coach", "2", new Object[] {getTagName()} );
		}

		// An out-of-range number is not an error. For example, 3 with two images leaves hasImage
		// false, so the body is skipped and getText() gives "".
		hasImage = false;
		if ( imageNumber >= 0 && imageNumber < images.length ) {
			hasImage = true;
			imageText = images[ imageNumber ];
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
		// Nested boolean-driven tags use this to decide whether to show their body.
		return hasImage;
	}


	/**
	 * Return the image text
	 * @see com.alvilin.servlet.jsptags.context.TextContext#getText()
	 */
	public String getText() throws LswTagException {
		// Gives "" rather than null when there is no image, so callers can print the result
		// directly.
		if( hasImage ) {
			return imageText;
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
		// Resets every field so a pooled instance carries no image state into its next use.
		number = null;
		hasImage = false;
		imageText = null;
		// Parent state is cleared after this class's own fields.
		super.release();
	}


	/**
	 * Get the tag name without the ls prefix.
	 * @return the tag name without the ls prefix.
	 */
	public String getTagName() {
		return TAG_NAME;
	}

}
