package com.alvilin.servlet.jsptags.coach;

import com.alvilin.core.StringUtils;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Show the JavaScript data structure for the coach.
 * <P>
 * This tag is a utility tag that just defines a data structure representing the
 * coach.  The structure is assigned to the <CODE>tw</CODE> variable.
 * This tag should be used inside the &lt;ls:Coach&gt; tag.
 */
public class ShowCoachJSMetaDataTag extends ContextTagSupport {

	/** log4j logger for this class */
	private static final Logger log = Logger.getLogger(ShowCoachJSMetaDataTag.class);

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "ShowCoachJSMetaData";

	/** Attribute names */
	public static final String[] ATTRIBUTE_NAMES = new String[] {};

	/** internal name of the coach data being retrieved */
	private static final String COACH_TYPE = "Coach";

	// the elements describing the coach
	private List elements = null;


	/**
	 * Intialize the bean, and load the coach data
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException {

		// grab the coach data from the page info
		elements = getVariableValues( COACH_TYPE );
		// grab the first one
		Element element = (Element) elements.get(0);

		// print out the JS
		outputJSObjects( element );

		// skip the body
		return SKIP_BODY;
	}


	/**
	 * Output the JS to represent the coach.
	 * 
	 * @param coachElement XML element for the coach
	 * @throws LswTagException if there is a problem
	 */
	private void outputJSObjects(Element coachElement) throws LswTagException { 
		JspWriter out = pageContext.getOut();

		try {
			out.println("<script type=\"text/javascript\">");
			out.println("<!--");
			out.println("tw = new Object();");
			out.println("tw.coach = new Object();");
			out.println("tw.coach.buttons = new Object();");
			
			// grab the buttons for this coach
			Iterator iterator = coachElement.getChildren( "button" ).iterator();
			while ( iterator.hasNext() ) {
				Element buttonElement = (Element) iterator.next();
				String text = StringUtils.replace(
									escapeSpecialChars(
										buttonElement.getChild("label").getText() ), 
									"\n", "");
                out.println(
                    "tw.coach.buttons[\"" + 
						text + "\"] = new Object();");
				out.println(
					"tw.coach.buttons[\"" + text + "\"].id = " + 
					toJSValue( buttonElement.getChild("id").getText() ) + ";");
			}

			out.println("function __alrano_ClickCoachButton(label) {");
			out.println("    var form = document.getElementById(\"coach\");");
			out.println("    if (inProcess()) {");
            out.println("        return false;");
            out.println("    } else { ");
			out.println("        form.zActType.value='button'; ");
			out.println("        form.zActId.value= tw.coach.buttons[label].id; ");
			out.println("        form.submit(); ");
			out.println("        return false; ");
			out.println("    }");
			out.println("}");
			out.println("tw.coach.pressButton = __alrano_ClickCoachButton;");

			out.println("-->");
			out.println("</script>");
		}
		catch ( IOException e ) {
			throwException(log, "servlet.jsptags", "1", new Object[] {getTagName()} );
		}
	}


	/**
	 * Write a value as a JS numeric literal if it is a number, otherwise
	 * as a JS string literal.
	 * @param s the value to write
	 * @return the JS literal for the value
	 */
	private String toJSValue( String s ) {
		if ( s == null ) {
			return "null";
		}
		String trimmed = s.trim();
		if ( trimmed.matches( "-?\\d+(\\.\\d+)?" ) ) {
			return trimmed;
		}
		return "\"" + StringUtils.replace( escapeSpecialChars( s ), "\n", "" ) + "\"";
	}


	/**
	 * Escape special characters.
	 * @param s the string with special characters to be escaped
	 * @return the string with line breaks turned into newlines and with
	 * 			quotes, backslashes, angle brackets, ampersands and line
	 * 			separators escaped for a JS string literal in a script block.
	 */
	private String escapeSpecialChars( String s ) {
		if ( s == null ) {
			return null;
		}

		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < s.length(); i++ )
		{
			if ( i+1 < s.length() && s.charAt(i) == '\r' && s.charAt(i+1) == '\n' ) {
				buf.append( "\n" );
				i = i +1;
			}
			else if( s.charAt( i ) == '\n' )
			{
				buf.append( "\n" );
			}
			else if( s.charAt( i ) == '\r' )
			{
				buf.append( "\n" );
			}
			else if( s.charAt( i ) == '\t' )
			{
				buf.append( "\t" );
			}
			else if( s.charAt( i ) == '"' || s.charAt( i ) == '\\' )
			{
				buf.append( '\\' ).append( s.charAt( i ) );
			}
			else if( s.charAt( i ) == '<' )
			{
				buf.append( "\\u003c" );
			}
			else if( s.charAt( i ) == '>' )
			{
				buf.append( "\\u003e" );
			}
			else if( s.charAt( i ) == '&' )
			{
				buf.append( "\\u0026" );
			}
			else if( s.charAt( i ) == '\'' )
			{
				buf.append( "\\u0027" );
			}
			else if( s.charAt( i ) == '\u2028' )
			{
				buf.append( "\\u2028" );
			}
			else if( s.charAt( i ) == '\u2029' )
			{
				buf.append( "\\u2029" );
			}
			else
			{
				buf.append( s.charAt( i ) );
			}
		}

		return buf.toString();
	}


	/**
	 * Release all resources
	 * @see com.alvilin.servlet.jsptags.ContextTagSupport#release()
	 */
	public void release() {
		elements = null;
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
