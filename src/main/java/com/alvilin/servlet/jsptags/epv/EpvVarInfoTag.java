package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvVarContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Base class for EpvVar tags that only show text.
 * 
 * @tw.internal
 */
public abstract class EpvVarInfoTag extends ContextTagSupport {
    /**
     * The CVS file version.
     */
    public static final String fileVersion = "#%#Id#%#";
    
    /**
     * Log4J instance.
     */
    private static final Category logCat = Logger.getLogger(EpvVarInfoTag.class.getName());

    /**
     * Finds the enclosing context and returns skip.
     */
    public int doStartTag() throws JspTagException {

        // Info tags have to sit inside a tag that supplies an EpvVarContext, such as EpvVarTag or
        // EpvVarListTag.
        EpvVarContext varc = (EpvVarContext) findEnclosingContext(EpvVarContext.class);
        if (varc == null) {
            // Any error raised here is keyed by this tag's name so it reports which tag was
            // misplaced.
            throwException(logCat, "servlet.jsptags.epvvar", "1",
                new Object[] { getTagName()});
        }
        // The variable may be null, for example when EpvVarTag found no matching id, so subclasses
        // must handle a null epvVar.
        String s = getInsertValue(varc.getEpvVar(), varc);
        // A null value writes nothing at all, not even an empty string.
        if (s != null) {
            try {
                // Each value is escaped before output, so text such as a name or description is
                // shown as text, never as markup.
                pageContext.getOut().print(escapeHtml(s));
            } catch (IOException ioe) {
                throwException(logCat, "servlet.jsptags", "1",
                    new Object[] { getTagName()});
            }
        }
        // Any body is always skipped; these tags only print their value.
        return SKIP_BODY;

    } // doStartTag

    /**
     * Extenders should provide a value to insert as text.  The value can
     * be null.
     * 
     * @param epvVar this variable.
     * @param varc the variable context.
     * @return a value to display.
     * @throws LswTagException on any internal error.
     */
    protected abstract String getInsertValue(EpvVar epvVar, EpvVarContext varc) 
            throws LswTagException;

    /**
     * Encodes text for output within an HTML page.
     */
    private static String escapeHtml(String s) {
        // The capacity is only a starting size; escaped characters grow the buffer, e.g. "a<b" of
        // 3 chars becomes "a&lt;b" of 6.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // The single quote is escaped as well, so the result can also go inside
                // single-quoted attributes.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
