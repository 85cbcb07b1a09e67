/*
 * Exposes a model namespace to JavaScript run under Rhino: jsGet_ properties and jsFunction_
 * functions look up process apps, snapshots, toolkits, managed files, processes and services, and
 * return them as scriptable wrappers. Several lookups read a versioning context bound to the
 * current thread through JSExecutionContext or JavaScriptRunner, so they must run while a script
 * execution context is set on that thread. Single wrappers are passed to JSHelper.initJSObject
 * with a scope before being returned. Lists of projects are converted by
 * TWProcessAppScriptable.projectListToJavascriptList. The "env" child namespace is registered by
 * registerNamespaces.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.ManagedAssetFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.ejb.persistence.FindOnlyProcessAppsFilter;
import com.alvilin.server.ejb.persistence.FindOnlyToolkitsFilter;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class ModelNamespaceScriptable extends TWScriptableObject {
   private static final Logger logger = Logger.getLogger(ModelNamespaceScriptable.class);

   /**
    * Returned by getClassName and inserted into the error message when a script tries to construct
    * this class.
    */
   public static final String CLASS_NAME = "TWModel";

   private static final String ENV_NAME = "env";

   /**
    * Always throws, so a script's new TWModel() fails with the localized new_instance_disallowed
    * message instead of producing an instance.
    */
   public static Scriptable jsConstructor(Context cx, Object[] args,
         Function ctorObj, boolean inNewExpr) {
      throw Context.reportRuntimeError(MessageCache.getInstance()
            .getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
   }

   public String getClassName() {
      return CLASS_NAME;
   }

   public void registerNamespaces() {
      registerNamespace(ENV_NAME, TWEnvModelNamespaceScriptable.class);
   }

   /**
    * Goes from the root versioning context to its snapshot id, loads that snapshot, then loads the
    * project it belongs to. The result is the process app owning the snapshot the script runs
    * against.
    */
   public Scriptable jsGet_processApp() throws AlraNoException {
      final JSExecutionContext execContext =
         JSExecutionContext.ThreadExecutionContext.getContext();
      final VersioningContext context = execContext.getRootVersioningContext();

      Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());

      ID<POType.Project> projectId = snapshot.getProjectId();

      TWProcessAppScriptable result = new TWProcessAppScriptable(
            ProjectFactory.getInstance().findByPrimaryKey(projectId));
      JSHelper.initJSObject(result, this);

      return result;
   }

   /**
    * Uses the quiet lookup and returns null to the script when the root context's snapshot id
    * finds no snapshot, rather than building a wrapper.
    */
   public Scriptable jsGet_processAppSnapshot() throws AlraNoException {
      final JSExecutionContext execContext =
         JSExecutionContext.ThreadExecutionContext.getContext();
      final VersioningContext context = execContext.getRootVersioningContext();

      Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(context.getSnapshotId());

      if (snapshot == null) {
         return null;
      }

      TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(snapshot);

      JSHelper.initJSObject(result, this);

      return result;
   }
   
   public Scriptable jsGet_searchMetaData() {
      // TODO: implement
      return null;
   }

   public Scriptable jsFunction_findProcessAppByID(String processAppID) throws AlraNoException {
      // The script passes the id in external string form; it is parsed and narrowed to a project
      // id before the primary-key lookup.
      ID<POType.Project> id = POType.Project.cast(ID.fromExternalString(processAppID));

      Project project = ProjectFactory.getInstance().findByPrimaryKey(id);

      TWProcessAppScriptable result = new TWProcessAppScriptable(project);
      JSHelper.initJSObject(result, this);

      return result;
   }

   public Scriptable jsFunction_findProcessAppByName(String processAppName) throws AlraNoException {
      Project project = ProjectFactory.getInstance().findByName(processAppName);

      TWProcessAppScriptable result = new TWProcessAppScriptable(project);
      JSHelper.initJSObject(result, this);

      return result;
   }

   /**
    * Although the script-facing name says acronym, the lookup is by the project's short name.
    */
   public Scriptable jsFunction_findProcessAppByAcronym(String processAppShortName) throws AlraNoException {
      Project project = ProjectFactory.getInstance().findByShortName(processAppShortName);

      TWProcessAppScriptable result = new TWProcessAppScriptable(project);
      JSHelper.initJSObject(result, this);

      return result;
   }

   /**
    * Declared in Rhino's static varargs form so the argument can be optional. getAllProcessApps()
    * and getAllProcessApps(null) keep the default true and include toolkits.
    * getAllProcessApps(false) returns process apps only. A non-Boolean argument such as "x"
    * throws, and so does a second argument.
    */
   public static NativeArray jsFunction_getAllProcessApps(Context cx, Scriptable thisObj, Object[] args,
         Function funObj)
         throws AlraNoException {
      if (!(thisObj instanceof ModelNamespaceScriptable)) {
         throw new AlraNoException("thisObj must be a ModelNamespaceScriptable");
      }
      if (args.length > 1) {
         throw new AlraNoException("getAllProcessApps takes at most 1 argument");
      }

      Boolean includeToolkits = Boolean.TRUE;
      if (args.length > 0) {
         if (args[0] != null && args[0] instanceof Boolean) {
            includeToolkits = (Boolean) args[0];
         }
         else if (args[0] != null) {
            throw new AlraNoException("Unrecognized argument type: arg: " + args[0]);
         }
      }

      return ((ModelNamespaceScriptable)thisObj).getAllProcessApps(includeToolkits.booleanValue());
   }


   /**
    * With includeToolkits true, every project is fetched with no versioning context involved.
    * Otherwise the persistence delegate filters projects with FindOnlyProcessAppsFilter in the
    * thread's root versioning context. The delegate result is cast unchecked to List<Project>.
    */
   private NativeArray getAllProcessApps(boolean includeToolkits) throws AlraNoException {
      List<Project> projects = null;
      if (includeToolkits) {
         projects = ProjectFactory.getInstance().findAll();
      }
      else {
         final JSExecutionContext execContext =
            JSExecutionContext.ThreadExecutionContext.getContext();
         final VersioningContext context = execContext.getRootVersioningContext();

         PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
         projects = (List<Project>)
               psDelegate.findByFilter(context, POType.Project, new FindOnlyProcessAppsFilter());
      }

      return TWProcessAppScriptable.projectListToJavascriptList(projects, this);
   }

   /**
    * Same delegate query as the process-app-only branch of getAllProcessApps, but with
    * FindOnlyToolkitsFilter, so it returns the complement set within the root versioning context.
    */
   public NativeArray jsFunction_getAllToolkits() throws AlraNoException {
      final JSExecutionContext execContext =
         JSExecutionContext.ThreadExecutionContext.getContext();
      final VersioningContext context = execContext.getRootVersioningContext();

      PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
      List<Project> projects = (List<Project>)
            psDelegate.findByFilter(context, POType.Project, new FindOnlyToolkitsFilter());

      return TWProcessAppScriptable.projectListToJavascriptList(projects, this);
   }

   public TWManagedFileScriptable jsFunction_findManagedFileByPath(String managedFilePath, String managedFileType) throws AlraNoException {
      // Uses this namespace as the scope of the returned wrapper.
      return findManagedFileByPath(managedFilePath, managedFileType, this);
   }

   /**
    * Maps lower-case script type names to asset types: "web" gives WEB and "server" gives JAR. The
    * map is filled once in the static block and only read afterwards.
    */
   private static final Map<String, ManagedAsset.AssetType> managedAssetTypeLookup;
   static {
      managedAssetTypeLookup = CollectionsFactory.newHashMap();
      managedAssetTypeLookup.put("web", ManagedAsset.AssetType.WEB);
      managedAssetTypeLookup.put("server", ManagedAsset.AssetType.JAR);
   }

   /**
    * The type is lower-cased before the lookup, so "Web" and "SERVER" both match, while any other
    * string throws. The type must not be null, because toLowerCase is called on it. Unlike the
    * other lookups here, this one uses the current versioning context rather than the root one.
    * The caller's scope is used to initialize the result.
    */
   protected static TWManagedFileScriptable findManagedFileByPath(String managedFilePath, String managedFileType,
         Scriptable scope) throws AlraNoException {

      ManagedAsset.AssetType type = managedAssetTypeLookup.get(managedFileType.toLowerCase());
      if (type == null) {
         throw new AlraNoException("Unknown managed asset type: " + managedFileType);
      }

      Pair<ManagedAsset, ResolvedID<POType.ManagedAsset>> assetPair =
         ManagedAssetFactory.getInstance().findOneLevelDeep(JavaScriptRunner.getCurrentVersioningContext(), type,
                  managedFilePath, null);

      // A null asset in the pair means nothing was found at that path, and the script gets null.
      // Otherwise the resolved id in the second element is passed to the wrapper together with the
      // asset.
      if (assetPair.getFirst() == null) {
         return null;
      }

      TWManagedFileScriptable result = new TWManagedFileScriptable(assetPair.getFirst(), assetPair.getSecond());
      JSHelper.initJSObject(result, scope);

      return result;
   }

   /**
    * Utilities returns transfer data, and the wrapper is built here from its id as a string, its
    * name and its description; null is returned when nothing matches the name.
    */
   public TWProcessScriptable jsFunction_findProcessByName(String processName) throws AlraNoException {
      final VersioningContext context = null;
      BPDTransferDataHelper bpd = Utilities.findProcessByName(processName, context);
      if (bpd == null) {
         return null;
      }

      TWProcessScriptable process = new TWProcessScriptable(bpd.getId().toString(), bpd.getName(), bpd.getDescription(), null);
      JSHelper.initJSObject(process, this);
      return process;
   }

   public TWServiceScriptable jsFunction_findServiceByName(String serviceName) throws AlraNoException {
      final VersioningContext context = null;
      // Utilities builds the wrapper itself, so only scope initialization happens here; a null
      // result is passed back unchanged.
      TWServiceScriptable service = Utilities.findServiceByName(serviceName, context);
      if (service == null) {
         return null;
      }
      JSHelper.initJSObject(service, this);
      return service;
   }
}
