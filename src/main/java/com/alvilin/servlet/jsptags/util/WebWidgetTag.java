/*
 * Writes one form field for a class type and, when that type has a validator, the script that
 * registers and checks the field. doStartTag runs each attribute through resolvePossiblePath. It
 * takes the type id and error message from an enclosing TWClassContext when there is one, and
 * otherwise from its own attributes. It takes the initial value from an enclosing WebWidgetContext
 * when there is one. The resolved type id is then the key for both WebWidgetCache and
 * ValidatorCache, while escapeScriptText and quoteString turn the label and message into script
 * string literals.
 */
package com.alvilin.servlet.jsptags.util;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.validation.Validator;
import com.alvilin.data.twclass.ValidatorData;
import com.alvilin.servlet.exceptions.CacheException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TWClassContext;
import com.alvilin.servlet.jsptags.context.WebWidgetContext;
import com.alvilin.servlet.util.ValidatorCache;
import com.alvilin.servlet.util.WebWidget;
import com.alvilin.servlet.util.WebWidgetCache;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WebWidgetTag
    extends ContextTagSupport
{
    // constants
    public static final String fileVersion = "#%#" + "Id" + "#%#";
    private static final Category logCat = Logger.getLogger(WebWidgetTag.class);

    public static final String TAG_NAME = "WebWidget";
    /**
     * Each attribute name pairs with the setter of the same name, for example zFormName with
     * setZFormName.
     */
    public static final String ATTR_FORM_NAME = "zFormName";
    public static final String ATTR_TYPE_ID = "zTypeId";    
    public static final String ATTR_FIELD_NAME = "zFieldName";
    public static final String ATTR_INITIAL_VALUE = "zInitialValue";
    public static final String ATTR_OPTIONAL = "zOptional";
    public static final String ATTR_ERROR_MESSAGE = "zErrorMessage";
    public static final String ATTR_LABEL = "zLabel";
    public static final String ATTR_STYLE = "zStyle";
    /**
     * WebWidgetTagBeanInfo hands this array, together with this class, to the base descriptor
     * builder, so these are the attributes exposed as bean properties.
     */
    public static final String[] ATTRIBUTE_NAMES = {ATTR_FORM_NAME, ATTR_FIELD_NAME,
        ATTR_TYPE_ID, ATTR_INITIAL_VALUE, ATTR_ERROR_MESSAGE, ATTR_OPTIONAL, ATTR_LABEL,
        ATTR_STYLE};

    // instance variables
    private String form = null;
    private String name = null;
    private String typeId = null;
    private String value = null;
    private String errorMessage = null;
    private String optional = null;
    private String style = null;
    private String label;


    public WebWidgetTag() {
    }

    // simple attribute getters and setters
    public void setZFormName(String form) {
        this.form = form;
    }

    public String getZFormName() {
        return form;
    }

    public void setZFieldName(String name) {
        this.name = name;
    }

    public String getZFieldName() {
        return name;
    }

    public void setZTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getZTypeId() {
        return typeId;
    }

    public void setZInitialValue(String value) {
        this.value = value;
    }

    public String getZInitialValue() {
        return value;
    }

    public void setZErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getZErrorMessage() {
        return errorMessage;
    }

    public void setZOptional(String optional) {
        this.optional = optional;
    }

    public String getZOptional() {
        return optional;
    }

    public String getZLabel() {
        return label;
    }

    public void setZLabel(String label) {
        this.label = label;
    }

    public String getZStyle() {
        return style;
    }

    public void setZStyle(String style) {
        this.style = style;
    }

    public int doStartTag() throws JspTagException {

        // The locals here shadow the fields of the same name, so the code below reads the resolved
        // values and not the raw attributes.
        String fieldName = resolvePossiblePath(getZFieldName());

        String optional = resolvePossiblePath(getZOptional());

        String label = resolvePossiblePath(getZLabel());

        String style = resolvePossiblePath(getZStyle());

        ResolvedID<POType.TWClass> resolvedTypeId;
        String errorMessage;
        // Inside an enclosing class context, the type and the validator's error message come from
        // that class, and zTypeId and zErrorMessage are ignored.
        TWClassContext twc = (TWClassContext) findEnclosingContext(TWClassContext.class);
        if (twc == null) {
            // With no class context, zTypeId is parsed from its external string form and bound to
            // this tag's own versioning context.
            ID<POType.TWClass> classId = POType.TWClass.cast(ID.fromExternalString(resolvePossiblePath(
                    getZTypeId())));
            resolvedTypeId = new ResolvedID(getVersioningContext(), classId);
            errorMessage = resolvePossiblePath(getZErrorMessage());
        }
        else {
            TWClass c = twc.getTWClass();
            resolvedTypeId = new ResolvedID(c.getVersioningContext(), c.getClassId());
            ValidatorData vd = c.getDefinition().getValidator();
            errorMessage = vd.getErrorMessage();
        }

        String initialValue;
        // An enclosing widget context takes precedence over the zInitialValue attribute.
        WebWidgetContext wwc = (WebWidgetContext) findEnclosingContext(WebWidgetContext.class);
        if (wwc == null) {
            initialValue = resolvePossiblePath(getZInitialValue());
        }
        else {
            initialValue = wwc.getInitialValue();
        }

        WebWidget widget = null;
        try {
            // A cache failure is reported under message key 3 with the resolved type id.
            widget = WebWidgetCache.getInstance().getWidget(resolvedTypeId);
        } catch (CacheException ce) {
            throwException(logCat, "servlet.jsptags.util", "3",
                    new Object[] {resolvedTypeId});
        }
        JspWriter out = pageContext.getOut();
        try {
            // The widget is written before the script, so the field is already in the page when
            // the inline defFld call refers to it.
            widget.write(out, fieldName, initialValue, style);
        } catch (IOException ioe) {
            throwException(logCat, "servlet.jsptags", "1",
                    new Object[] {ioe.getMessage(), getTagName()});
        }

        Validator validator = null;
        try {
            // This uses the same resolved type id as the widget lookup, so the script checks the
            // same type the widget was built for.
            validator = ValidatorCache.getInstance().getValidator(resolvedTypeId);
        } catch (CacheException ve) {
            throwException(logCat, "servlet.jsptags.util", "2",
                    new Object[] {resolvedTypeId});
        }

        // With no validator for the type, only the widget is written and no script follows.
        if (validator != null) {
            try {
                // write the JavaScript controls
                out.println("<script language=\"JavaScript\">");
                // Emits defFld(document.form.field, label, message) with an optional trailing
                // true. For form orderForm, field qty, no label, message Bad and optional unset,
                // this gives defFld(document.orderForm.qty, '', 'Bad', true);.
                out.print("defFld(document.");
                out.print(getZFormName());
                out.print(".");
                out.print(fieldName);
                out.print(", ");
                if (label == null) {
                    out.print("''");
                }
                else {
                    // Backslashes and "</" are escaped first, then newlines are converted, and the
                    // result is quoted last.
                    out.print(quoteString(StringUtilities.convertNewLines(escapeScriptText(label))));
                }
                out.print(", ");
                out.print(quoteString(StringUtilities.convertNewLines(escapeScriptText(errorMessage))));
                // Only a case-insensitive "true" marks the field optional; any other value, or
                // none, adds the trailing true argument.
                if ("true".equalsIgnoreCase(optional)) {
                    out.println(");");
                }
                else {
                    out.println(", true);");
                }

                // The field name becomes part of the function names chkFld_ and rfmFld_, so it has
                // to form a valid script identifier.
                out.print("function chkFld_");
                out.print(fieldName);
                out.println("(field) {");
                out.print("  ");
                // The validator's script is written verbatim as the function body, with field as
                // the parameter it can use.
                out.print(validator.getValidateJavaScript());
                out.println(";");
                out.println("}");

                out.print("function rfmFld_");
                out.print(fieldName);
                out.println("(field) {");
                out.print("  ");
                out.print(validator.getReformatJavaScript());
                out.println(";");
                out.println("}");
                out.println("</script>");
            } catch (IOException ioe) {
                throwException(logCat, "servlet.jsptags", "1",
                        new Object[] {ioe.getMessage(), getTagName()});
            }
        }

        // The tag has no body to evaluate.
        return SKIP_BODY;
    }

    /**
     * Clears the stored attribute values, then lets the base class release its own state.
     */
    public void release() {
        // release all instance variables
        form = null;
        name = null;
        value = null;
        errorMessage = null;
        optional = null;
        label = null;

        // call the super
        super.release();
    }

    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Escapes backslashes and the slash of any "</" so the text is safe inside a script string.
     */
    private static String escapeScriptText(String s) {
        if (s == null) {
            return null;
        }
        // The capacity leaves room for a few escapes beyond the input length; the buffer grows if
        // more are needed.
        StringBuffer out = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each backslash is doubled so that it stays literal inside the quoted string.
            if (c == '\\') {
                out.append("\\\\");
            }
            else if (c == '/' && i > 0 && s.charAt(i - 1) == '<') {
                out.append("\\/");
            }
            else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Picks the simplest quoting. Text with no single quote is wrapped in single quotes, and text
     * with single but no double quotes is wrapped in double quotes. Otherwise each single quote
     * gets a backslash inside single quotes, so it's "x" becomes 'it\'s "x"'.
     */
    private String quoteString(String s) {
        // take the easy approach
        int pos;
        // pos keeps the first single-quote index, so the loop below starts from that quote.
        if ((pos = s.indexOf('\'')) == -1) {
            return "'" + s + "'";
        }
        else if (s.indexOf('\"') == -1) {
            return "\"" + s + "\"";
        }

        // we need to encode the characters
        StringBuffer out = new StringBuffer(32);
        out.append('\'');
        int start = 0;
        // Each pass copies the text before the next quote and then an escaped quote, and moves
        // start just past that quote.
        for (; pos != -1; pos = s.indexOf('\'', start)) {
            if (start != pos) {
                out.append(s.substring(start, pos));
            }
            out.append("\\'");
            start = pos + 1;
        }
        // Copies any tail after the last quote, for example the space and "x" in the example
        // above.
        if (start != s.length()) {
            out.append(s.substring(start));
        }
        out.append('\'');
        return out.toString();
    }
}
