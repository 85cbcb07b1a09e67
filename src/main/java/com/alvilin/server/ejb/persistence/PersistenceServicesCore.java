/*
 * Serves the persistence delegate's find, save, remove, version-check, metadata and legacy-ID
 * operations by routing each call to a PersistenceServiceHandler looked up by the object's POType
 * name. Reads run inside VersionedAccess read access. Writes run inside write access only when the
 * chosen handler reports that it handles versioned objects; otherwise the handler is called
 * directly. A save passes through validation, then stamping of user, time and version fields, then
 * the handler save, then copying of the stamped values into the returned map and a notification to
 * the UpdateManager. Up-to-date checks ask the UpdateManager first and query versions only when
 * its change record and the configured TTLs call for it, while legacy numeric IDs and generic
 * queries go straight to the registry's SimpleJdbcTemplate.
 */
package com.alvilin.server.ejb.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.UpToDateCheckRequest;
import com.alvilin.client.persistence.common.UpToDateCheckResult;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.POWithDependencies;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.mixin.VersionNumberedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PersistenceServiceHandlerConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.UpdateManager;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.versioning.MutableSnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.userorg.AppServerUserRegistryFactory;
import com.alvilin.userorg.AppServerUserRegistryInterface;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.collections.SimpleCache;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Most handler calls receive the current user id, read from the injected SecurityContext at call
 * time. Apart from the username-to-id cache, the class keeps no per-request state in its fields.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.persistence.PersistenceServicesBean")
public class PersistenceServicesCore implements PersistenceServicesDelegate
{
   private static final Logger logCat = Logger.getLogger(PersistenceServicesCore.class);

   /**
    * Keyed by POType name. Each value is either a ready handler instance, shared across calls, or
    * a PersistenceServiceHandlerConfig from which getHandler builds a fresh handler on every
    * lookup; any other value, or a missing key, makes getHandler throw.
    */
   private final Map<String, Object> registeredHandlers;

   /**
    * Maps usernames to ids returned by the user registry. Only non-null ids are stored, so an
    * unknown username is looked up again on every call.
    */
   private final Map<String, BigDecimal> userIdCache = new SimpleCache(60 * 60 * 1000);
   private final SecurityContext securityContext;
   private final UpdateManager updateManager;

   /**
    * Used only for its sign, and only when POType.Epv objects are checked: a negative value
    * reports every checked Epv as stale without querying its version.
    */
   private final long cachedEpvsTtl;

   /**
    * Same sign-only role as cachedEpvsTtl, for every type other than POType.Epv.
    */
   private final long cachedObjectsTtl;

   public PersistenceServicesCore(Map<String, Object> handlers, SecurityContext securityContext, UpdateManager updateManager,
         long cachedObjectsTtl, long cachedEpvsTtl)
   {
      this.registeredHandlers = handlers;
      this.securityContext = securityContext;
      this.updateManager = updateManager;
      this.cachedObjectsTtl = cachedObjectsTtl;
      this.cachedEpvsTtl = cachedEpvsTtl;
   }

   /**
    * The registry module is fetched before the cache is consulted, so even a cache hit goes
    * through AppServerUserRegistryFactory. On a miss the registry's id for the principal is
    * returned, and it is cached only when non-null.
    */
   @SuppressWarnings("unused")
   @TransactionType(propagation = Propagation.REQUIRED)
   public BigDecimal getIdFromUsername(String username) throws AlraNoException
   {
      AppServerUserRegistryInterface userRegistry = AppServerUserRegistryFactory.getInstance().getUserRegistryModule();
      BigDecimal cachedId = userIdCache.get(username);
      if (cachedId != null)
         return cachedId;
      BigDecimal id = userRegistry.getIdFromPrincipalName(username);
      if (id != null)
      {
         userIdCache.put(username, id);
      }
      return id;
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public List findAll(final VersioningContext context, final POType type) throws AlraNoException
   {
      // The instrumentation period is closed in the finally block, so it ends even when the
      // handler lookup or the read throws. The user id is captured before entering read access so
      // the callback uses the caller's identity.
      int instId = CommonServerInstrumentations.findAllPeriod.begin(type, null);
      final ID<POType.User> userId = securityContext.getCurrentUserId();

      try
      {
         final PersistenceServiceHandler handler = getHandler(type);
         return VersionedAccess.get().readAccess(context, new AlraNoCallable<List, AlraNoException>()
            {
               public List call() throws AlraNoException
               {
                  return handler.findAll(userId);
               }
            });
      }
      finally
      {
         CommonServerInstrumentations.findAllPeriod.end(instId);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T extends POType<T>> AbstractPO<T> findByPrimaryKey(final VersioningContext context, final ID<T> id)
            throws AlraNoException
   {
      int instId = CommonServerInstrumentations.findByPrimaryKeyPeriod.begin(id);
      final ID<POType.User> userId = securityContext.getCurrentUserId();

      try
      {
         // The handler is chosen by the id's own type, so ids of different POTypes are routed to
         // different handlers.
         final PersistenceServiceHandler handler = getHandler(id.getType());
         return VersionedAccess.get().readAccess(context, new AlraNoCallable<AbstractPO<T>, AlraNoException>()
            {
               public AbstractPO<T> call() throws AlraNoException
               {
                  return handler.findByPrimaryKey(userId, id);
               }
         });
      }
      finally
      {
         CommonServerInstrumentations.findByPrimaryKeyPeriod.end(instId);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T extends POType<T>> AbstractPO<T> findQuietlyByPrimaryKey(final VersioningContext context, final ID<T> id)
            throws AlraNoException
   {
      // Same flow as findByPrimaryKey and recorded under the same instrumentation period; only the
      // handler method called differs.
      int instId = CommonServerInstrumentations.findByPrimaryKeyPeriod.begin(id);
      final ID<POType.User> userId = securityContext.getCurrentUserId();

      try
      {
         final PersistenceServiceHandler handler = getHandler(id.getType());
         return VersionedAccess.get().readAccess(context, new AlraNoCallable<AbstractPO<T>, AlraNoException>()
            {
               public AbstractPO<T> call() throws AlraNoException
               {
                  return handler.findQuietlyByPrimaryKey(userId, id);
               }
         });
      }
      finally
      {
         CommonServerInstrumentations.findByPrimaryKeyPeriod.end(instId);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T extends POType<T>, P extends AbstractPO<T>> Map<ID<T>, P> findByPrimaryKeys(final VersioningContext context,
            final Collection<ID<T>> ids) throws AlraNoException
   {
      int instId = CommonServerInstrumentations.bulkFindByPrimaryKeyPeriod.begin();
      final ID<POType.User> userId = securityContext.getCurrentUserId();

      try
      {
         return VersionedAccess.get().readAccess(context, new AlraNoCallable<Map<ID<T>, P>, AlraNoException>()
            {
                public Map<ID<T>, P> call() throws AlraNoException
               {
                     // Organise by POType
                     Map<POType, List<ID<T>>> idsByType = CollectionsFactory
                           .buildMapOfLists(ids, ID.getTypeFunction);

                     Map<ID<T>, P> result = CollectionsFactory.newHashMapToFit(ids.size());
                     for (Map.Entry<POType, List<ID<T>>> entry : idsByType.entrySet())
                     {
                        PersistenceServiceHandler<T, P> handler = getHandler(entry.getKey());
                        Map<ID<T>, P> handlerResult = handler.findByPrimaryKeys(userId, entry.getValue());
                        result.putAll(handlerResult);
                     }

                     return result;
                  }
            });
      }
      finally
      {
         CommonServerInstrumentations.bulkFindByPrimaryKeyPeriod.end(instId);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public List findByFilter(final VersioningContext context, POType type, final Filter filter) throws AlraNoException
   {
      // The instrumentation period is labelled with the type name rather than the type object.
      int instId = CommonServerInstrumentations.findByFilterPeriod.begin(type.name());
      final ID<POType.User> userId = securityContext.getCurrentUserId();

      try
      {
         final PersistenceServiceHandler handler = getHandler(type);
         return VersionedAccess.get().readAccess(context, new AlraNoCallable<List, AlraNoException>()
            {
               public List call() throws AlraNoException
               {
                  return handler.findByFilter(userId, filter);
               }
            });
      }
      finally
      {
         CommonServerInstrumentations.findByFilterPeriod.end(instId);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T extends POType<T>> AbstractPO<T> findSingleByFilter(VersioningContext context, POType<T> type, Filter filter) throws AlraNoException
   {
      List<AbstractPO<T>> result = findByFilter(context, type, filter);
      // Returns the first element in whatever order the handler produced, or null when nothing
      // matches; any further matches are ignored.
      return result.isEmpty() ? null : result.get(0);
   }

   /**
    * Stamps audit and version fields on the object before the handler sees it. Version numbers are
    * handled only for objects that are both VersionNumberedPO and UnversionedPO. For such an
    * object with record state other than 1: object version 4 and database version 4 gives version
    * 5, while database version 5 throws bigger_version_in_db, so a save based on a stale copy is
    * refused before reaching the handler.
    */
   private void doBeforeSave(PersistenceServiceHandler handler, AbstractPO persistentObject) throws AlraNoException
   {
      if (persistentObject instanceof ModificationAwarePO)
      {
         ModificationAwarePO po = (ModificationAwarePO) persistentObject;

         // Modification stamps are written on every save, while creation stamps below are written
         // only when the record state is 1.
         ID<POType.User> userId = securityContext.getCurrentUserId();
         po.setLastModifiedByUserId(userId);

         // Times come from UtilityAllCore's calendar. Separate Timestamp objects are built for
         // modification and creation, so the two values can differ slightly.
         Timestamp lastModified = new Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis());
         po.setLastModified(lastModified);
      }

      if ((persistentObject instanceof CreationAwarePO) && (persistentObject.getRecordState() == 1))
      {
         CreationAwarePO po = (CreationAwarePO) persistentObject;

         ID<POType.User> userId = securityContext.getCurrentUserId();
         po.setCreatedByUserId(userId);

         Timestamp createdOn = new Timestamp(UtilityAllCore.getCurrentCalendar().getTimeInMillis());
         po.setCreatedOn(createdOn);
      }

      if (persistentObject instanceof VersionNumberedPO)
      {
         VersionNumberedPO versionableRootPO = (VersionNumberedPO) persistentObject;

         if(persistentObject instanceof UnversionedPO)
         {
            if (persistentObject.getRecordState() != 1)
            {
               // We need to double check that the DB does not have in a newer version of our object.
               BigDecimal currentVersion = handler.getVersionNumber(persistentObject.getId());
               // BigDecimal.equals also compares scale, so 4 and 4.0 count as different versions
               // here and would throw.
               if (!currentVersion.equals(versionableRootPO.getVersion()))
               {
                  throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "server.ejb.persistence.PersistenceServicesBean.bigger_version_in_db",
                        new Object[] { handler.getPOName(), currentVersion, versionableRootPO.getVersion() }));
               }
               // The increment is set on the object itself, so the incremented value is what the
               // following handler save receives.
               versionableRootPO.setVersion(currentVersion.add(BigDecimal.valueOf(1)));
            }
            else
            {
               // First version of this objects, set the version number to 1.
               versionableRootPO.setVersion(BigDecimal.valueOf(1));
            }
         }
      }
   }

   /**
    * Writes into the map returned by the handler save, so that map must accept put. The string
    * keys carry the server-side stamps back to the caller.
    */
   private void doAfterSave(AbstractPO persistentObject, Map result) throws AlraNoException
   {
      if (persistentObject instanceof VersionNumberedPO)
      {
         // Server-side save time, returned to the caller.
         result.put("AbstractRootPO.TIME_SAVED_ON_SERVER", System.currentTimeMillis());
      }

      if (persistentObject instanceof POWithDependencies)
      {
         POWithDependencies dependenciesRootPO = (POWithDependencies) persistentObject;
         // Records the object's external dependencies in the thread's mutable snapshot context
         // from VersionedAccess, keyed by the object's id.
         VersionedAccess.get().getThreadMutableSnapshotContext().updateDependsOn(
               persistentObject.getId(), dependenciesRootPO.getExternalDependencies());
      }

      // Record state is read again after the handler save; creation values are returned only when
      // it is still 1 at this point.
      if ((persistentObject instanceof CreationAwarePO) && (persistentObject.getRecordState() == 1))
      {
         CreationAwarePO creationAwarePO = (CreationAwarePO) persistentObject;
         result.put("CreationAwarePO.CREATED_BY_USER_ID", creationAwarePO.getCreatedByUserId());
         result.put("CreationAwarePO.CREATED_ON", creationAwarePO.getCreatedOn());
      }

      if (persistentObject instanceof ModificationAwarePO)
      {
         ModificationAwarePO modificationAwarePO = (ModificationAwarePO) persistentObject;
         result.put("ModificationAwarePO.LAST_MODIFIED_BY_USER_ID", modificationAwarePO.getLastModifiedByUserId());

         result.put("ModificationAwarePO.LAST_MODIFIED", modificationAwarePO.getLastModified());
      }

      // Runs last, and only when the handler save returned without throwing.
      updateManager.objectSaved(persistentObject.getId());
   }

   /**
    * Non-fatal validation errors are collected and ignored; the first fatal one in list order
    * becomes the exception message.
    */
   private void assertNoFatalValidationErrors(AbstractPO persistentObject) throws AlraNoException
   {
      List<ValidationError> validationErrors = new ArrayList<ValidationError>();
      persistentObject.validate(validationErrors);
      for (ValidationError error : validationErrors)
      {
         if (error.isFatalError())
         {
            throw new AlraNoException(error.getMessage());
         }
      }
   }

   @TransactionType(propagation = Propagation.REQUIRED)
   public Map save(final VersioningContext context, final AbstractPO persistentObject) throws AlraNoException
   {
      final POType type = persistentObject.getPOType();

      // Existing objects report their database id value to the instrumentation; new objects report
      // null.
      int instId = CommonServerInstrumentations.poSavePeriod.begin(type, persistentObject.isNew() ? null : ID.getDBValue(persistentObject
            .getId()));
      try
      {

         PersistenceServiceHandler handler = getHandler(type);
         // Only handlers that report versioned objects are wrapped in write access; others run
         // saveInternal directly, without a versioning scope.
         if (handler.handlesVersionedObjects())
         {
            return VersionedAccess.get().writeAccess(context, new AlraNoCallable<Map, AlraNoException>()
            {
                public Map call() throws AlraNoException
               {
                  // A new object is given the thread's versioning context as seen inside
                  // writeAccess, not the context argument directly.
                  if (persistentObject.isNew())
                  {
                     persistentObject.setVersioningContext(VersionedAccess.get().getThreadVersioningContext());
                  }

                  return saveInternal(handler, persistentObject);
               }
            });
         }
         else
         {
            return saveInternal(handler, persistentObject);
         }
      }
      finally
      {
         CommonServerInstrumentations.poSavePeriod.end(instId);
      }
   }

   private Map saveInternal(PersistenceServiceHandler handler, AbstractPO persistentObject) throws AlraNoException
   {
      // Record state 2 short-circuits to removal: no validation, stamping or after-save handling
      // runs, and the caller gets an immutable empty map.
      if(persistentObject.getRecordState() == 2)
      {
         removePOInternal(handler, persistentObject.getId());
         return Collections.emptyMap();
      }
      assertNoFatalValidationErrors(persistentObject);
      doBeforeSave(handler, persistentObject);
      ID<POType.User> userId = securityContext.getCurrentUserId();
      Map result = handler.save(userId, persistentObject);
      doAfterSave(persistentObject, result);
      return result;
   }

   @TransactionType(propagation = Propagation.REQUIRED)
   public <T extends POType<T>> List<Map> save(final VersioningContext context, final T type, final List<? extends AbstractPO<T>> objects)
            throws AlraNoException
   {
      int instId = CommonServerInstrumentations.poSaveMultiplePeriod.begin(type.name());

      try
      {
         // Records the batch size per type before any handler work starts.
         CommonServerInstrumentations.poSaveMultipleChunkSize.set(objects.size(), type.name());

         final PersistenceServiceHandler handler = getHandler(type);
         if (handler.handlesVersionedObjects())
         {
            return VersionedAccess.get().writeAccess(context, new AlraNoCallable<List<Map>, AlraNoException>()
            {
                public List<Map> call() throws AlraNoException
               {
                  return saveInternal(handler, type, objects);
               }
            });
         }
         else
         {
            return saveInternal(handler, type, objects);
         }
      }
      finally
      {
         CommonServerInstrumentations.poSaveMultiplePeriod.end(instId);
      }
   }
   
   /**
    * Validation runs over the whole list before any object is stamped, so one fatal error rejects
    * the batch with no object modified. Then all objects are stamped, saved in a single handler
    * call, and post-processed one by one.
    */
   @SuppressWarnings("unchecked")
   private <T extends POType<T>> List<Map> saveInternal(PersistenceServiceHandler handler, T type, List<? extends AbstractPO<T>> objects) throws AlraNoException
   {
      for (AbstractPO<T> persistentObject : objects)
      {
         assertNoFatalValidationErrors(persistentObject);
      }

      for (AbstractPO<T> persistentObject : objects)
      {
         doBeforeSave(handler, persistentObject);
      }

      ID<POType.User> userId = securityContext.getCurrentUserId();
      List<Map> result = handler.save(userId, objects);

      // Pairs each object with the result map at the same position, so the handler must return one
      // map per object in input order; a shorter list makes next() throw NoSuchElementException.
      Iterator<? extends AbstractPO<T>> iterator = objects.iterator();
      Iterator resultIterator = result.iterator();
      while (iterator.hasNext())
      {
         AbstractPO<T> persistentObject = iterator.next();
         doAfterSave(persistentObject, (Map) resultIterator.next());
      }

      // After a successful batch, every cache named in this type's configuration is reset through
      // ServerCacheManager. Types with no configuration entry or no named caches skip this step.
      PersistenceServiceHandlerConfig handlerConfig = getHandlerConfig(type);
      if (handlerConfig != null && handlerConfig != null && handlerConfig.getJmsCacheToNotifyOnUpdate() != null)
      {
         for (int i = 0; i < handlerConfig.getJmsCacheToNotifyOnUpdate().length; i++)
         {
            ServerCacheManager.resetCache(handlerConfig.getJmsCacheToNotifyOnUpdate()[i]);
         }
      }

      return result;
   }

   @TransactionType(propagation = Propagation.REQUIRED)
   public void removePO(final VersioningContext context, final ID id) throws AlraNoException
   {
      final POType type = id.getType();

      // The handler is chosen from the id's type, and the UpdateManager hears of the removal only
      // after the handler call returns.
      final PersistenceServiceHandler handler = getHandler(type);
      if (handler.handlesVersionedObjects())
      {
         VersionedAccess.get().writeAccess(context, new AlraNoRunnable()
         {
            public void run() throws AlraNoException
            {
               removePOInternal(handler, id);
            }
         });
      }
      else
      {
         removePOInternal(handler, id);
      }
   }

   private void removePOInternal(PersistenceServiceHandler handler, ID id) throws AlraNoException
   {
      final ID<POType.User> userId = securityContext.getCurrentUserId();
      handler.removePO(userId, id);
      updateManager.objectRemoved(id);
   }

   @TransactionType(propagation = Propagation.REQUIRED)
   public void removePOs(final VersioningContext context, final POType type, final List idList) throws AlraNoException
   {
      // The raw list is treated as a list of IDs. All ids go to one handler call, and then each
      // one is reported removed, duplicates included.
      final List<ID> ids = idList;
      final PersistenceServiceHandler handler = getHandler(type);
      if (handler.handlesVersionedObjects())
      {
         VersionedAccess.get().writeAccess(context, new AlraNoRunnable()
         {
            public void run() throws AlraNoException
            {
               removePOsInternal(handler, ids);
            }
         });
      }
      else
      {
         removePOsInternal(handler, ids);
      }
   }

   private void removePOsInternal(PersistenceServiceHandler handler, List<ID> ids) throws AlraNoException
   {
      final ID<POType.User> userId = securityContext.getCurrentUserId();
      handler.removePOs(userId, ids);
      for (ID id : ids)
      {
         updateManager.objectRemoved(id);
      }
   }

   @TransactionType(propagation = Propagation.REQUIRED)
   public void removeByFilter(VersioningContext context, POType type, Filter filter) throws AlraNoException
   {
      // A handler that handles versioned objects is refused with UnsupportedOperationException
      // before it is called. On the other path the handler removes by filter, and no UpdateManager
      // notification follows.
      final PersistenceServiceHandler handler = getHandler(type);
      if (handler.handlesVersionedObjects())
      {
         throw new UnsupportedOperationException("removeByFilter not supported for versioned POs");
      }
      handler.removeByFilter(securityContext.getCurrentUserId(), filter);
   }

   /**
    * Perform a quick up-tp-date check
    *
    * @param id The ID To check
    * @param version The pos version loaded
    * @param timeLoadedFromServer The time the Object was loaded from the server queried
    */
   @TransactionType(propagation = Propagation.SUPPORTS)
   public UpToDateCheckResult isLatestVersion(VersioningContext context, ID id, BigDecimal version,
         long timeLoadedFromServer) throws AlraNoException
   {
      UpToDateCheckResult result = null;
      POType type = id.getType();
      PersistenceServiceHandler handler = getHandler(type);
      // CANCEL up to date check if no data change has been record against that object since the one loaded was loaded.
      if (!updateManager.isUpToDateCheckNeeded(type, timeLoadedFromServer))
      {
         // Zero is returned as the check time when the UpdateManager reports that no check is
         // needed.
         result = new UpToDateCheckResult(true, 0);
         CommonServerInstrumentations.upToDateCheckSkipped.record(id);
      }
      else
      {
         // Check for the objects TTL wrt the logic at hand.
         long ttlToCheck = POType.Epv == type ? cachedEpvsTtl : cachedObjectsTtl;
         // If the previous check renders ttlToCheck < 0 then no need to actually do the query.
         // The object must be reloaded from the server.
         if (ttlToCheck < 0)
         {
            result = new UpToDateCheckResult(false, System.currentTimeMillis());
         }
         else
         { // Get the version number from the DB (HEAVY...)
            BigDecimal currentVersion = handler.getVersionNumber(id);
            // Up to date only when the database version equals the supplied one exactly, scale
            // included.
            result = new UpToDateCheckResult(currentVersion.equals(version), System.currentTimeMillis());
         }
         if (result.isUpToDate())
            CommonServerInstrumentations.upToDateCheckSucceeded.record(id);
         else
            CommonServerInstrumentations.upToDateCheckFailed.record(id);
      }
      return result;
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public Map isLatestVersions(POType type, List requests) throws AlraNoException
   {
      // The raw list is treated as UpToDateCheckRequest elements; the returned map is keyed by ID.
      return isLatestVersionsInternal(type, requests);
   }

   /**
    * Each distinct request lands in one of three buckets: up to date with time 0 when no check is
    * needed, stale with the shared now timestamp when the TTL is negative, or queued for a single
    * getVersionNumbers query. For example, three requests where one needs no check and the TTL is
    * non-negative give one skipped result and one query for the other two ids.
    */
   private Map<ID, UpToDateCheckResult> isLatestVersionsInternal(POType type, List<UpToDateCheckRequest> requests) throws AlraNoException
   {

      int len = requests.size();
      String typeName = type.getName();
      CommonServerInstrumentations.bulkUpToDateCheckBatchSize.set(len, typeName);

      Map<ID, UpToDateCheckResult> results = CollectionsFactory.newHashMapToFit(len);

      // drop duplicate requests
      Set<UpToDateCheckRequest> requestsToQueryFor = CollectionsFactory.newHashSet(requests);
      long ttlToCheck = POType.Epv.equals(type) ? cachedEpvsTtl : cachedObjectsTtl;

      // Cache the ids that will be sent for query.
      Map<ID, UpToDateCheckRequest> idsToQueryFor = CollectionsFactory.newHashMapToFit(len);

      // Skip the version check if no datachange record has been performed OR if the records has happen after
      // the object has been loaded.
      long now = System.currentTimeMillis();
      // Equal requests collapse in the set. Requests that differ but share an id both survive, and
      // because results and idsToQueryFor are keyed by id, the one iterated last wins.
      for (UpToDateCheckRequest request : requestsToQueryFor)
      {
         ID id = request.getId();
         if (!updateManager.isUpToDateCheckNeeded(type, request.getTimeLoadedFromServer()))
         {
            results.put(id, new UpToDateCheckResult(true, 0));
            CommonServerInstrumentations.bulkUpToDateCheckSkipped.record(id);
            continue;
         }
         // The TTL sign is fixed for the whole call, so requests that need a check are either all
         // failed here or all queued.
         if (ttlToCheck < 0)
         {
            results.put(id, new UpToDateCheckResult(false, now));
            CommonServerInstrumentations.bulkUpToDateCheckFailed.record(id);
            continue;
         }
         idsToQueryFor.put(id, request);
      }

      // When nothing is queued, no handler is looked up at all, so an unregistered type raises no
      // error if every request was skipped or failed.
      if (!idsToQueryFor.isEmpty())
      { // Get the up to date value from the DB directly
         PersistenceServiceHandler handler = getHandler(type);
         Map<ID, BigDecimal> currentVersionById = handler.getVersionNumbers(idsToQueryFor.keySet());
         // populate the results
         for (Map.Entry<ID, UpToDateCheckRequest> entry : idsToQueryFor.entrySet())
         {
            ID id = entry.getKey();
            // An id missing from the returned map yields null, which a non-null requested version
            // never equals, so that id is reported stale.
            BigDecimal currentVersion = currentVersionById.get(id);
            UpToDateCheckResult result = new UpToDateCheckResult(entry.getValue().getVersion().equals(currentVersion), now);
            results.put(id, result);
            if (result.isUpToDate())
               CommonServerInstrumentations.bulkUpToDateCheckSucceeded.record(id);
            else
               CommonServerInstrumentations.bulkUpToDateCheckFailed.record(id);
         }
      }
      return results;
   }

   /**
    * Gets the PersistenceServiceHandler for the given POType.  If the ServerConfig doesnt contain information on a given POType, a AlraNoException is thrown
    *
    * @param type The POType to get a handler for.
    * @return The PersistenceServiceHandler to use
    * @throws AlraNoException If the registy doesnt contain information as to how to handle the given POType.
    */
   private PersistenceServiceHandler getHandler(POType type) throws AlraNoException
   {
      Object temp = registeredHandlers.get(type.getName());

      PersistenceServiceHandler handler = null;

      // Shared instances are returned as they are. A config entry is instantiated by reflection
      // through its no-argument constructor and configured on each call, so such handlers keep no
      // state between calls.
      if (temp instanceof PersistenceServiceHandler)
      {
         handler = (PersistenceServiceHandler) temp;
      }
      else if (temp instanceof PersistenceServiceHandlerConfig)
      {
         try
         {
            PersistenceServiceHandlerConfig config = (PersistenceServiceHandlerConfig) temp;
            handler = (PersistenceServiceHandler) Class.forName(config.getClassName()).newInstance();
            handler.setConfig(config);
         }
         catch (Exception e)
         {
            // Failures in class loading, instantiation or setConfig are rethrown as
            // AlraNoException.
            throw AlraNoException.asAlraNoException(e);
         }
      }

      // Reached when the type name is absent or maps to something that is neither a handler nor a
      // config.
      if (handler == null)
      {
         throw new AlraNoException(MessageCache.getInstance().getMessage("server.ejb.persistence.PersistenceServicesBean.unknown_handler", new Object[]{type}));
      }

      return handler;
   }

   /**
    * Scans the current server configuration on each call, matching POType.name() against the
    * configured type string. The first match wins, and null means no entry.
    */
   private PersistenceServiceHandlerConfig getHandlerConfig(POType type)
   {
      PersistenceServiceHandlerConfig handlerConfigs[] = TWConfiguration.getInstance().getServer().getPersistenceService().getHandler();

      for (PersistenceServiceHandlerConfig handlerConfig : handlerConfigs)
      {
         if (type.name().equals(handlerConfig.getType()))
            return handlerConfig;
      }

      return null;
   }

   private static Map<String, Object> createHandlers(PersistenceServiceHandlerConfig[] handlerConfigs)
            throws AlraNoException
   {
      try
      {
         Map<String, Object> handlers = CollectionsFactory.newHashMapToFit(handlerConfigs.length);
         for (PersistenceServiceHandlerConfig handlerConfig : handlerConfigs)
         {
            if (handlerConfig.isIsThreadSafe())
            {
               PersistenceServiceHandler handler = (PersistenceServiceHandler) Class.forName(handlerConfig.getClassName())
                     .newInstance();
               handler.setConfig(handlerConfig);

               handlers.put(handlerConfig.getType(), handler);
            }
            else
            {
               handlers.put(handlerConfig.getType(), handlerConfig);
            }
         }
         return handlers;
      }
      catch (Exception e)
      {
         throw AlraNoException.asAlraNoException(e);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public String getName(AbstractPO po) throws AlraNoException
   {
      // Delegates to the handler for the PO's type; no user id or versioned access is involved.
      PersistenceServiceHandler handler = getHandler(po.getPOType());
      return handler.getName(po);
   }

   /**
    * Always runs under write access, whatever the handler. Every id must already have a version
    * summary in the thread's mutable snapshot context. Entries are processed in map order, and the
    * first missing summary throws after earlier entries have already been set in the context.
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void saveMetadata(final VersioningContext context, final String key, final Map<ID, String> metadata)
         throws AlraNoException
   {
      VersionedAccess.get().writeAccess(context, new AlraNoRunnable()
      {

         public void run() throws AlraNoException
         {
            MutableSnapshotContext mutableContext = VersionedAccess.get().getThreadMutableSnapshotContext();
            for (Map.Entry<ID, String> entry : metadata.entrySet())
            {
               POVersionSummary versionSummary = mutableContext.getPOVersionSummary(entry.getKey());
               if (versionSummary == null)
               {
                  throw new AlraNoException("Attempted to update tag for non-existant item " + entry.getKey());
               }
               mutableContext.setPOMetadata(entry.getKey(), key, entry.getValue());
            }
         }
      });
   }


   /**
    * Marked REQUIRES_NEW, so the lookup and any insert run in their own transaction, apart from
    * the caller's.
    */
   @TransactionType(propagation = Propagation.REQUIRES_NEW)
   public long getOrAllocateLegacyID(ID poId) throws AlraNoException
   {
      SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
      int type = poId.getType().getId();
      String uuid = ID.getUUID(poId);
      List<Long> existing = jdbc.query("select legacy_id from lsw_legacy_id where po_type = ? and uuid = ?",
            legacyLongRowMapper, type, uuid);
      // An existing mapping for this type and UUID is returned unchanged, so repeated calls yield
      // the same number.
      if (!existing.isEmpty())
         return existing.get(0);

      // Allocate a new value for the ID here
      /// Get a new PK for our legacy id
      BigDecimal id = PKGeneratorSingleton.getInstance().getNextPK("lsw_legacy_id");

      try
      {
         jdbc.update("insert into lsw_legacy_id (legacy_id, po_type, uuid) values (?,?,?)", id, type,
               uuid);
         return id.longValue();
      }
      catch (DataIntegrityViolationException e)
      {
         // We may have just created a symbol that another transaction created first.
         // Otherwise just throw that exception.
         existing = jdbc.query("select legacy_id from lsw_legacy_id where po_type = ? and uuid = ?",
               legacyLongRowMapper, type, uuid);
         if (!existing.isEmpty())
            return existing.get(0);
         throw new AlraNoException("Failed to retrieve existing legacy ID after probably constraint violation", e);
      }
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T> List<T> findListOfObjects(Class<T> clazz, String queryName, Object[] parameters)
         throws AlraNoException
   {
      SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
      ThunderdomeMarker.todo("THU-1799");
      // queryName is passed to the template as the SQL text itself, with parameters bound by
      // position. The row mapper is chosen by getRowMapper from the result class.
      return jdbc.query(queryName, getRowMapper(clazz), parameters);
   }

   @TransactionType(propagation = Propagation.SUPPORTS)
   public <T> T findObject(Class<T> clazz, String queryName, Object[] parameters)
         throws AlraNoException
   {
      // Returns the first row of the query, or null when there is none; further rows are
      // discarded.
      List<T> resultList = findListOfObjects(clazz, queryName, parameters);
      return resultList != null && !resultList.isEmpty() ? resultList.get(0) : null;
   }
   
   /**
    * Lookup order: simple value types get a single-column mapper. Otherwise the registry is asked
    * for a bean named rowMapper. plus the simple class name, for example rowMapper.Account for an
    * Account class. Failing that, a bean-property mapper matches columns to properties by name.
    */
   @SuppressWarnings("unchecked")
   protected <T> ParameterizedRowMapper<T> getRowMapper(Class<T> clazz)
   {
	   if(isSimpleType(clazz))
	   {
           return (ParameterizedRowMapper<T>)ParameterizedSingleColumnRowMapper.newInstance(clazz);
	   }
	   ParameterizedRowMapper<T> mapper = (ParameterizedRowMapper<T>) Registry.getInstance().getObject("rowMapper." + clazz.getSimpleName(), ParameterizedRowMapper.class);
	   if(mapper != null)
		   return mapper;
	   return (ParameterizedRowMapper<T>)ParameterizedBeanPropertyRowMapper.newInstance(clazz);
   }
   
   /**
    * True for primitives, String, java.util.Date and the listed wrapper types. Exact class
    * equality is used, so subclasses such as java.sql.Timestamp are not treated as simple.
    */
   private boolean isSimpleType(Class clazz)
   {
      return clazz.isPrimitive() || clazz.equals(Long.class) || clazz.equals(BigDecimal.class) || clazz.equals(Byte.class)
       || clazz.equals(Double.class) || clazz.equals(Integer.class) || clazz.equals(Short.class) || clazz.equals(String.class)
       || clazz.equals(Date.class) || clazz.equals(Boolean.class);
   }
   
   /**
    * Reads only the legacy_id column, as a long.
    */
   private static final ParameterizedRowMapper<Long> legacyLongRowMapper = new ParameterizedRowMapper<Long>()
   {
      public Long mapRow(ResultSet resultSet, int i) throws SQLException
      {
         return resultSet.getLong("legacy_id");
      }
   };

   /**
    * Rebuilds an ID from the stored po_type number and uuid string. The cast requires the stored
    * type to be a POType.WithUUID and throws ClassCastException otherwise.
    */
   private static final ParameterizedRowMapper<ID> legacyIdRowMapper = new ParameterizedRowMapper<ID>()
   {
      public ID mapRow(ResultSet resultSet, int i) throws SQLException
      {
         POType.WithUUID type = (POType.WithUUID) POType.fromID(resultSet.getInt("po_type"));
         return ID.get(type, resultSet.getString("uuid"));
      }
   };


   @TransactionType(propagation = Propagation.SUPPORTS)
   public ID lookupLegacyID(long legacyId) throws AlraNoException
   {
      SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
      // Reverse of getOrAllocateLegacyID: returns the ID from the first matching row, or null when
      // that legacy id was never allocated.
      List<ID> rc = jdbc.query("select po_type, uuid from lsw_legacy_id where legacy_id = ?", legacyIdRowMapper, legacyId);
      if (rc.isEmpty()) return null;
      return rc.get(0);
   }

   public <T extends POType.WithUUID<T>> TWUUID getVersionSummaryId(VersioningContext context, final ID<T> id) throws AlraNoException
   {
      // no security is needed on this
      return VersionedAccess.get().readAccess(context, new AlraNoCallable<TWUUID, AlraNoException>()
      {

         public TWUUID call() throws AlraNoException
         {
               // Reads from the thread's snapshot context set up by readAccess; null is returned
               // when that context has no summary for the id.
               POVersionSummary summary = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(id);
               if (summary != null)
               {
                  return summary.getVersionSummaryId();
               }
               return null;
         }
      });
   }
}
