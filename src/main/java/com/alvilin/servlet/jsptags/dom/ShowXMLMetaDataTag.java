package com.alvilin.servlet.jsptags.dom;

import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Given a type; this outputs the xml needed for the front end to properly function with zaps.
 * The type corresponds to the zType field in a portal.
 */
public class ShowXMLMetaDataTag extends ContextTagSupport
{
  private static final Logger log = Logger.getLogger(ShowXMLMetaDataTag.class);

	 public static final String TAG_NAME = "ShowXMLMetaDataTag";

	 public static final String ATTR_TYPE  = "zType";
     public static final String ATTR_SHOW_IN_XML_COMMENT = "zShowInXmlComment";

	 public static final String[] ATTRIBUTE_NAMES =
		 {
		     ATTR_TYPE,
			 ATTR_SHOW_IN_XML_COMMENT
		 };

    // type of zap that will be exported
    private static final String COACH_TYPE               = "Coach";
    private static final String CUSTOM_FORM_TYPE         = "CustomForm";
    private static final String EM_STATUS_REPORT_TYPE    = "em-status-report";

	 // attributes
	 private String type = null;
     /**
      * Defaults to true, so output is wrapped in an HTML comment unless the attribute is set to
      * false.
      */
     private boolean zShowInXMLComment = true;

	 // internal variables
	 private List elements = null;

	 //*************************************************************************
	 // Public Set/Get methods
	 //*************************************************************************

	  /**
	  * Sets the type property which tells us which xml to show.
	  * Accepts  one of the following:
	  *   "Coach", "CustomForm", "em-status-report".
	  * @param type  one of the values above
	  *
	  */
	 public void setZType(String type)
	 {
		  this.type = type;
	 }

	 /**
	  * Gets the type property which tells us which xml to show.
	  */
	 public String getZType()
	 {
		  return (type);
	 }

	 //*************************************************************************
	 // JspTag Methods
	 //*************************************************************************

	 /** Called at the start of the tag. */
	 public int doStartTag() throws JspTagException
	 {
         //1)Check if we're supposed to show the xml
         if(!showXML())
         {
             // Nothing is written when display is off, whatever the type.
             if(log.isDebugEnabled())
                 log.debug("doStartTag - not showing xml");

             return SKIP_BODY;
         }

		// read the attribute values
		String type = getZType();

		// Get the elements
		String path;
		// zType must be set; a null type fails here on equals.
		if ( type.equals(COACH_TYPE) )
		    path = "Coach";
        else if ( type.equals(CUSTOM_FORM_TYPE) )
            path = "CaptureAdditionalParameters";
        else if ( type.equals(EM_STATUS_REPORT_TYPE) )
            path = "em-status-report";
        else
        {
            // Any type other than the three listed is a tag error, with the message taken from the
            // message cache.
            MessageCache cache = MessageCache.getInstance();
            String message = cache.getMessage("ShowXMLMetaDataTag.UnknownTypeValue", type);
            throw new LswTagException(log, message);
        }

		elements = getVariableValues(path);

		// If we got data then proceed
		if ( !elements.isEmpty() )
		{
            // Only the first node is exported, and it must be an Element.
            Element element = (Element) elements.get(0);
            String theXML = XMLUtilities.getXMLAsString(element);
            outputXML(type, theXML);
		}

		// tag execution was successful, return to finish execution of the jsp
		return (SKIP_BODY);
	 }
    
    /**
     * If set to Enabled, it will always show the XML meta-data
     * If set to Enabled for a Specific Role, it will only show
     * the XML meta-data if the current logged in user has the role.
     * If set to Disabled it will never show the XML meta-data .
     *
     * @return whether yes or no we're supposed to show the xml
     */
    private boolean showXML()
    {
        //1)Check if it's enabled
        if(TWConfiguration.getInstance().getServer().getShowXmlMetaData().isEnabled())
        {
            //2)Check if we have to check if it's for a specific role
            String roleName = TWConfiguration.getInstance().getServer().getShowXmlMetaData().getShowXmlMetaDataRole();
            // No role configured means every user sees the data.
            if (roleName == null)
                return true;
            
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            // The role list comes from the session; with no list or no match, nothing is shown.
            List memberRoles = (List) request.getSession().getAttribute(
                    "com.alvilin.USER_ROLE_MEMBERSHIP");
            if (memberRoles != null && memberRoles.contains(roleName))
                return true;
        }
        
        return false;
    }

    private void outputXML(String type, String theXML) throws LswTagException
    {
        JspWriter out = pageContext.getOut();
        try
        {
            // The wrapper turns the block into an HTML comment, so the page does not render it
            // while a front end can still read the markup.
            if ( zShowInXMLComment )
            {
                out.println("<!--");
                out.println("<tw:xmlData>");
            }
            // type is written into the attribute as is, so only the three checked values ever
            // reach it.
            out.print("<webui type=\"");
            out.print(type);
            out.println("\">");
            out.println(theXML);
            out.println("</webui>");
            if ( zShowInXMLComment )
            {
                out.println("</tw:xmlData>");
                out.println("-->");
            }
        }
        catch (IOException e)
        {
            throwException(log, "servlet.jsptags", "1", new Object [] { getTagName() });
        }
    }


	 /**
	 * Called to release the tag.
	 */
	public void release()
	{
		 type = null;
		 // zShowInXmlComment is not reset, so a reused tag keeps its last setting.
		 elements = null;
		 super.release();
	}

	public String getTagName()
	 {
		  return TAG_NAME;
	 }

    public boolean getZShowInXmlComment()
    {
        return zShowInXMLComment;
    }

    public void setZShowInXmlComment(boolean showInXMLComment)
    {
        zShowInXMLComment = showInXMLComment;
    }

}
