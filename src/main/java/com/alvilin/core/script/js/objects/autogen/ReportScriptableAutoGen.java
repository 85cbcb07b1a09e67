/*
 * Exposes a persisted Report to Rhino scripts under the class name "Report". Script construction
 * creates a new report through ReportFactory. findByPrimaryKey looks a report up in the current
 * thread's versioning context, and save and remove write back through the same factory. Scalar
 * properties read and write the wrapped report directly, and IDs and references reach scripts as
 * external strings. Each child collection comes back as a JS array of newly built child wrappers
 * whose parent is this object. passivateJSObject keeps only the id and the modified flag, and
 * activateJSObject later reloads the report from that id.
 */
package com.alvilin.core.script.js.objects.autogen;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.ReportTGLink;
import com.alvilin.client.persistence.ReportVariable;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.STPersistentObjectScriptable;
import com.alvilin.core.script.js.objects.ReportChartScriptable;
import com.alvilin.core.script.js.objects.ReportDatasourceScriptable;
import com.alvilin.core.script.js.objects.ReportEpvLinkScriptable;
import com.alvilin.core.script.js.objects.ReportPageScriptable;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.core.script.js.objects.ReportTGLinkScriptable;
import com.alvilin.core.script.js.objects.ReportVariableScriptable;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
* This is the base class for the ReportScriptable class.
* DO NOT MODIFY (generated file)
*/
public class ReportScriptableAutoGen extends STPersistentObjectScriptable {

    /**
     * getClassName returns this as the script-visible class name.
     */
    public static final String className = "Report";
    
    /**
     * The wrapped persistent object stays null until setReport runs. Every accessor below
     * dereferences it, so a wrapper must be given a report before scripts touch it.
     */
    protected Report report = null;

    /**
     * Script constructor. Any arguments are ignored, and the new wrapper holds a fresh report from
     * createReport. Storing that report is left to jsFunction_save.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        ReportScriptable result = new ReportScriptable();
        result.setReport(ReportFactory.getInstance().createReport());
        return result;
    }

    /**
     * Static script function that loads a report by its external ID string. The first argument
     * passes through Context.toString before it is parsed, so a number or other value is first
     * turned into its string form.
     */
    public static Scriptable jsStaticFunction_findByPrimaryKey(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        // Arguments after the first are ignored. A call with no arguments raises a script runtime
        // error.
        if (args.length < 1) {
            throw Context.reportRuntimeError("Must supply an ID");
        }
        // The ID is parsed and cast to a Report ID before the try block, so a failure here does
        // not get the findByPrimaryKey error message.
        ID<POType.Report> keyID = POType.Report.cast(ID.fromExternalString(Context.toString(args[0])));
        // The wrapper is created through JSHelper with thisObj, unlike jsConstructor, which calls
        // the constructor directly.
        ReportScriptable result = JSHelper.newClass(ReportScriptable.class, thisObj);
        try {
            // The lookup uses the versioning context bound to the calling thread, so the result
            // depends on which context is active there.
            VersioningContext vcontext = VersionedAccess.get().getThreadVersioningContext();
            Report myLocalReport = ReportFactory.getInstance().findByPrimaryKey(vcontext, keyID);
            result.setReport(myLocalReport);
            return result;
        } catch (AlraNoException twe) {
            throw Context.reportRuntimeError("findByPrimaryKey failed for key " + keyID + " with error " + twe);
        }
    }
    
    
    /**
     * Deletes by the report's own ID in the report's own versioning context, not in the thread
     * context that save and the lookups use.
     */
    public void jsFunction_remove() {
        try {
            ReportFactory.getInstance().remove(this.report.getVersioningContext(), this.report.getId());
        } catch (AlraNoException twe) {
            throw Context.reportRuntimeError("remove failed for " + this.report + " with error " + twe);
        }
    }

    /**
     * Saves in the current thread's versioning context. The report must be an AbstractLibraryPO,
     * or the cast throws a ClassCastException.
     */
    public void jsFunction_save() {
        try {
            VersioningContext vcontext = VersionedAccess.get().getThreadVersioningContext();
            ReportFactory.getInstance().save(vcontext, (AbstractLibraryPO) this.report);
        } catch (AlraNoException twe) {
            throw Context.reportRuntimeError("save failed for " + this.report + " with error " + twe);
        }
    }

    /**
     * Restores the wrapper after passivation by reloading the report with the stored ID. It needs
     * both "id" and "isLocallyModified" to have been set by passivateJSObject, because a missing
     * flag would be unboxed from null.
     */
    public void activateJSObject() {
        ID<POType.Report> keyID = (ID<POType.Report>) this.getObjectData("id");
        Boolean isModified = (Boolean) this.getObjectData("isLocallyModified");
        // A report that had unsaved local changes when it was passivated is refused, because the
        // reload would replace it with the factory's copy.
        if (isModified.booleanValue()) {
            throw Context.reportRuntimeError("activateJSObject trying to activate a modified Report with key " + keyID);
        }
        try {
            VersioningContext vcontext = VersionedAccess.get().getThreadVersioningContext();
            Report myLocalReport = ReportFactory.getInstance().findByPrimaryKey(vcontext, keyID);
            setReport(myLocalReport);
        } catch (AlraNoException twe) {
            throw Context.reportRuntimeError("activateJSObject failed for key " + keyID + " with error " + twe);
        }
    }

    /**
     * Keeps only the ID and the local-modification flag in object data. activateJSObject recovers
     * everything else later through a fresh lookup.
     */
    public void passivateJSObject() {
        this.setObjectData("id", this.report.getId());
        this.setObjectData("isLocallyModified", this.report.isLocallyModified() ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public AbstractPO getPO() {
        return (AbstractPO) this.report;
    }

    /**
     * Constructors, lookups and activation all call this. It replaces the wrapped reference and
     * leaves any earlier report untouched.
     */
    public void setReport(Report report) {
        this.report = report;
    }
    
    /**
     * Read-only, because there is no jsSet_reportId, so scripts cannot change the key.
     * ID.toExternalString turns the typed ID into the string scripts see.
     */
    public String jsGet_reportId() {
        return ID.toExternalString(this.report.getReportId());
    }

    public String jsGet_defaultStartPageId() {
        return ID.toExternalString(this.report.getDefaultStartPageId());
    }
    
    /**
     * ID.fromExternalString parses the string back and the result is cast to a ReportPage ID, so
     * the setter accepts the same format the getter returns.
     */
    public void jsSet_defaultStartPageId(String defaultStartPageId) {
        this.report.setDefaultStartPageId(POType.ReportPage.cast(ID.fromExternalString(defaultStartPageId)));
    }

    public String jsGet_participantRef() {
        return Reference.toExternalString(this.report.getParticipantRef());
    }
    
    /**
     * References use Reference's external string form and are cast to a Participant reference
     * before they are stored.
     */
    public void jsSet_participantRef(String participantRef) {
        this.report.setParticipantRef(POType.Participant.cast(Reference.fromExternalString(participantRef)));
    }

    public String jsGet_securityGroup() {
        return this.report.getSecurityGroup();
    }
    
    public void jsSet_securityGroup(String securityGroup) {
        this.report.setSecurityGroup(securityGroup);
    }

    public String jsGet_name() {
        return this.report.getName();
    }
    
    public void jsSet_name(String name) {
        this.report.setName(name);
    }

    public String jsGet_description() {
        return this.report.getDescription();
    }
    
    public void jsSet_description(String description) {
        this.report.setDescription(description);
    }

    public String jsGet_guid() {
        return this.report.getGuid();
    }
    
    public void jsSet_guid(String guid) {
        this.report.setGuid(guid);
    }

    /**
     * lastModified and lastModifiedByUserId have getters but no setters, so scripts can only read
     * them.
     */
    public Timestamp jsGet_lastModified() {
        return this.report.getLastModified();
    }
    
    public String jsGet_lastModifiedByUserId() {
        return ID.toExternalString(this.report.getLastModifiedByUserId());
    }

    /**
     * Builds a new JS array on every call. Each ReportDatasource gets a new wrapper, so two calls
     * return different wrapper objects for the same children, and an empty list gives an empty
     * array.
     */
    public Scriptable jsFunction_getReportDatasources() {
        List<ReportDatasource> objectList = this.report.getReportDatasources();
        List<Scriptable> scriptableList = new ArrayList<Scriptable>();
        for (ReportDatasource subPO : objectList) {
            ReportDatasourceScriptable wrapperPO = new ReportDatasourceScriptable();
            wrapperPO.setReportDatasource(subPO);
            wrapperPO.setParent(this);
            scriptableList.add(wrapperPO);
        }
        return JSHelper.collectionToJSArray(scriptableList, this);
    }

    
    /**
     * Asks the report to create a new datasource child. It returns the child wrapped the same way
     * as the getter's elements, with this object as parent.
     */
    public Scriptable jsFunction_addReportDatasource() {
        ReportDatasource subPO = this.report.addReportDatasource();
        ReportDatasourceScriptable wrapperPO = new ReportDatasourceScriptable();
        wrapperPO.setReportDatasource(subPO);
        wrapperPO.setParent(this);
        return wrapperPO;
    }

    /**
     * Works like getReportDatasources but for pages: it builds new ReportPageScriptable wrappers
     * with their parent set to this and returns them as a JS array.
     */
    public Scriptable jsFunction_getReportPages() {
        List<ReportPage> objectList = this.report.getReportPages();
        List<Scriptable> scriptableList = new ArrayList<Scriptable>();
        for (ReportPage subPO : objectList) {
            ReportPageScriptable wrapperPO = new ReportPageScriptable();
            wrapperPO.setReportPage(subPO);
            wrapperPO.setParent(this);
            scriptableList.add(wrapperPO);
        }
        return JSHelper.collectionToJSArray(scriptableList, this);
    }

    
    public Scriptable jsFunction_addReportPage() {
        ReportPage subPO = this.report.addReportPage();
        ReportPageScriptable wrapperPO = new ReportPageScriptable();
        wrapperPO.setReportPage(subPO);
        wrapperPO.setParent(this);
        return wrapperPO;
    }

    /**
     * Charts, variables, TG links and EPV links below repeat the same get and add pattern, each
     * with its own wrapper type and setter.
     */
    public Scriptable jsFunction_getReportCharts() {
        List<ReportChart> objectList = this.report.getReportCharts();
        List<Scriptable> scriptableList = new ArrayList<Scriptable>();
        for (ReportChart subPO : objectList) {
            ReportChartScriptable wrapperPO = new ReportChartScriptable();
            wrapperPO.setReportChart(subPO);
            wrapperPO.setParent(this);
            scriptableList.add(wrapperPO);
        }
        return JSHelper.collectionToJSArray(scriptableList, this);
    }

    
    public Scriptable jsFunction_addReportChart() {
        ReportChart subPO = this.report.addReportChart();
        ReportChartScriptable wrapperPO = new ReportChartScriptable();
        wrapperPO.setReportChart(subPO);
        wrapperPO.setParent(this);
        return wrapperPO;
    }

    public Scriptable jsFunction_getReportVariables() {
        List<ReportVariable> objectList = this.report.getReportVariables();
        List<Scriptable> scriptableList = new ArrayList<Scriptable>();
        for (ReportVariable subPO : objectList) {
            ReportVariableScriptable wrapperPO = new ReportVariableScriptable();
            wrapperPO.setReportVariable(subPO);
            wrapperPO.setParent(this);
            scriptableList.add(wrapperPO);
        }
        return JSHelper.collectionToJSArray(scriptableList, this);
    }

    
    public Scriptable jsFunction_addReportVariable() {
        ReportVariable subPO = this.report.addReportVariable();
        ReportVariableScriptable wrapperPO = new ReportVariableScriptable();
        wrapperPO.setReportVariable(subPO);
        wrapperPO.setParent(this);
        return wrapperPO;
    }

    public Scriptable jsFunction_getReportTGLinks() {
        List<ReportTGLink> objectList = this.report.getReportTGLinks();
        List<Scriptable> scriptableList = new ArrayList<Scriptable>();
        for (ReportTGLink subPO : objectList) {
            ReportTGLinkScriptable wrapperPO = new ReportTGLinkScriptable();
            wrapperPO.setReportTGLink(subPO);
            wrapperPO.setParent(this);
            scriptableList.add(wrapperPO);
        }
        return JSHelper.collectionToJSArray(scriptableList, this);
    }

    
    public Scriptable jsFunction_addReportTGLink() {
        ReportTGLink subPO = this.report.addReportTGLink();
        ReportTGLinkScriptable wrapperPO = new ReportTGLinkScriptable();
        wrapperPO.setReportTGLink(subPO);
        wrapperPO.setParent(this);
        return wrapperPO;
    }

    public Scriptable jsFunction_getReportEpvLinks() {
        List<ReportEpvLink> objectList = this.report.getReportEpvLinks();
        List<Scriptable> scriptableList = new ArrayList<Scriptable>();
        for (ReportEpvLink subPO : objectList) {
            ReportEpvLinkScriptable wrapperPO = new ReportEpvLinkScriptable();
            wrapperPO.setReportEpvLink(subPO);
            wrapperPO.setParent(this);
            scriptableList.add(wrapperPO);
        }
        return JSHelper.collectionToJSArray(scriptableList, this);
    }

    
    public Scriptable jsFunction_addReportEpvLink() {
        ReportEpvLink subPO = this.report.addReportEpvLink();
        ReportEpvLinkScriptable wrapperPO = new ReportEpvLinkScriptable();
        wrapperPO.setReportEpvLink(subPO);
        wrapperPO.setParent(this);
        return wrapperPO;
    }
      
}
