/*
 * Renders a field as a five-row, forty-column textarea whose blur calls vldFld, with the name,
 * style and initial text HTML-encoded.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebAreaWidget extends WebWidget   {

    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(WebAreaWidget.class.getName());

    public WebAreaWidget(TWClass type) {
        super(type);
    }

	@Override
	public void write(JspWriter out, String widgetName, String initialValue, String style) throws IOException
	{
        out.print("<textarea  name=\"");
        out.print(Utility.htmlEncode(widgetName));
        out.print("\" onBlur=\"vldFld(this)\" rows=\"5\" cols=\"40\"");
        if (style != null)
        {
            out.print(" style=\"" + Utility.htmlEncode(style) + "\"");
        }
        out.print(">");
    	// A null initial value leaves the textarea empty, and a null style leaves the style
    	// attribute out.
    	if (initialValue != null)
        {
            out.print(Utility.htmlEncode(initialValue));
        }
        out.print("</textarea>");
	}
}
