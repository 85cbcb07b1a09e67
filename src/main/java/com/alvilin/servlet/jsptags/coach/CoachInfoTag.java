package com.alvilin.servlet.jsptags.coach;

import com.alvilin.data.Coach;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.CoachContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * CoachInfo Tag base class.
 * <P>
 * Base Tag Class for the CoachInfo tags.  The tag is used by insert tags.
 * <P>
 */
public abstract class CoachInfoTag extends ContextTagSupport {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachInfoTag.class.getName());


	/**
	 * Intialize the bean, and load the coach in.
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException {
		// Insert tags read their coach from the nearest enclosing coach context. Without one there
		// is nothing to insert.
		CoachContext cc = (CoachContext)findEnclosingContext( 
							CoachContext.class );
		
		if ( cc == null ) {
			// Names the offending tag. The following cc.getCoach() call relies on this not
			// returning.
			throwException(logCat, "servlet.jsptags.coach", "1", new Object[] {getTagName()} );
		}

		// if there is anything to print, print it out
		String s = getInsertValue( cc.getCoach() );
		// A null insert value prints nothing. This is how subclasses signal "no coach" or "no
		// value".
		if ( s != null ) {
			// use the page context writer to ensure
			// that text gets placed in the correct place, even
			// when there are nested tags.
			try {
				pageContext.getOut().print( s );
			}
			catch( IOException ioe ) {
				// A write failure is reported as a generic tag error under the shared
				// servlet.jsptags key.
				throwException(logCat, "servlet.jsptags", "1", new Object[] {getTagName()} );	
			}
		}
		// Insert tags have no body. Output comes only from getInsertValue().
		return SKIP_BODY;
	}


	/**
	 * Return the value inserted by this tag.
	 * @return the value inserted by this tag class
	 */
	protected abstract String getInsertValue( Coach coach ) throws LswTagException;

}
