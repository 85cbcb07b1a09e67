/*
 * Exposes one filter of a report as the script object TWReportFilter, reading its name, label and
 * default value from a data source layout link. The filter's value is looked up in the owning
 * report's current filter values, falling back first to the link's default and then to the content
 * given at construction. Filter parameters are read as child elements of the XML that the link's
 * parent holds for this filter's name. init, called by the three-argument constructor, must run
 * before any getter, since each one reads the link.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.client.persistence.ReportDatasourceLayoutLink;

import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** 
 * The filter scriptable represents a filter in a report
 * 
 * 
 */

public class ReportFilterScriptable extends ScriptableObject {

    ReportDatasourceLayoutLink reportDatasourceLayoutLink;
    ReportScriptable repScr;
    String value;
    String content;

    public ReportFilterScriptable() {
    }
    
    public ReportFilterScriptable(ReportDatasourceLayoutLink reportDatasourceLayoutLink, ReportScriptable repScr, String content) {
        this.init(reportDatasourceLayoutLink, repScr, content);
    }

    public void init(ReportDatasourceLayoutLink reportDatasourceLayoutLink, ReportScriptable repScr, String content) {
        this.reportDatasourceLayoutLink = reportDatasourceLayoutLink;
        this.repScr = repScr;
        this.content = content;
    }

    /**
     * Returns an uninitialized filter; its getters need init to be called first.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        return new ReportFilterScriptable();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getClassName() {
        return "TWReportFilter";
    }

    /**
     * Returns the text of the child element named param inside this filter's parameter element, or
     * null when either element is missing.
     */
    public String jsFunction_paramValue(String param) {
        String name = reportDatasourceLayoutLink.getName();
        Element params = reportDatasourceLayoutLink.getParent().getFilterParameters(name);
        if (params != null) {
            Element paramElement = params.getChild(param);
            if (paramElement != null) {
                return paramElement.getText();
            }
        }
        return null;
    }

    public String jsGet_label() {
        return reportDatasourceLayoutLink.getLabel();
    }

    public String jsGet_defaultValue() {
        return reportDatasourceLayoutLink.getDefaultValue();
    }

    /**
     * Example: if the report has no value for filter "region" and the link's default is "EU", the
     * result is "EU"; if the default is null too, the construction content is returned.
     */
    public String jsGet_value() {
        String val = repScr.jsFunction_getFilterValue(jsGet_name());

        if (val == null) {
            val = jsGet_defaultValue();

            if (val == null)
                return content;
        }

        return val;
    }

    public String jsGet_name() {
        return reportDatasourceLayoutLink.getName();
    }

    /**
     * Prefixes the filter name, so a filter named "region" gets the form name "twrep_region".
     */
    public String jsGet_formName() {
        return "twrep_" + jsGet_name();
    }

    public String jsGet_content() {
        return content;
    }

}
