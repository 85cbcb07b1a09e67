/*
 * Serves runtime operations over a session-bean interface: versioning-context lookup, favorites
 * queries, snapshot install, migration and sync, installation status, time schedules and
 * expression evaluation. Every business method follows one pattern. It opens an ejbCall
 * instrumentation period and wraps the real call in an anonymous EjbCallExecutor. It runs that
 * executor through handleEjbCall with this bean's logger and session context, then ends the period
 * in a finally block. Inside each executor, the RuntimeServicesCore is fetched from the Registry
 * singleton on that call, so the bean keeps no business state of its own. Its only instance field
 * is the session context the container injects.
 */
package com.alvilin.server.ejb.runtime;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Handle;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class RuntimeServicesBean implements SessionBean {
   /**
    * One logger is shared by all instances of the bean. It is handed to EjbServerUtils on every
    * call, so anything logged there is recorded under this class's name.
    */
   protected static final Category logger = Category
         .getInstance(RuntimeServicesBean.class.getName());
   /**
    * This field stays null until the container calls setSessionContext. handleEjbCall passes
    * whatever value it holds at the time of the call.
    */
   protected SessionContext sessionContext = null;

   /**
    * Under the EJB session-bean lifecycle, the container calls this before ejbCreate. From then on
    * every business method can rely on the stored context.
    */
   public void setSessionContext(SessionContext sessionContext)
         throws EJBException, RemoteException {
      // Only the reference is kept here; nothing else is read from the context at this point.
      this.sessionContext = sessionContext;
   }

   /**
    * There is nothing to initialize, because the core is resolved from the Registry inside each
    * call rather than held in a field.
    */
   public void ejbCreate() throws CreateException {

   }

   /**
    * The bean holds no resources beyond the context reference, so removal has nothing to release.
    */
   public void ejbRemove() throws EJBException {

   }

   /**
    * Apart from the static logger, the only field is the context, so activation has nothing to
    * restore.
    */
   public void ejbActivate() throws EJBException, RemoteException {

   }

   /**
    * The bean has no state besides the context, so passivation has nothing to save or drop.
    */
   public void ejbPassivate() throws EJBException, RemoteException {

   }

   /**
    * All business methods route through this single helper, so the logger and session context are
    * supplied in one place. The type parameter T carries each executor's result type back to the
    * caller unchanged. An AlraNoException thrown by EjbServerUtils.handleEjbCall propagates out of
    * here to the business method and then to the client.
    */
   protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
      // The bean's own logger and current sessionContext are supplied here, so no executor has to
      // carry them.
      return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
   }

   /**
    * The integer returned by begin is a token that identifies this measurement. It must be passed
    * back to end, which the finally block does whether handleEjbCall returns or throws.
    */
   public VersioningContext getTestingVersioningContext(  ) throws RemoteException , AlraNoException {
      // The label uses the RuntimeServicesCore prefix and the method name. Reports therefore group
      // timings by core operation, not by bean class.
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getTestingVersioningContext" );
      try {
         // The anonymous executor defers the core call so that handleEjbCall decides when and how
         // it runs. This method takes no arguments, so the executor captures nothing.
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>() {
          public VersioningContext execute() throws Exception {
             // Both classes are given to getEjbCore: the core implementation class and the
             // delegate interface it is looked up under. The lookup is repeated on every call
             // rather than cached.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getTestingVersioningContext());
          }
        });
      } finally {
         // Ending the period in finally keeps begin and end paired, even when the core call
         // throws.
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This has the same shape as getTestingVersioningContext and differs only in the label and in
    * which core getter runs.
    */
   public VersioningContext getLegacyPortalVersioningContext(  ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getLegacyPortalVersioningContext" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>() {
          public VersioningContext execute() throws Exception {
             // No arguments are forwarded; the core returns its legacy portal context as is.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getLegacyPortalVersioningContext());
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is another parameterless context getter with the identical instrumentation and executor
    * pattern.
    */
   public VersioningContext getLegacyAdhocVersioningContext(  ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getLegacyAdhocVersioningContext" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>() {
          public VersioningContext execute() throws Exception {
             // The core's result is returned untouched; a null from the core reaches the caller as
             // null.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getLegacyAdhocVersioningContext());
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * shortName is declared final because the anonymous executor below captures it. Java allows
    * inner classes to read only final or effectively final locals.
    */
   public VersioningContext getVersioningContextByName( final String shortName ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getVersioningContextByName" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>() {
          public VersioningContext execute() throws Exception {
             // shortName is forwarded unchanged, including a null or empty value; this bean does
             // not validate it.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getVersioningContextByName(shortName));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is the last parameterless versioning-context getter and follows the same wrapper
    * pattern.
    */
   public VersioningContext getLegacyDefaultVersioningContext(  ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getLegacyDefaultVersioningContext" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>() {
          public VersioningContext execute() throws Exception {
             // The lookup and the call happen inside execute, so any exception from the Registry
             // is also routed through handleEjbCall.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getLegacyDefaultVersioningContext());
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This overload takes no user argument. Its single-argument core counterpart is called, while
    * the two-argument overload below passes a user ID.
    */
   public List<Favorite> getActiveFavoriteOfServiceExposeType( final TWProcess.ExposedType exposedType ) throws RemoteException , AlraNoException {
      // Both overloads of this method share this label, so their timings are merged under one
      // name.
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getActiveFavoriteOfServiceExposeType" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // exposedType is captured by the executor and passed through to the core unchanged.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getActiveFavoriteOfServiceExposeType(exposedType));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is the non-active counterpart of getActiveFavoriteOfServiceExposeType and wraps the core
    * call in the same way.
    */
   public List<Favorite> getFavoriteOfServiceExposeType( final TWProcess.ExposedType exposedType ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getFavoriteOfServiceExposeType" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // The list the core returns is handed back as is; this bean does not filter or sort
             // it.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getFavoriteOfServiceExposeType(exposedType));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The userId parameter selects the two-argument core overload. Its label is still shared with
    * the single-argument version.
    */
   public List<Favorite> getActiveFavoriteOfServiceExposeType( final TWProcess.ExposedType exposedType, final ID<POType.User> userId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getActiveFavoriteOfServiceExposeType" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // Both captured values are forwarded in declaration order: exposedType first, then
             // userId.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getActiveFavoriteOfServiceExposeType(exposedType, userId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is the user-scoped variant of getFavoriteOfServiceExposeType. Its instrumentation label
    * matches the unscoped overload.
    */
   public List<Favorite> getFavoriteOfServiceExposeType( final TWProcess.ExposedType exposedType, final ID<POType.User> userId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getFavoriteOfServiceExposeType" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // userId is forwarded unchanged, with no check for null.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getFavoriteOfServiceExposeType(exposedType, userId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The predicate is handed to the core as an object. This bean never invokes it, so any
    * filtering happens inside the core call.
    */
   public List<Favorite> getFavoritesWithFilter( final UnaryPredicate<Favorite> filter ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getFavoritesWithFilter" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // The filter is captured by the executor and passed through without being wrapped.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getFavoritesWithFilter(filter));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is the active-only counterpart of getFavoritesWithFilter and follows the same wrapper
    * shape.
    */
   public List<Favorite> getActiveFavoritesWithFilter( final UnaryPredicate<Favorite> filter ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getActiveFavoritesWithFilter" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // The predicate argument is forwarded exactly as received.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getActiveFavoritesWithFilter(filter));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The user-scoped overload shares its instrumentation label with the unscoped
    * getActiveFavoritesWithFilter.
    */
   public List<Favorite> getActiveFavoritesWithFilter( final UnaryPredicate<Favorite> filter, final ID<POType.User> userId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getActiveFavoritesWithFilter" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // The filter and userId keep their order in the two-argument core call.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getActiveFavoritesWithFilter(filter, userId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is the user-scoped getFavoritesWithFilter and is timed under the same label as its
    * one-argument overload.
    */
   public List<Favorite> getFavoritesWithFilter( final UnaryPredicate<Favorite> filter, final ID<POType.User> userId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getFavoritesWithFilter" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Favorite>>() {
          public List<Favorite> execute() throws Exception {
             // Both captured parameters go straight to the core with no transformation.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getFavoritesWithFilter(filter, userId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The executor is typed Boolean, but this method returns a primitive boolean. The result is
    * auto-unboxed, so a null coming back from handleEjbCall would raise a NullPointerException
    * here.
    */
   public boolean itemIsExposedToUser( final Reference<?> itemRef, final ID<POType.User> userId, final VersioningContext context ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.itemIsExposedToUser" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
          public Boolean execute() throws Exception {
             // itemRef uses a wildcard Reference, so any reference type can be checked. The three
             // arguments are forwarded in their declared order.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).itemIsExposedToUser(itemRef, userId, context));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The method returns nothing, so its executor is parameterized with Void.
    */
   public void expose( final VersioningContext context ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.expose" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).expose(context);
             // Void has no instances, so null is the only value execute can return.
             // handleEjbCall's result is discarded by the caller.
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The sorter and the includedBranchTip flag are forwarded together. This bean applies no
    * sorting itself.
    */
   public List<InstalledSnapshot> getInstalledSnapshots( final SortedFilter sorter, final boolean includedBranchTip ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getInstalledSnapshots" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<InstalledSnapshot>>() {
          public List<InstalledSnapshot> execute() throws Exception {
             // The core's list is returned as the method result without any copy or wrapping in
             // this class.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getInstalledSnapshots(sorter, includedBranchTip));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The snapshot id, sorter and tip flag are all captured as final so the executor can read them.
    */
   public List<InstalledSnapshot> getSpecificInstalledSnapshot( final SortedFilter sorter, final ID<POType.Snapshot> id, final boolean tip ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getSpecificInstalledSnapshot" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<InstalledSnapshot>>() {
          public List<InstalledSnapshot> execute() throws Exception {
             // The arguments reach the core in the order sorter, id, tip, matching this method's
             // parameter order.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getSpecificInstalledSnapshot(sorter, id, tip));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is a void operation and follows the Void-executor pattern. The migration instruction
    * list is forwarded unchanged.
    */
   public void installSnapshot( final VersioningContext context, final List<MigrationInstruction> migrationInstructions ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.installSnapshot" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).installSnapshot(context, migrationInstructions);
             // Returning null satisfies the Void result type. The value is ignored because this
             // method returns nothing.
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The context and instructions are passed through in the same order as installSnapshot, but to
    * the core's migrateGlobalData.
    */
   public void migrateGlobalData( final VersioningContext context, final List<MigrationInstruction> migrationInstructions ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.migrateGlobalData" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).migrateGlobalData(context, migrationInstructions);
             // Any exception raised by the core propagates through handleEjbCall before the
             // finally block closes the timing period.
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This operation is keyed by a destination snapshot ID rather than a versioning context.
    */
   public void migrateInstances( final ID<POType.Snapshot> destSnapshotId, final List<MigrationInstruction> migrationInstructions ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.migrateInstances" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // destSnapshotId and migrationInstructions are forwarded in declared order.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).migrateInstances(destSnapshotId, migrationInstructions);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The core's list of workflow results comes back to the caller directly.
    */
   public List<EJBWorkflowManagerResult> executeInstallationService( final VersioningContext vc ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.executeInstallationService" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<EJBWorkflowManagerResult>>() {
          public List<EJBWorkflowManagerResult> execute() throws Exception {
             // vc is captured by the executor and handed unchanged to the core.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).executeInstallationService(vc));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is the single-result counterpart of executeInstallationService. It uses the same
    * capture-and-forward pattern with one EJBWorkflowManagerResult.
    */
   public EJBWorkflowManagerResult executeSingleInstallationService( final VersioningContext vc ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.executeSingleInstallationService" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<EJBWorkflowManagerResult>() {
          public EJBWorkflowManagerResult execute() throws Exception {
             // The core's single result is returned as is.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).executeSingleInstallationService(vc));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * from and to are both snapshot IDs of the same type, so the compiler cannot catch them being
    * swapped. They reach the core in the order given.
    */
   public void migrate( final ID<POType.Snapshot> from, final ID<POType.Snapshot> to ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.migrate" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // Nothing is returned; the call is made only for its effect in the core.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).migrate(from, to);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * A single snapshot ID is forwarded. The executor is Void because no result is returned.
    */
   public void deleteInstance( final ID<POType.Snapshot> snapshot ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.deleteInstance" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // This is the only line inside the executor besides the mandatory null return.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).deleteInstance(snapshot);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The returned list of strings comes straight from the core.
    */
   public List<String> getInstanceRunningInSnapshot( final ID<POType.Snapshot> from ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getInstanceRunningInSnapshot" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<String>>() {
          public List<String> execute() throws Exception {
             // The snapshot ID is captured as final and forwarded unchanged.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getInstanceRunningInSnapshot(from));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The context and status are forwarded in order, and the executor returns null for its Void
    * result.
    */
   public void changeInstallationStatus( final VersioningContext context, final InstallationStatus status ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.changeInstallationStatus" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // The status argument is passed to the core exactly as received; this bean does not
             // check the transition.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).changeInstallationStatus(context, status);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The status value from the core is returned unmodified.
    */
   public InstallationStatus getInstallationStatus( final VersioningContext context ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getInstallationStatus" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<InstallationStatus>() {
          public InstallationStatus execute() throws Exception {
             // The versioning context is the only argument and is passed through unchanged.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getInstallationStatus(context));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The nested generic Set<ID<POType.Snapshot>> must be spelled out in the executor's type
    * argument, because the anonymous class cannot infer it.
    */
   public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances( final VersioningContext context ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getSnapshotsMigratingInstances" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Set<ID<POType.Snapshot>>>() {
          public Set<ID<POType.Snapshot>> execute() throws Exception {
             // The set the core returns is handed back without copying.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getSnapshotsMigratingInstances(context));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The time-period ID comes first and the schedule ID second, which is the same order the core
    * receives them.
    */
   public void addTimePeriodToTimeSchedule( final ID<POType.TimePeriod> timePeriodId, final ID<POType.TimeSchedule> timeScheduleId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.addTimePeriodToTimeSchedule" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // The two IDs have different POType parameters, so passing them in the wrong order
             // fails to compile.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).addTimePeriodToTimeSchedule(timePeriodId, timeScheduleId);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The schedule ID is forwarded, and the list of period IDs from the core is returned as is.
    */
   public List<ID<POType.TimePeriod>> listTimePeriod( final ID<POType.TimeSchedule> timeScheduleId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.listTimePeriod" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<ID<POType.TimePeriod>>>() {
          public List<ID<POType.TimePeriod>> execute() throws Exception {
             // There is a single argument, captured as final for the executor.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).listTimePeriod(timeScheduleId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This mirrors addTimePeriodToTimeSchedule, with the same argument order and a Void executor.
    */
   public void removeTimePeriod( final ID<POType.TimePeriod> timePeriodId, final ID<POType.TimeSchedule> timeScheduleId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.removeTimePeriod" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // The period and schedule IDs are forwarded unchanged to the core.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).removeTimePeriod(timePeriodId, timeScheduleId);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This parameterless getter returns the core's default schedule directly.
    */
   public TimeSchedule getDefaultTimeSchedule(  ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getDefaultTimeSchedule" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TimeSchedule>() {
          public TimeSchedule execute() throws Exception {
             // The schedule object comes back from the core unchanged.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getDefaultTimeSchedule());
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This has the same shape as getDefaultTimeSchedule, for the holiday schedule.
    */
   public HolidaySchedule getDefaultHolidaySchedule(  ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getDefaultHolidaySchedule" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<HolidaySchedule>() {
          public HolidaySchedule execute() throws Exception {
             // The core result is returned without modification.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getDefaultHolidaySchedule());
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The time zone is returned as whatever String the core supplies; this bean does not parse it.
    */
   public String getDefaultTimeZone(  ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getDefaultTimeZone" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
          public String execute() throws Exception {
             // No arguments are passed; only the core's value is relayed.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getDefaultTimeZone());
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This overload takes a snapshot ID and a primitive boolean. Both are captured as final and
    * forwarded.
    */
   public void setActiveStatus( final ID<POType.Snapshot> snapshotId, final boolean active ) throws RemoteException , AlraNoException {
      // Both setActiveStatus overloads share this label, so their timings are combined.
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.setActiveStatus" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // snapshotId and active are forwarded in declared order.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).setActiveStatus(snapshotId, active);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This overload takes a raw Reference, with no type argument, together with a versioning
    * context.
    */
   public void setActiveStatus( final VersioningContext versioningContext, final Reference reference ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.setActiveStatus" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // The raw Reference is passed to the core exactly as received.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).setActiveStatus(versioningContext, reference);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * The snapshot ID and tip flag are forwarded, and the core's list of exposed items is returned.
    */
   public List<ExposedItem> getExposedItems( final ID<POType.Snapshot> snapshotId, final boolean tip ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getExposedItems" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<ExposedItem>>() {
          public List<ExposedItem> execute() throws Exception {
             // The core's list is returned unchanged.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getExposedItems(snapshotId, tip));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * Like itemIsExposedToUser, the Boolean result is unboxed to a primitive on return.
    */
   public boolean isUCAFavoriteEnabled( final ID<POType.UCA> ucaId, final ID<POType.Snapshot> snapshotId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.isUCAFavoriteEnabled" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
          public Boolean execute() throws Exception {
             // The UCA ID comes first and the snapshot ID second, as the core expects.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).isUCAFavoriteEnabled(ucaId, snapshotId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This has the same shape as isUCAFavoriteEnabled, taking a web service ID instead.
    */
   public boolean isWebServiceFavoriteEnabled( final ID<POType.WebService> webServiceId, final ID<POType.Snapshot> snapshotId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.isWebServiceFavoriteEnabled" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
          public Boolean execute() throws Exception {
             // A null result from the core would fail when unboxed to the primitive return type.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).isWebServiceFavoriteEnabled(webServiceId, snapshotId));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * Three booleans sit next to each other in this signature, so positional mix-ups are easy. They
    * are forwarded in the order syncEnvironmentVariables, syncParticipantGroups, syncEPVValues.
    */
   public void syncSnapshotSettings( final ID<POType.Snapshot> syncSource, final ID<POType.Snapshot> syncTarget, final boolean syncEnvironmentVariables, final boolean syncParticipantGroups, final boolean syncEPVValues ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.syncSnapshotSettings" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // All five arguments keep their positions in the core call: source, target, then the
             // three flags.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).syncSnapshotSettings(syncSource, syncTarget, syncEnvironmentVariables, syncParticipantGroups, syncEPVValues);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This takes the same source and target pair as syncSnapshotSettings but without the flags, and
    * returns the core's preview object.
    */
   public SyncSnapshotPreview getSyncSnapshotPreview( final ID<POType.Snapshot> syncSource, final ID<POType.Snapshot> syncTarget ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.getSyncSnapshotPreview" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<SyncSnapshotPreview>() {
          public SyncSnapshotPreview execute() throws Exception {
             // Source and target are passed in that order, matching syncSnapshotSettings.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).getSyncSnapshotPreview(syncSource, syncTarget));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * A javax.ejb.Handle is a serializable reference to an enterprise bean object. Here it travels
    * with the script text to the core.
    */
   public String evaluateExpression( final Handle ejbWorkflowManagerHandle, final String script ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.evaluateExpression" );
      try {
         return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
          public String execute() throws Exception {
             // Both the handle and the script are forwarded unchanged; the evaluation happens in
             // the core.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).evaluateExpression(ejbWorkflowManagerHandle, script));
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * One snapshot ID is forwarded, and the executor returns null for its Void result.
    */
   public void activateScheduledUCAs( final ID<POType.Snapshot> snapshotId ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.activateScheduledUCAs" );
      try {
         handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
          public Void execute() throws Exception {
             // This call is made only for its effect; nothing is returned to the client.
             Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).activateScheduledUCAs(snapshotId);
             return null;
          }
        });
      } finally {
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

   /**
    * This is a generic method bounded to AbstractLibraryPO subtypes. The element type X is erased
    * at runtime, so the list reaches the core as a plain list of library objects.
    */
   public <X extends AbstractLibraryPO> Map<String, String> resolveAmbiguousNames( final List<X> poList ) throws RemoteException , AlraNoException {
      int _period = CommonServerInstrumentations.ejbCall.begin( "RuntimeServicesCore.resolveAmbiguousNames" );
      try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map<String, String>>() {
            public Map<String, String> execute() throws Exception {
             // poList is captured as final and forwarded. The core's String-to-String map is
             // returned unchanged.
             return (Registry.getInstance().getEjbCore(RuntimeServicesCore.class, RuntimeServicesDelegate.class).resolveAmbiguousNames(poList));
            }
        });
      } finally {
         // As in every method here, the finally block closes the timing period that begin opened.
         CommonServerInstrumentations.ejbCall.end( _period );
      }
   }

}
