/*
 * Renders a field as a checkbox whose submitted value is always true, with blur calling
 * reformatFld and with the name and style HTML-encoded.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebCheckBoxWidget extends WebWidget
{
    public static final String fileVersion = "#%#Id#%#";

    //getting Logger
    private static final Category logger = Logger.getLogger(WebCheckBoxWidget.class);

    public WebCheckBoxWidget(TWClass type)
    {
        super(type);
    }

    @Override
    public void write(JspWriter out, String widgetName, String initialValue, String style) throws IOException
    {
        out.print("<input type=\"checkbox\" value=\"true\" ");
        // The box is checked only when the initial value parses as true, ignoring case: TRUE
        // writes checked="TRUE", while yes, false or null leave it unchecked.
        if (initialValue != null && Boolean.parseBoolean(initialValue))
        {
            out.print("checked=\"" + Utility.htmlEncode(initialValue) + "\"");
        }
        out.print(" name=\"");
        out.print(Utility.htmlEncode(widgetName));
        out.print("\" onBlur=\"reformatFld(this)\"");
        if (style != null)
            out.print(" style=\"" + Utility.htmlEncode(style) + "\"");
        out.print(">");
    }
}
