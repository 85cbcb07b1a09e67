/*
 * Writes a task's history tree into the page as JavaScript dbAdd(...) calls, one per node. At the
 * end tag, outputScript fetches the history document for the task id through the task delegate,
 * then outputElement walks it depth first, parent before children, and writeScript prints each
 * node with its nesting level. asScriptValue and escapeScriptChars turn attribute text into
 * JavaScript literals so quotes, backslashes, line breaks and markup characters stay inside their
 * strings.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.core.StringUtilities;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.utility.CipherHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class TaskHistoryTreeTag extends ContextTagSupport {

    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskHistoryTreeTag.class.getName());

    public static final String TAG_NAME = "TaskHistoryTree";

    //constants for the attributes
    /*
     * Attributes for the _lsw:TaskHistoryTree element
     */
    //assign a value to each of the attribute name constants
    public static final String ATTR_TASK_ID = "zTaskId";

    //make a list of the attribute names
    public static final String[] ATTRIBUTE_NAMES =
    {ATTR_TASK_ID};


    //add variables for the attributes
    private String taskId = null;

    //add getter and setter methods for the attributes
    public void setZTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * A value set through setZTaskId takes precedence; otherwise the attribute is looked up by
     * name on each call and the result is not kept in the field.
     */
    public String getZTaskId() {
        if (this.taskId == null) return getStringValue(ATTR_TASK_ID);
        return this.taskId;
    }


    public int doStartTag() throws JspTagException {
        if (logCat.isDebugEnabled()) logCat.debug("doStartTag()");
        return EVAL_BODY_INCLUDE;
    } // end of doStartTag

    public int doEndTag() throws JspTagException {
        if (logCat.isDebugEnabled()) logCat.debug("doEndTag()");
        // produce output
        outputScript();
        return EVAL_PAGE;
    } // end of doEndTag

    public void release() {
        this.taskId = null;
        super.release();
    } // end of release

    //    add internal methods

    private void outputScript() throws LswTagException {
        String taskId = getZTaskId();
        if (logCat.isDebugEnabled()) logCat.debug("outputScript() " + taskId);
        // A missing id, or the id -1, writes nothing and skips the history request entirely.
        if (taskId == null || taskId.equals("-1")) return;

        Element hist = null;
        try {
            // The history arrives as a document whose root element is the top node of the tree;
            // any failure here, including a null document, becomes tag error 3 with the id and the
            // exception message.
            hist = TaskDelegateFactory.getInstance().newInstance().getTaskHistory(taskId, getUserPreference()).getRootElement();
        } catch (Exception re) {
            throwException(logCat, "servlet.jsptags.task", "3", new Object[]{taskId, re.getMessage()});
        }

        JspWriter out = pageContext.getOut();
        outputElement(out, hist, 0);

    } // end of outputScript

    private void outputElement(JspWriter out, Element e, int level)
            throws LswTagException {
        List children = e.getChildren();
        // A node is a parent when it has at least one child element; attributes are read by name,
        // and an absent one reads as null.
        boolean isParent = !(children.isEmpty());
        String messageid = e.getAttributeValue("taskid");
        String status = e.getAttributeValue("status");
        String userid = e.getAttributeValue("userid");
        String subject = e.getAttributeValue("subject");
        String statusiconcode = e.getAttributeValue("statusiconcode");
        writeScript(out, level, isParent, messageid, status, userid, subject, statusiconcode);
        // Each child is written right after its parent and before the parent's next sibling, one
        // level deeper; for root A with children B and C, and D under B, the lines come out as A
        // 0, B 1, D 2, C 1.
        int nextLevel = level + 1;
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            Element child = (Element)it.next();
            outputElement(out, child, nextLevel);
        } // end of for ()
    } // end of outputElement

    /**
     * Prints one line shaped as dbAdd(isParent, "user - subject",
     * "tm_history_detail.lsw?zTaskId=id&zMode=encrypted 3", level, "history_details", id,icon); a
     * parent at level 1 with id 42 and icon 5 ends with 1, "history_details", 42,5).
     */
    private void writeScript(JspWriter out, int level, boolean isParent,
                             String messageid, String status, String userid,
                             String subject, String statusiconcode)
            throws LswTagException {
        try {
            out.print("dbAdd(");
            out.print(isParent ? "true" : "false");
            // add the name of the user & the message subject
            out.print(", \"");
            // escape backslashes before quotes so the JavaScript string stays closed
            String escapedSubject = subject != null ? StringUtilities.replaceString(subject, "\\", "\\\\", false) : null;
            out.print(escapeScriptChars(StringUtilities.convertDoubleQuotes(StringUtilities.replaceString(userid, "\\", "\\\\", false), "\\\"")) + " - " + escapeScriptChars(StringUtilities.convertDoubleQuotes(escapedSubject, "\\\"")));
            // add the URL for the task history detail: tm_history_detail.lsw?zTaskId=123456
            out.print("\", \"");
            out.print("tm_history_detail.lsw?zTaskId=");
            out.print(URLEncoder.encode(String.valueOf(messageid), "UTF-8"));
            final int mode = 3;
            // add the zMode parameter required!
            String modeEncrypt = CipherHelper.getAlranoInstance().encrypt(String.valueOf(mode));
            out.print("&zMode=" + modeEncrypt + "\", ");  //use url encryption
            // add the level
            out.print(level);
            out.print(", \"");
            // add the target frame name
            out.print("history_details");
            out.print("\", ");
            // add the optional parameter
            out.print(asScriptValue(messageid) + ",");
            // end the javascript call
            out.println(asScriptValue(statusiconcode) + ")");
        } catch (IOException ioe) {
            throwException(logCat, "servlet.jsptags", "1", new Object[]{ioe.getMessage(), getTagName()}, ioe);
        }
    } // end of writeScript

    /**
     * Returns null for a null value, the value as-is when it is non-empty and holds only digits,
     * minus signs and dots, and otherwise a double-quoted string escaped like the subject; for
     * example 123 stays 123, while 12a and the empty string are quoted.
     */
    private static String asScriptValue(String v) {
        if (v == null) return "null";
        boolean numeric = v.length() > 0;
        for (int i = 0; i < v.length() && numeric; i++) {
            char c = v.charAt(i);
            numeric = (c >= '0' && c <= '9') || c == '-' || c == '.';
        }
        if (numeric) return v;
        return "\"" + escapeScriptChars(StringUtilities.convertDoubleQuotes(StringUtilities.replaceString(v, "\\", "\\\\", false), "\\\"")) + "\"";
    }

    private static String escapeScriptChars(String s) {
        if (s == null) return s;
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getTagName() {
        return TaskHistoryTreeTag.TAG_NAME;
    }
}
