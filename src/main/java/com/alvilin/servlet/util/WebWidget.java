/*
 * Base widget and fallback renderer: writes a text input with the HTML-encoded initial value, name
 * and style, and a blur call to reformatFld. Subclasses override write to render other controls.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebWidget
{
	public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(WebWidget.class.getName());
    
    public WebWidget(TWClass type)
    {
    	// Nothing from the supplied type is kept.
    }
    
    public void write(JspWriter out, String widgetName, String initialValue, String style) throws IOException
	{
        //we are basically assuming that this field is a text field.
		out.print("<input type=\"text\" value=\"");
		// A null initial value gives an empty value attribute.
		if (initialValue!=null)
		{
			out.print(Utility.htmlEncode(initialValue));
		}
		out.print("\" name=\"");
		out.print(Utility.htmlEncode(widgetName));
		out.print("\" onBlur=\"reformatFld(this)\" style=\"");
        out.print(Utility.htmlEncode(style));
        out.print("\">");
        
	}
}
