/*
 * Adapts a scoreboard for JavaScript on top of an inherited base that supplies the scoreboard
 * field and the plain getters. jsFunction_getReports orders the scoreboard's report links by
 * sequence, requires an active user, then loads each linked report in the thread's current
 * versioning context and wraps it for scripts. getActiveUserId looks for the user in the workflow
 * execution context first and otherwise in the HTTP request session. The title getters turn null
 * into an empty string.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.objects.autogen.ScoreboardScriptableAutoGen;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.servlet.WebComponentRegistry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ScoreboardScriptable extends ScoreboardScriptableAutoGen {
    
    private static final Logger log = Logger.getLogger(ScoreboardScriptable.class);
    public String jsGet_scbdId() {
        return jsGet_scoreboardId();
    }
 
 
    /**
     * Returns a JS array with one report per link, in ascending sequence order; with no links the
     * result is an empty array, but the active-user check still applies.
     */
    public Scriptable jsFunction_getReports() {
        List<ReportScriptable> reports = new ArrayList<ReportScriptable>();
        
        try {
            List<ScoreboardReportLink> scoreboardReportLinks = this.scoreboard.getScoreboardReportLinks();
            // Sorts the returned list in place; Collections.sort is stable, so links with equal
            // sequence values keep their relative order.
            Collections.sort(scoreboardReportLinks, new Comparator<ScoreboardReportLink>() {
                @Override
                public int compare(ScoreboardReportLink o1, ScoreboardReportLink o2) {
                    return o1.getSeq().compareTo(o2.getSeq());
                }
            });
            ID<POType.User> activeUserId = getActiveUserId();
            // Stops before any report is loaded when neither the execution context nor the request
            // yields a user.
            if (activeUserId == null) {
                throw Context.reportRuntimeError("Can not determine active user. No ExecutionContext or HttpServletRequest");
            }
            for(ScoreboardReportLink scoreboardReportLink: scoreboardReportLinks) {
                Reference<POType.Report> reportRef = scoreboardReportLink.getReportRef();
                
                // Read on every pass, so each reference is resolved against whatever versioning
                // context is current on this thread.
                VersioningContext context = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
                Report report = ReportFactory.getInstance().findByPrimaryKey(context, reportRef);
                
                ReportScriptable reportScriptable = JSHelper.newClass(ReportScriptable.class, this);

                reportScriptable.setReport(report);
                
                reports.add(reportScriptable);
            }
        }
        catch(Exception e ) {
            // Also catches the script error raised for a missing user, so that error is logged and
            // thrown again with only its message.
            log.error("An Exception", e);
            throw Context.reportRuntimeError(e.getMessage());
        }
        return JSHelper.collectionToJSArray(reports, this);
    }
    
    private ID<POType.User> getActiveUserId() {
        BigDecimal activeUserId = null;
        // The execution context takes precedence; if it exists but has no user id, the HTTP
        // request is not consulted.
        ExecutionContext ec = ExecutionContextRegistry.getExecutionContext();
        if (ec != null) {
            activeUserId = ec.getUserId();     
        } else {
            HttpRequestModel request = WebComponentRegistry.getHttpRequest();
            if (request != null) {
                activeUserId = request.getSessionUidKey();
            }
            
        }
        return ID.get((POType.WithNumericID) POType.User, activeUserId);
    }
    @Override
    public String jsGet_reportTitle() {
        // A null title becomes an empty string, so scripts never see null from this property.
        String t = super.jsGet_reportTitle();
        if (t == null)
            return "";
        
        return t;
    }


    @Override
    public String jsGet_alertTitle() {
        String t = super.jsGet_alertTitle();
        if (t == null)
            return "";
        
        return t;
    }


    @Override
    public String jsGet_title() {
        String t = super.jsGet_title();
        if (t == null)
            return "";
        
        return t;
    }
    
 
}
