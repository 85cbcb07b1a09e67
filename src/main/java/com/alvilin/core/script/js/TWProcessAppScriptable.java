/*
 * Wraps a Project for scripts. Scripts cannot create one, because jsConstructor always throws;
 * Java code builds instances with the one-argument constructor or projectListToJavascriptList.
 * Every property and function except the defaultSnapshot pair first calls validateInitialization,
 * so an instance without a project raises a script error instead of a null dereference. Snapshot
 * and instance accessors query SnapshotFactory or the BPD engine delegate, then wrap each result
 * in a scriptable that is initialised against this object before it is returned.
 */
package com.alvilin.core.script.js;

import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class TWProcessAppScriptable extends AbstractTypeAwareScriptableObject {
	private static final String CLASS_NAME = "TWProcessApp";
	private Project project = null;

	public TWProcessAppScriptable() {
	}

	public TWProcessAppScriptable(Project project) {
		this.project = project;
	}

	/**
	 * Rhino calls this for a script-side new TWProcessApp(...); it throws unconditionally with a
	 * localized message.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	/**
	 * Each wrapper is initialised against the given scope before being collected, so the returned
	 * array holds ready-to-use script objects in the same order as the input list.
	 */
	public static NativeArray projectListToJavascriptList(List<Project> projects, Scriptable scope) {
		List<TWProcessAppScriptable> result = new ArrayList<TWProcessAppScriptable>(projects.size());
		for (Project project: projects) {
			TWProcessAppScriptable p = new TWProcessAppScriptable(project);
			JSHelper.initJSObject(p, scope);
			result.add(p);
		}
		return JSHelper.collectionToJSArray(result, scope);
	}

	/**
	 * Guards the no-argument constructor case, where project stays null until something assigns
	 * it.
	 */
	private void validateInitialization() {
		if (project == null) {
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWProcessApp.uninitialized"));
		}
	}

	public String jsGet_id() {
		validateInitialization();
		return ID.toExternalString(project.getId());
	}

	public String jsGet_name() {
		validateInitialization();
		return project.getName();
	}

	public String jsGet_acronym() {
		validateInitialization();
		return project.getShortName();
	}

	public boolean jsGet_isToolkit() {
		validateInitialization();
		return project.getIsToolkit();
	}

	public NativeArray jsGet_snapshots() throws AlraNoException {
		validateInitialization();
		// Lists only the snapshots that findNamedByProject returns for this project's id, each
		// wrapped with this object as scope.
		List<Snapshot> snapshots = SnapshotFactory.getInstance().findNamedByProject(project.getId());
		List<TWProcessAppSnapshotScriptable> result = new ArrayList<TWProcessAppSnapshotScriptable>(snapshots.size());
		for (Snapshot s : snapshots) {
			TWProcessAppSnapshotScriptable scriptable = new TWProcessAppSnapshotScriptable(s);
			JSHelper.initJSObject(scriptable, this);
			result.add(scriptable);
		}
		return JSHelper.collectionToJSArray(result, this);
	}

	public Scriptable jsGet_currentSnapshot() throws AlraNoException {
		validateInitialization();
		// The snapshot comes from the root versioning context of the running script, not from the
		// wrapped project; project is only checked for initialization here.
		VersioningContext currentContext = JavaScriptRunner.getRootVersioningContext();
		Snapshot current = SnapshotFactory.getInstance().findByPrimaryKey(currentContext.getSnapshotId());
		TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(current);
		JSHelper.initJSObject(result, this);
		return result;
	}

	// Stub: always returns null
	public Scriptable jsGet_defaultSnapshot() throws AlraNoException {
		return null;
	}

	// Stub: the given snapshot is ignored
	public void jsSet_defaultSnapshot(Scriptable snapshot) {
	}

	public NativeArray jsGet_activeInstances() throws AlraNoException {
		validateInitialization();
		List<Snapshot> snapshots = SnapshotFactory.getInstance().findNamedByProject(project.getId());
		BPDInstanceSearchFilter filter = new BPDInstanceSearchFilter();
		// The instance search is limited to the same named snapshots that jsGet_snapshots lists,
		// further filtered by execution status 1.
		filter.addSnapshots(snapshots);
		filter.setExecutionStatus(1);
		BPDEngineServicesDelegate delegate = BPDEngineServicesDelegateFactory.getInstance().newInstance();
		List<BPDInstanceSearchResult> instances = delegate.findBPDInstances(filter, -1, 0);
		List<TWProcessInstanceScriptable> results = new ArrayList<TWProcessInstanceScriptable>(instances.size());
		for (BPDInstanceSearchResult instance : instances) {
			// Each wrapper is built from the instance id alone; other fields of the search result
			// are not carried over.
			TWProcessInstanceScriptable scriptable = new TWProcessInstanceScriptable(instance.getInstanceId());
			JSHelper.initJSObject(scriptable, this);
			results.add(scriptable);
		}
		return JSHelper.collectionToJSArray(results, this);
	}

	public Scriptable jsFunction_findSnapshotByID(String snapshotID) throws AlraNoException {
		validateInitialization();
		// The argument is parsed with the same external string form that jsGet_id produces with
		// ID.toExternalString.
		ID<POType.Snapshot> id = ID.<POType.Snapshot>fromExternalString(snapshotID);
		Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(id);
		TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(snapshot);
		JSHelper.initJSObject(result, this);
		return result;
	}

	public Scriptable jsFunction_findSnapshotByName(String snapshotName) throws AlraNoException {
		validateInitialization();
		// Both filters apply, so a snapshot with the same name in another project is never
		// matched.
		SortedFilter filter = new SortedFilter();
		filter.addExtraFilter(new FindByNameFilter(snapshotName));
		filter.addExtraFilter(new FindByProjectIdFilter(project.getId()));
		List<Snapshot> snapshots = SnapshotFactory.getInstance().findByFilter(filter);
		// With no match the script receives null; if several match, only the first in the filter's
		// result order is wrapped.
		if (snapshots.size() < 1) {
			return null;
		}
		TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(snapshots.get(0));
		JSHelper.initJSObject(result, this);
		return result;
	}
}
