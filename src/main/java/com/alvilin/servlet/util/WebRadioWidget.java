/*
 * Renders a field as a group of radio buttons, one per selection option of the SelectionValidator
 * that the WebSelectWidget constructor loads into val. Every button shares the HTML-encoded widget
 * name, and the button whose option value equals the initial value is checked.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.Option;
import com.alvilin.core.AlraNoException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebRadioWidget extends WebSelectWidget {

    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(WebRadioWidget.class);

    public WebRadioWidget(TWClass type) throws AlraNoException {
        super(type);
    }

    @Override
    public void write(JspWriter out, String widgetName, String initialValue, String style) throws IOException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("write(..., " + widgetName + ", " + initialValue + ")");
        }

        // An empty option list writes nothing at all, not even a placeholder.
        List options = val.getSelectionOptions();
        boolean doneOne = false;

        Iterator it = options.iterator();

        // go through all of the options, building the radio button list
        // write a <br> for each sucessive one
        while (it.hasNext())
        {
            // The flag puts a line break between buttons, not after the last one: three options
            // give two breaks.
            if (doneOne)
            {
                out.println("<br/>");
            }

            Option o = (Option) it.next();
            out.print("<input type=radio name=\"");
            out.print(Utility.htmlEncode(widgetName));
            out.print("\" value=\"");
            out.print(Utility.htmlEncode(String.valueOf(o.getValue())));
            // if this is the initial value, check it
            if ((initialValue != null) && (initialValue.equals(o.getValue())))
            {
                // Writes the closing quote of the value attribute before checked, matching the
                // else branch, which closes the quote alone.
                out.print("\" checked ");
            }
            else
                out.print("\"");
            if (style != null)
                out.print(" style=\"" + Utility.htmlEncode(style) + "\"");
            out.print(">");
            out.print(o.getLabel());

            doneOne = true;
        }
    }
}
