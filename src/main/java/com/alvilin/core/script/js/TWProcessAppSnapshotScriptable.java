/*
 * Exposes one persisted snapshot to Rhino JavaScript under the script class name
 * TWProcessAppSnapshot. Scripts cannot create it with new; Java code supplies the snapshot through
 * the constructor or setSnapshot. Property getters read the snapshot's fields or look up related
 * data, and find functions search within the snapshot's own versioning context. Each object handed
 * back to a script is wrapped in a scriptable class and tied to this object's scope through
 * JSHelper.initJSObject.
 */
package com.alvilin.core.script.js;

import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.objects.ParticipantGroupScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * Javascript class representing a AlraNo Snapshot.
 */
public class TWProcessAppSnapshotScriptable extends AbstractTypeAwareScriptableObject {
    private static final Logger logger = Logger.getLogger(TWProcessAppSnapshotScriptable.class);
    private static final String CLASS_NAME = "TWProcessAppSnapshot";
	
	/**
	 * Null until the constructor or setSnapshot assigns it; members that call
	 * validateInitialization raise a script error while it is null.
	 */
	private com.alvilin.client.persistence.Snapshot snapshot = null;
	
	public TWProcessAppSnapshotScriptable() {
	}
	
	public TWProcessAppSnapshotScriptable(com.alvilin.client.persistence.Snapshot snapshot) {
		this.snapshot = snapshot;
	}

	public void setSnapshot(com.alvilin.client.persistence.Snapshot snapshot) {
		this.snapshot = snapshot;
		
	}

	public com.alvilin.client.persistence.Snapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * Rhino invokes this when a script evaluates new TWProcessAppSnapshot(...); it always throws,
	 * so scripts only receive instances built on the Java side.
	 */
	public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
	    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
	}

    /**
     * Rhino uses this as the script-visible class name, the same CLASS_NAME the constructor error
     * message reports.
     */
    public String getClassName() {
        return CLASS_NAME;
    }    	
    
    /**
     * A new delegate is obtained from the factory on every call; none is kept on the object.
     */
    private RuntimeServicesDelegate getRuntimeDelegate() {
        return RuntimeServicesDelegateFactory.getInstance().newInstance();
    }

	/**
	 * Run first by the accessors so a missing snapshot surfaces as a JavaScript runtime error
	 * instead of a NullPointerException inside them.
	 */
	private void validateInitialization() {
		if (snapshot == null) {
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWProcessApp.uninitialized"));
	    }
	}	
    
	/**
	 * The internal ID is converted to its external string form before a script sees it.
	 */
	public String jsGet_id() {
		validateInitialization();
		return ID.toExternalString(snapshot.getId());
	}

	public String jsGet_name() {
		validateInitialization();
		return snapshot.getName();
	}

	/**
	 * The project is looked up by the snapshot's project id on every read, so each access yields a
	 * new wrapper object.
	 */
	public Scriptable jsGet_processApp() throws AlraNoException {
		validateInitialization();
		Project proj = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
		TWProcessAppScriptable result = new TWProcessAppScriptable(proj);
		JSHelper.initJSObject(result, this);
		return result;
	}

	/**
	 * A new date wrapper is created on each read and filled from the snapshot's creation time.
	 */
	public TWDateSCR jsGet_dateCreated() {
		validateInitialization();
		TWDateSCR result = new TWDateSCR();
		result.setDate(snapshot.getCreatedOn());
		JSHelper.initJSObject(result, this);
		return result;
	}

	public TWDateSCR jsGet_dateInstalled() {
		validateInitialization();
		// No install date is available; always null
		return null;
	}
	
	public boolean jsGet_isActive() {
		validateInitialization();
		return snapshot.getIsActive();
	}
	
    /**
     * Searches for instances of this snapshot with execution status 1, wraps each result only by
     * its instance id, and returns them as a JavaScript array; an empty search yields an empty
     * array.
     */
    public NativeArray jsGet_activeInstances() throws AlraNoException {
        validateInitialization();
        BPDInstanceSearchFilter filter = new BPDInstanceSearchFilter();
        filter.addSnapshot(snapshot.getId());
        filter.setExecutionStatus(1); //Active
        BPDEngineServicesDelegate bpdeDelegate = BPDEngineServicesDelegateFactory.getInstance().newInstance();
        List<BPDInstanceSearchResult> bpdResults = bpdeDelegate.findBPDInstances(filter, -1, 0);
        // Sized to the search result count, since exactly one wrapper is added per result.
        List<TWProcessInstanceScriptable> results = new ArrayList<TWProcessInstanceScriptable>(bpdResults.size());
        for (BPDInstanceSearchResult bpdResult : bpdResults) {
            TWProcessInstanceScriptable jsResult = new TWProcessInstanceScriptable(bpdResult.getInstanceId());
            JSHelper.initJSObject(jsResult, this);
            results.add(jsResult);
        }		   
            
        // Wrap as a NativeArray       
        return JSHelper.collectionToJSArray(results, this);
    } 	
    
	/**
	 * Marks the snapshot active through a freshly obtained runtime delegate.
	 */
	public void jsFunction_activate() throws AlraNoException {
		validateInitialization();
		getRuntimeDelegate().setActiveStatus(snapshot.getId(), true);
	}

    /**
     * Same call as activate with the flag set to false.
     */
    public void jsFunction_deactivate() throws AlraNoException {
		getRuntimeDelegate().setActiveStatus(snapshot.getId(), false);
	}

    public TWManagedFileScriptable jsFunction_findManagedFileByPath(String managedFilePath, String managedFileType) throws AlraNoException {
        // Only the exact string "web" selects WEB; any other value, such as "Web" or null, selects
        // JAR.
        ManagedAsset.AssetType assetType = "web".equals(managedFileType) ? ManagedAsset.AssetType.WEB : ManagedAsset.AssetType.JAR;
        VersioningContext context = VersioningContext.forSnapshot(snapshot.getId());
        List<ManagedAsset> found = ManagedAssetFactory.getInstance().findManagedAssets(context, managedFilePath, assetType, null);
        // With no match the script gets null; otherwise only the first asset found is used.
        if (found == null || found.size() == 0)
            return null;
        // The asset id is paired with the snapshot's versioning context so the file stays resolved
        // against this snapshot.
        TWManagedFileScriptable result = new TWManagedFileScriptable(found.get(0), new ResolvedID(context, found.get(0).getId()));
        JSHelper.initJSObject(result, this);
        return result;
    }    

	public TWProcessScriptable jsFunction_findProcessByName(String procName) throws AlraNoException {
		validateInitialization();
	    // Scoping the search to the snapshot's context resolves the name as it exists in this
	    // snapshot.
	    VersioningContext vc = VersioningContext.forSnapshot(snapshot.getId());
		BPDTransferDataHelper bpd = Utilities.findProcessByName(procName, vc);
		if (bpd == null) {
			return null;
		}
		// The process wrapper keeps the same versioning context, so its later lookups stay in this
		// snapshot.
		TWProcessScriptable proc = new TWProcessScriptable(bpd.getId().toString(), bpd.getName(), bpd.getDescription(), vc);
		JSHelper.initJSObject(proc, this);
		return proc;
	}		
	
	public TWServiceScriptable jsFunction_findServiceByName(String svcName) throws AlraNoException {
		validateInitialization();
		VersioningContext vc = VersioningContext.forSnapshot(snapshot.getId());
		
		// Utilities already returns a scriptable wrapper, so this method only handles the
		// not-found case and the scope setup.
		TWServiceScriptable service = Utilities.findServiceByName(svcName, vc);
		if (service == null)
			return null;
		
		JSHelper.initJSObject(service, this);
		return service;
	}
	
	public ParticipantGroupScriptable jsFunction_findParticipantGroupByName(String pgName) throws AlraNoException {
		validateInitialization();
		VersioningContext vc = VersioningContext.forSnapshot(snapshot.getId());
		// The returned group is passed straight to initJSObject and then to the script.
		ParticipantGroupScriptable pgScriptable = Utilities.getParticipantGroupByName(pgName, vc);	
		JSHelper.initJSObject(pgScriptable, this);
		return pgScriptable;	
	}
}
