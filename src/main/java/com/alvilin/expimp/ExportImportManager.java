/*
 * Exports repository items and imports them back. Export writes either a zip (process definitions
 * XML, web files, external files and a meta-inf document) or a package through a package writer;
 * import reads either such a package or a legacy XML file, which may first be upgraded by
 * configured transformations. Per-type handlers are loaded by reflection from server configuration
 * and keyed by POType, and they do the per-item work. The configured handler order sets the order
 * in which types are written and created. Legacy import runs in two passes inside a writable
 * snapshot or a new branch: it first builds an ImportRecord per element and rewrites ids, then
 * excludes, creates or overlays each element. The manager keeps per-operation state (export info,
 * collected files, warnings, the current reader, import flags), and that state is not reset
 * between calls.
 */
package com.alvilin.expimp;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RepositoryHistoryAction;
import com.alvilin.client.delegate.ExportImportServiceDelegate;
import com.alvilin.client.delegate.ExportImportServiceDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.event.ServerEvent;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.DependencyHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.ExportImportHandlerConfig;
import com.alvilin.core.config.server.LegacyUpgradeTransformationConfig;
import com.alvilin.core.util.MessageCache;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.expimp.pack.ExportImportPackageWriter;
import com.alvilin.expimp.status.ExportItem;
import com.alvilin.expimp.status.ExportItemCount;
import com.alvilin.expimp.status.ImportItem;
import com.alvilin.expimp.status.ImportItemCount;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.schema.alrano.x700.xpackage.ArrayOfPackageFile;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.PackageFile;
import com.alvilin.schema.alrano.x700.xpackage.PackageObject;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.cache.RepositoryDataCache;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.xml.XmlWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ExportImportManager
{
   /**
    * General class logger. Per-operation messages go through log() to the separate "twexpimp"
    * logger, each prefixed with the log entry id and the user name.
    */
   private static Category logger = Logger.getLogger(ExportImportManager.class);
   private static Category exportImportLog = Logger.getLogger("twexpimp");

   /**
    * The running platform's separator, appended after each element in the streamed export, so the
    * line endings of the output follow the server's platform.
    */
   private static final String lineSeparator = System.getProperty("line.separator");
   private static final String DEVELOPMENT_BUILD_ID = "unknown";
   /**
    * Written as the buildId of every export root built here and compared on import. A file
    * carrying this id or DEVELOPMENT_BUILD_ID skips all legacy upgrade transformations.
    */
   private static final String CURRENT_BUILD_ID = "AlraNo Library Format V700";

   private String userName;
   /**
    * Counter value that the static factories draw from the PK generator. log() prefixes every
    * message with it as "#<id>", so the lines of one operation share a common tag.
    */
   private String logEntryId;

   /**
    * Ids to export. It is assigned by exportAsElement or findExportDependencies and grown by
    * includeForExport, and stays null until one of the first two runs; includeForExport depends on
    * it already being set.
    */
   private ExportInfo exportInfo;

   /**
    * Passed into every status object sent to the export/import service, so progress reports can be
    * tied to this operation.
    */
   private String importExportId;

   /**
    * Built in the constructor from the configured handler list. A type with no configured handler
    * yields null from getHandler.
    */
   private Map<POType<?>, ExportImportHandler<?, ?>> handlers;
   /**
    * Created lazily by addWarning, so it stays null until the first warning. getWarnings and
    * ExportResult can therefore carry null, and addWarnings treats null as "no warnings".
    */
   private List<String> warnings;

   private ExportImportContext exportImportContext;
   /**
    * Web file urls queued by exportWebFile. Being a hash set, a url queued twice is exported once,
    * and the export order is not defined.
    */
   private Set<String> webFiles;
   /**
    * External files queued by exportOtherFile, kept in insertion order and not deduplicated; both
    * export paths read from this list.
    */
   private List<ExternalFile> otherFiles;
   /**
    * Replaced inside ImportRunnable.run when the thread's versioning context differs, so
    * getVersioningContext then returns the context the import is really running in.
    */
   private VersioningContext versioningContext;

   /**
    * Set from the import info at the start of a legacy import.
    */
   private byte[] processDefinitionsZip;
   /**
    * Non-null only while the package-based importModel runs; its finally block clears it again.
    */
   private ExportImportPackageReader currentImportReader;

   /**
    * Each import path sets both flags first: a package import sets legacy to false and takes the
    * coach flag from the reader, and a legacy import sets both to true.
    */
   private boolean isImportLegacy;
   private boolean coachTransformRequired;

   public ExportImportManager(BranchCreationDetails details, String userName, String logEntryId, String importExportId)
         throws AlraNoException
   {
      // The branch's initial snapshot becomes this manager's versioning context; all other setup
      // is shared with the main constructor.
      this(VersioningContext.forSnapshot(details.getInitialSnapshotId(), true), userName, logEntryId, importExportId);
   }

   public ExportImportManager(VersioningContext context, String userName, String logEntryId, String importExportId)
         throws AlraNoException
   {
      this.versioningContext = context;
      this.userName = userName;
      this.logEntryId = logEntryId;
      this.importExportId = importExportId;

      webFiles = CollectionsFactory.newHashSet();
      otherFiles = CollectionsFactory.newArrayList();
      try
      {
         // The context class name comes from server configuration and is instantiated
         // reflectively. It receives a back reference to this manager before any handler exists.
         exportImportContext = (ExportImportContext) Class.forName(TWConfiguration.getInstance().getServer().getExportImport().getContextJavaClass())
            .newInstance();
         exportImportContext.setManager(this);

         handlers = CollectionsFactory.newHashMap();
         ExportImportHandlerConfig[] handlerConfigs = TWConfiguration.getInstance().getServer().getExportImport().getHandler();
         // Each configured handler gets a back reference to this manager and is keyed by the
         // POType derived from its configured type name. If two entries map to the same type, the
         // later one replaces the earlier. Any class-loading or instantiation failure in this
         // block is rethrown as an AlraNoException.
         for (ExportImportHandlerConfig handlerConfig : handlerConfigs)
         {
            ExportImportHandler<?, ?> currentHandler = (ExportImportHandler) Class.forName(handlerConfig.getJavaClass()).newInstance();
            currentHandler.setManager(this);
            POType<?> type = POType.fromExportName(handlerConfig.getType());
            handlers.put(type, currentHandler);
         }
      }
      catch (Exception e)
      {
         throw AlraNoException.asAlraNoException(e);
      }
   }

   public VersioningContext getVersioningContext()
   {
      return versioningContext;
   }

   public ExportImportContext getExportImportContext()
   {
      return exportImportContext;
   }

   private LegacyUpgradeTransformationConfig[] getLegacyUpgradeTransformations()
   {
      return TWConfiguration.getInstance().getServer().getExportImport().getLegacyUpgradeTransformation();
   }

   public void addWarning(String warning)
   {
      // The list is created only on the first warning, which keeps the null-means-none convention
      // that addWarnings and getWarnings depend on.
      if (warnings == null)
      {
         warnings = CollectionsFactory.newArrayList();
      }
      warnings.add(warning);
   }

   public List<String> getWarnings()
   {
      return warnings;
   }

   public void exportWebFile(String url)
   {
      webFiles.add(url);
   }

   public void exportOtherFile(ID<?> id, String relativePath, String localPath)
   {
      // The ExternalFile constructor takes the local path before the relative path, the reverse of
      // this method's parameter order.
      otherFiles.add(new ExternalFile(id, localPath, relativePath));
   }

   /**
    * Conflict actions 3, 4 and 5 are the rename variants. calculateNewName turns them into a
    * replacement name, a prefix and a suffix respectively.
    */
   private boolean isRenameAction(int action)
   {
      switch (action)
      {
      case 3:
      case 4:
      case 5:
         return true;
      default:
         return false;
      }
   }

   /**
    * Decides how one legacy element will be imported. The record action is 1 (excluded), 2
    * (created) or 3 (overlaid), as processElement later logs them. The decision depends on the
    * user's conflict instruction for the element's file id and on whether the handler finds the
    * item already present. For an existing item, the element's id attribute is rewritten to the
    * database id here, before the caller reads it.
    */
   private ImportRecord createImportRecord(Element element, TWImportInfo importInfo) throws AlraNoException
   {
      ImportRecord result = new ImportRecord();
      POType<?> type = POType.fromExportName(element.getName());
      ExportImportHandler<?, ?> handler = getHandler(type);
      if (handler == null)
      {
         logger.error("No handler found for " + type + ": " + element);
         throw new AlraNoException("No handler found for " + type + ": " + element);
      }
      result.setType(type);
      result.setOriginalName(element.getAttributeValue("name"));
      // The instruction is keyed by the id as it appears in the file. With no instruction the
      // action is -1, which is not a rename, so an existing item then falls into the overlay
      // branch below.
      ImportConflictInstruction instruction = importInfo.getConflictInstruction(element.getAttributeValue("id"));
      int action = instruction == null ? -1 : instruction.getAction();
      // A rename instruction skips the existence check entirely: the item is always treated as new
      // under its computed name, even if an item with the original name exists.
      if (!isRenameAction(action) && handler.exists(element))
      {
         ID<?> dbId = handler.getDBId(element);
         result.setOldDBId(dbId);
         result.setConflictInstruction(instruction);
         // Only conflict action 1 leaves the existing item alone. Every other case, including no
         // instruction and conflict action 2, becomes record action 3 (overlay onto the existing
         // database id). Both branches point the element's id at that database id and turn GUID
         // updating off.
         switch (action)
         {
         case 1:
            result.setAction(1);
            result.setUpdateGUIDs(false);
            ExportImportUtil.setID(element, "id", dbId);
            break;
         default:
            result.setAction(3);
            ExportImportUtil.setID(element, "id", dbId);
            result.setNewName(handler.getName(element));
            result.setUpdateGUIDs(false);
            break;
         }
      }
      else
      {
         // Record action 2 means the element is created as a new item in the processing pass.
         result.setAction(2);
         if (instruction != null)
         {
            if (isRenameAction(action))
            {
               // Example: action 5 with value "_v2" on an element named "Order" gives "Order_v2".
               // If the handler already finds that name, the import fails with the message key
               // that matches the rename kind, and both the old and the new name appear in the
               // message.
               String newName = calculateNewName(action, instruction.getValue(), handler.getName(element));
               if (newName == null)
               {
                  throw new ExportImportException(MessageCache.getInstance().getMessage(
                     "expimp.ExportImportManager.cannot_rename_object_value_is_null", handler.getName(element)));
               }
               if (handler.exists(newName))
               {
                  String messageKey = null;
                  if (action == 3)
                  {
                     messageKey = "expimp.ExportImportManager.cannot_rename_object";
                  }
                  else if (action == 4)
                  {
                     messageKey = "expimp.ExportImportManager.cannot_rename_object_with_prefix";
                  }
                  else if (action == 5)
                  {
                     messageKey = "expimp.ExportImportManager.cannot_rename_object_with_suffix";
                  }
                  throw new ExportImportException(MessageCache.getInstance().getMessage(messageKey,
                     new Object[] {handler.getName(element), newName}));
               }
               result.setNewName(newName);
               result.setConflictInstruction(instruction);
            }
            else
            {
               // A non-rename instruction on an item that does not exist keeps the original name.
               // The instruction is not stored, so createImportResult counts this record as new.
               result.setNewName(handler.getName(element));
            }
         }
         else
         {
            result.setNewName(handler.getName(element));
         }
      }
      return result;
   }

   /**
    * Returns a context whose root element is ready for import, applying upgrade transformations
    * when the file's buildId is older. A missing buildId fails. The current and development ids
    * return the context untouched. Any other id must match a configured start build id.
    */
   private LegacyExportImportUpgradeContext convertLegacyToLatestVersionIfNeeded(TWImportInfo importInfo)
         throws ExportImportException
   {
      LegacyExportImportUpgradeContext cxt = new LegacyExportImportUpgradeContext(importInfo);

      Element rootElement;
      try
      {
         // Reading the root element parses the import data. Any failure there is rewrapped as an
         // ExportImportException.
         rootElement = cxt.getRootElement();
      }
      catch (Exception ex)
      {
         throw ExportImportException.asExportImportException(ex);
      }

      String buildId = rootElement.getAttributeValue("buildId");
      if (buildId == null)
      {
         throw new ExportImportException(MessageCache.getInstance().getMessage(
            "expimp.ExportImportManager.unknown_version_of_import_file"));
      }

      if (buildId.equals(CURRENT_BUILD_ID))
      {
         // current import file. No need to apply any tranformations.
         return cxt;
      }
      if (buildId.equals(DEVELOPMENT_BUILD_ID))
      {
         // import file exported from dev build. No need to apply any tranformations.
         if (logger.isDebugEnabled())
         {
            logger.debug("Found XML that was exported from dev build. Skipping all upgrade transformations.");
         }
         return cxt;
      }

      boolean isMatchFound = false;
      ArrayList<LegacyExportImportUpgradeTransformation> transformations = CollectionsFactory.newArrayList();
      LegacyUpgradeTransformationConfig[] upgradeTransformations = getLegacyUpgradeTransformations();
      // Configuration order matters: collection starts at the first entry whose start build id
      // equals the file's buildId and takes every entry from there on that names a class. Example:
      // entries A (start "b1", no class), B (start "b2", class T1) and C (class T2) with buildId
      // "b1" give [T1, T2]; with buildId "b2" they also give [T1, T2].
      for (LegacyUpgradeTransformationConfig current : upgradeTransformations)
      {
         if (!isMatchFound && buildId.equals(current.getStartBuildId()))
         {
            isMatchFound = true;
         }
         if (isMatchFound && current.getClassName() != null)
         {
            try
            {
               LegacyExportImportUpgradeTransformation transformation = Class.forName(current.getClassName()).asSubclass(
                  LegacyExportImportUpgradeTransformation.class).newInstance();
               transformation.setConfiguration(current);
               transformations.add(transformation);
            }
            catch (Exception ex)
            {
               throw ExportImportException.asExportImportException(ex);
            }
         }
      }

      // A buildId that no entry starts from cannot be upgraded, so the import stops with a message
      // naming that id.
      if (!isMatchFound)
      {
         throw new ExportImportException(MessageCache.getInstance().getMessage(
            "expimp.ExportImportManager.cannot_find_upgrade_transformation", buildId));
      }
      // A match whose chain names no classes needs no changes, and the parsed context is returned
      // as is.
      if (transformations.size() == 0)
      {
         // No need for transformations
         return cxt;
      }
      if (logger.isDebugEnabled())
      {
         logger.debug("Found older verion of import file. buildId = " + buildId + ", applying transformations: "
               + transformations);
      }
      try
      {
         // Transformations run in configuration order on the same context, each with access to
         // this manager. The first failure stops the chain and is rewrapped.
         for (LegacyExportImportUpgradeTransformation transformation : transformations)
         {
            transformation.upgrade(cxt, this);
         }
      }
      catch (AlraNoException e)
      {
         throw ExportImportException.asExportImportException(e);
      }
      return cxt;
   }

   public void writeImportResultToHistory(LegacyExportImportUpgradeContext cxt,
                                          ID<POType.Project> projectId,
                                          ID<POType.Snapshot> snapshotId,
                                          String fileName)
         throws AlraNoException
   {
      // Warnings are joined with "<br>" after each one, e.g. ["a", "b"] becomes "a<br>b<br>". An
      // empty list gives an empty description, and the entry is marked SUCCESS either way.
      StringBuilder builder = new StringBuilder();
      for (String warning : cxt.getWarningList())
      {
         builder.append(warning).append("<br>");
      }
      RepositoryHistoryAction action = new RepositoryHistoryAction.ImportAction();
      action.setErrorDescription(builder.toString());
      action.setActionResult(RepositoryHistoryAction.ActionResult.SUCCESS);
      action.setTargetItemName(fileName);
      // The history entry targets the snapshot loaded by its key and is recorded on the project
      // through the repository services delegate.
      action.setTargetPO(SnapshotFactory.getInstance().findByPrimaryKey(snapshotId));
      RepositoryServicesDelegateFactory.getInstance().newInstance().addToHistory(projectId, action);
   }

   public Set getNamesForType(POType type) throws ExportImportException
   {

      // Uses the handler configured for the type. No null check happens here, so the type must
      // have a configured handler.
      ExportImportHandler<?, ?> handler = getHandler(type);
      return handler.getAllNames();

   }

   public Set getExternalIdsForType(POType type) throws ExportImportException
   {

      ExportImportHandler<?, ?> handler = getHandler(type);
      return handler.getAllExternalIds();

   }

   private ExportImportHandler getHandler(POType type)
   {
      return handlers.get(type);
   }

   /**
    * Imports every object listed in a package descriptor. Handlers create the objects in
    * configured handler order, and then the tag and pre-7.0-name metadata are saved through the
    * persistence delegate. ID translation is active for the whole run, and the reader is exposed
    * through getCurrentImportReader until the run ends.
    */
   public ImportResult importModel(VersioningContext context, ExportImportPackageReader reader)
         throws AlraNoException
   {
      setImportLegacy(false);
      setCoachTransformRequired(reader.isCoachTransformRequired());
      // Keep a map of each type of object (Type string -> List of Internal IDs)
      Map<String, List<ID<?>>> idsByTypeString = CollectionsFactory.newHashMap();
      currentImportReader = reader;

      // Ids are grouped by type string and keep their descriptor order within each group. That
      // order is the creation order within a type.
      List<PackageObject> xmlObjects = reader.getDescriptor().getObjects().getObjectList();
      int total = xmlObjects.size();
      for (PackageObject xmlObject : xmlObjects)
      {
         String typeString = xmlObject.getType();
         List<ID<?>> objectList = idsByTypeString.get(typeString);
         if (objectList == null)
         {
            objectList = CollectionsFactory.newArrayList();
            idsByTypeString.put(typeString, objectList);
         }

         objectList.add(ID.fromExternalString(xmlObject.getId()));
      }

      ExportImportHandlerConfig[] handlersConfig =
            TWConfiguration.getInstance().getServer().getExportImport().getHandler();


      String snapshotName = reader.getDescriptor().getTarget().getSnapshot().getName();

      // Translate any IDs for the import of the file.
      ExportImportUtil.IDUpgradeHelper.startTranslation();

      try
      {
         int count = 0;
         int logInterval = TWConfiguration.getInstance().getServer().getExportImport().getImportLogInteval();
         // Iterating the handler configuration, rather than the descriptor, fixes the cross-type
         // creation order. Objects whose type string has no configured handler are never created.
         // Each object's XML must carry a name attribute.
         for (ExportImportHandlerConfig config : handlersConfig)
         {
            String typeName = config.getType();
            List<ID<?>> idList = idsByTypeString.get(typeName);
            if (idList != null)
            {
               ExportImportHandler handler = getHandler(POType.fromExportName(typeName));
               for (ID<?> id : idList)
               {
                  Element item = reader.getObjectXml(id);
                     handler.create(item, item.getAttribute("name").getValue(), false);
                  // Progress is logged every logInterval items, starting with item 0; -1 turns it
                  // off. Example: with 100, items 0, 100 and 200 are logged. The count runs across
                  // all types, so it reaches the descriptor total.
                  if (logInterval != -1 && (count % logInterval) == 0)
                  {
                     if (logger.isDebugEnabled())
                        logger.debug("Importing " + snapshotName + ": " + count + "/" + total + " items are processed");
                  }
                  count++;
               }

            }
         }



         logger.debug("Importing " + snapshotName + ": " + total + "/" + total + " items are processed");

         // Every metadata entry contributes a "tags" value, which may be null. A "pre70Name" is
         // saved only for entries that carry one, and only when at least one does.
         Map<ID, Map<String, String>> metadataMap = reader.getMetadata();
         Map<ID, String> tagsMap = CollectionsFactory.newHashMap();
         Map<ID, String> namesMap = CollectionsFactory.newHashMap();
         for (Map.Entry<ID, Map<String, String>> entry : metadataMap.entrySet())
         {
            tagsMap.put(entry.getKey(), entry.getValue().get("tags"));
            String pre70Name = entry.getValue().get("pre70Name");
            if (pre70Name != null)
            {
               namesMap.put(entry.getKey(), pre70Name);
            }
         }
         PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(context,"tags", tagsMap);
         if (!namesMap.isEmpty())
         {
            PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(context,"pre70Name", namesMap);
         }

      }
      finally {
         // These steps run on success and on failure, so translation state, PO caches and the
         // current reader never outlive the call.
         ExportImportUtil.IDUpgradeHelper.stopTranslation();
         AbstractUnversionedPOFactory.clearPoCaches();
         AbstractVersionedPOFactory.clearPoCaches();
         currentImportReader = null;
      }
      // This path reports no ImportResult: callers receive null.
      return null;
   }

   /**
    * Imports a legacy file into an existing context. The upgraded file is processed by
    * ImportRunnable inside a writable snapshot, which commits as a new snapshot named "Import"
    * followed by the current time in milliseconds. The result counts come from the records the
    * runnable fills in.
    */
   public ImportResult importModel(VersioningContext context, TWImportInfo importInfo)
         throws AlraNoException
   {
      // Prepare the import
      LegacyExportImportUpgradeContext cxt = prepareImport(importInfo);

      Map<String, ImportRecord> importRecords = CollectionsFactory.newHashMap();

      // Starts empty here, so the returned warnings are only those collected by the upgrade
      // transformations.
      List<String> warningList = CollectionsFactory.newArrayList();

      String snapshotName = "Import " + System.currentTimeMillis();
      String snapshotDescription = "Imported from a legacy import file";

      // Start up a writable snapshot, do the below work, and then commit the changes as a new snapshot.
      VersionedAccess.get().writeAccess(context,
            new ImportRunnable(importInfo, importRecords, cxt, snapshotName, snapshotDescription));


      return createImportResult(cxt, importRecords, warningList);
   }

   /**
    * Imports a legacy file as the initial content of a new branch, then records the import in the
    * branch project's history. It returns the context of the branch's latest snapshot, which is
    * the one holding the imported items.
    */
   public VersioningContext importModel(BranchCreationDetails branchDetails,
                                        TWImportInfo importInfo, String importFile)
         throws AlraNoException
   {
      // Prepare the import
      LegacyExportImportUpgradeContext cxt = prepareImport(importInfo);

      String snapshotName = "Initial Import";
      String snapshotDescription = "Imported from " + importFile;
      Map<String, ImportRecord> importRecords = CollectionsFactory.newHashMap();

      // Repository data cache resets are held off for the whole branch creation and resumed in the
      // finally block, even when the import fails.
      RepositoryDataCache.suspendResets();
      ID<POType.Branch> branchId;
      try
      {
         // Create a new branch, do the below work, and then commit the changes as a new branch.
         branchId = VersionedAccess.get().createNewBranch(branchDetails,
               new ImportRunnable(importInfo, importRecords, cxt, snapshotName, snapshotDescription));
      }
      finally
      {
         RepositoryDataCache.resumeResets();
      }
      // The branch is loaded afterwards only to learn its project, which owns the history entry
      // written below.
      Branch b = BranchFactory.getInstance().findByPrimaryKey(branchId);
      VersioningContext context = VersioningContext.forLatestSnapshot(branchId, false);


      // record the import in the project history
      writeImportResultToHistory(cxt, b.getProjectId(), context.getSnapshotId(), importFile);


      return context;
   }

   /**
    * Initial set up done before running the import.
    *
    * @param importInfo The import file information.
    * @return the context for the import to running in.
    */
   private LegacyExportImportUpgradeContext prepareImport(TWImportInfo importInfo)
         throws ExportImportException
   {
      if (logger.isDebugEnabled())
         logger.debug("Starting import: importInfo = " + importInfo);
      setImportLegacy(true);
      setCoachTransformRequired(true);
      setProcessDefinitionsZip(importInfo.getProcessDefinitionsZip());

      // upgrade the import file if needed
      return convertLegacyToLatestVersionIfNeeded(importInfo);
   }

   /**
    * Adds the transform warnings and the context's uncommitted POs to the counts built from the
    * records, then logs completion through log().
    */
   private ImportResult createImportResult(LegacyExportImportUpgradeContext cxt,
                                           Map<String, ImportRecord> importRecords, List<String> warningList)
   {
      // create the ImportResult for returning the result to GUI
      ImportResult importResult = createImportResult(importRecords);
      List<String> transformWarning = cxt.getWarningList();
      warningList.addAll(transformWarning);
      importResult.addWarnings(warningList);

      // Add the list of POs that may need to be committed
      importResult.setUncommittedPOList(cxt.getUncommittedPOList());

      // log that the import is done.
      log("Import finished successfully.");
      return importResult;
   }

   public static ExportImportManager getManagerForImport(BranchCreationDetails details, String importExportId)
         throws AlraNoException
   {
      // Each call draws the next value of the "ImportCounter" sequence; its text becomes the log
      // entry id. The user name comes from the security context held in the registry.
      BigDecimal counter = PKGeneratorSingleton.getInstance().getNextPK("ImportCounter");
      SecurityContext securityContext = Registry.getInstance().getObject(
         RegistryConstants.SECURITY_CONTEXT);
      return new ExportImportManager(details,
         securityContext.getCurrentUsername(), counter.toString(), importExportId);
   }

   public static ExportImportManager getManagerForImport(VersioningContext context, String importExportId)
         throws AlraNoException
   {
      // Shares the "ImportCounter" sequence with the branch variant; exports use a separate
      // "ExportCounter" sequence.
      BigDecimal importCounter = PKGeneratorSingleton.getInstance().getNextPK("ImportCounter");
      return createExportImportManager(context, importCounter, importExportId);
   }

   public static ExportImportManager getManagerForExport(VersioningContext context, String importExportId)
         throws AlraNoException
   {
      BigDecimal exportCounter = PKGeneratorSingleton.getInstance().getNextPK("ExportCounter");
      return createExportImportManager(context, exportCounter, importExportId);
   }

   public static ExportImportManager createExportImportManager(VersioningContext context, BigDecimal counter,
                                                               String importExportId)
       throws AlraNoException
   {
     // The current user is read from the registry's security context at creation time, and log()
     // uses it for every later message.
     SecurityContext securityContext = Registry
         .getInstance().getObject(RegistryConstants.SECURITY_CONTEXT);
      return new ExportImportManager(context,
          securityContext.getCurrentUsername(), counter.toString(), importExportId);
   }

   /**
    * Helper class that allows the body of an import to be run as a runnable.
    */
   private class ImportRunnable extends AlraNoRunnable
   {
      /**
       * Inputs are handed over by importModel, and importRecords is filled here for the caller to
       * read after the write access or branch creation completes.
       */
      private TWImportInfo importInfo;
      private Map<String, ImportRecord> importRecords;
      private LegacyExportImportUpgradeContext cxt;
      private String snapshotName;
      private String snapshotDescription;

      public ImportRunnable(TWImportInfo importInfo,
                            Map<String, ImportRecord> importRecords,
                            LegacyExportImportUpgradeContext cxt, String snapshotName, String snapshotDescription)
      {
         this.importInfo = importInfo;
         this.importRecords = importRecords;
         this.cxt = cxt;
         this.snapshotName = snapshotName;
         this.snapshotDescription = snapshotDescription;
      }

      /**
       * Runs inside the writable snapshot or new branch. The first pass builds a record per
       * element, rewrites old-style ids, fixes folders, adds tag metadata and registers each item
       * as a legacy reference. The second pass processes the elements in document order.
       * Uncommitted POs are then committed, tip participant groups updated, and the snapshot name
       * and description set.
       */
      public void run() throws AlraNoException
      {
         // The manager should belong to the VersioningContext in which the import is actually running.
         if (!VersionedAccess.get().getThreadVersioningContext().equals(versioningContext))
         {
            logger.error("Fixing import VC from " + versioningContext + " to " + VersionedAccess.get().getThreadVersioningContext());
            versioningContext = VersionedAccess.get().getThreadVersioningContext();
         }
         // Translation starts before any id is translated and is stopped in the finally block,
         // whether the import succeeds or fails.
         ExportImportUtil.IDUpgradeHelper.startTranslation();
         log("Starting import ... The import log id is: #" + logEntryId);

         Element rootElement = cxt.getRootElement();
         try
         {
            // The total sent up front is the number of top-level elements. The ImportItem reports
            // sent later carry 0-based indexes up to that total minus one.
            sendStatusReport(new ImportItemCount(importExportId, rootElement.getChildren().size()));

            // Keep a mapping of new ID -> old ID. Used below to look up participant references.
            Map<String, String> newIdtoOldId = CollectionsFactory.newHashMap();

            // Create the import records.
            for (Element element : XMLUtilities.getChildren(rootElement))
            {
               // Built from the element as it is in the file, so the conflict instruction lookup
               // and the folder fix below use the file id. For an existing item, this call has
               // already rewritten the id to the database id.
               ImportRecord record = createImportRecord(element, importInfo);
               // fix the author folder path
               fixFolderForElement(importInfo, element);

               // Read after createImportRecord, so for an item that already exists this is its
               // database id rather than the file id.
               String oldId = element.getAttributeValue("id");

               boolean hasOldId = false;
               POType type = null;
               // IDs that do not start with a digit or contain no '.' are old-style "type:id" IDs
               // that need to be translated.
               if (!Character.isDigit(oldId.charAt(0)) || oldId.indexOf('.') == -1)
               {
                  hasOldId = true;
                  // We have an old upgrade item. Get the type and thunderdome ID.
                  int index = oldId.lastIndexOf(':');
                  String newId = null;
                  if (index > 0)
                  {
                     try
                     {
                        type = POType.fromExportName(oldId.substring(0, index));
                        if (type != null)
                        {
                           newId = ExportImportUtil.IDUpgradeHelper.translate(type, oldId.substring(index + 1));
                           // Only translated ids are recorded here. The second pass uses this map
                           // to find participant references by their old id.
                           newIdtoOldId.put(newId, oldId);
                        }
                     }
                     catch (NumberFormatException nfe)
                     {
                        // Not translatable; newId stays null.
                     }
                  }
                  if (newId == null)
                  {
                     throw new AlraNoException("Don't know how to upgrade item id " + oldId + " to thunderdome");
                  }
                  // Rewriting the id before the records are keyed below means importRecords is
                  // keyed by the id the second pass reads back from the same element.
                  element.setAttribute("id", newId);
               }

               // Prepare items with old IDs according to their import action.
               if (hasOldId)
               {
                  // fixOldId acts only on items whose ids were translated here; elements already
                  // carrying new-style ids skip it.
                  fixOldId(element, record);
               }

               // convert folder to tags
               element.addContent(convertFolderToTags(element));

               // Starts as a local reference to the element's final id. A matching system item can
               // replace it below.
               Reference ref = Reference.getLocalReference(
                 ID.fromExternalString(element.getAttributeValue("id")));

               // System items are matched by name against existing items.
               if (isSystem(element) && type != null)
               {
                 Reference defRef = ReferenceHelper.findByName(getVersioningContext(), type,
                      element.getAttributeValue("name"));

                  // If we have a match, treat this item as excluded and use the existing reference.
                  if (defRef != null)
                  {
                     record.setAction(1);
                     ref = defRef;
                  }
               }

               // Keyed by the id read before translation, so later lookups by old id, such as the
               // participant lookup below, resolve to the local or matched reference.
               ExportImportUtil.IDUpgradeHelper.putLegacyItem(oldId, ref);

               importRecords.put(element.getAttributeValue("id"), record);
            }
            log("Import records created. importRecords = " + importRecords);

            if (logger.isDebugEnabled())
               logger.debug("Starting import phase");

            int count = 0;
            int total = rootElement.getChildren().size();
            int logInterval = TWConfiguration.getInstance().getServer().getExportImport().getImportLogInteval();

            List<Reference<POType.Participant>> participantPO = CollectionsFactory.newArrayList();

            // Every legacy reference is registered before this pass starts, and the elements are
            // processed in file order, each finding its record by its current id.
            for (Object o : rootElement.getChildren())
            {
               Element element = (Element) o;
               String id = element.getAttributeValue("id");

               if (logger.isDebugEnabled())
                  logger.debug("Begin processing element with id = " + id);

               ImportRecord record = importRecords.get(id);
               processElement(element, record);

               // Participant elements are collected, compared case-insensitively by element name,
               // for the tip participant group update after all elements are processed. The
               // reference is found through the old id mapped above.
               if ("Participant".equalsIgnoreCase(element.getName()))
               {
                  // We use the old ID to get the Reference to the PO
                  Reference<POType.Participant> partReference = ExportImportUtil.IDUpgradeHelper.getReferenceToLegacyItem(newIdtoOldId.get(id));
                  participantPO.add(partReference);
               }
               if (logInterval != -1 && (count % logInterval) == 0)
               {
                  if (logger.isDebugEnabled())
                     logger.debug("Importing " + snapshotName + ": " + count + "/" + total + " items are processed");
               }

               sendStatusReport(new ImportItem(importExportId, count, record.getNewName()));
               count++;
            }
            logger.debug("Importing " + snapshotName + ": " + total + "/" + total + " items are processed");

            //Need to commit install participants POs
            List<AbstractRootPO> uncommittedPOs = cxt.getUncommittedPOList();
            // Uncommitted POs gathered by the upgrade context are committed before the tip
            // participant groups are updated.
            if (uncommittedPOs != null)
            {
               RepositoryServicesDelegateFactory.getInstance().newInstance().commitPOListFromImport(uncommittedPOs);
            }

            updateTipParticipantGroup(versioningContext, participantPO);

            // Update the snapshot name and description. This will get saved when the snapshot commits.
            VersionedAccess.get().getThreadMutableSnapshotContext().setSnapshotName(snapshotName);
            VersionedAccess.get().getThreadMutableSnapshotContext().setSnapshotDescription(snapshotDescription);
         }
         catch (Throwable e)
         {
            log("Import fail. Error = " + e.toString());
            logger.error(e);
            throw ExportImportException.asExportImportException(e);
         }
         finally
         {
            ExportImportUtil.IDUpgradeHelper.stopTranslation();
         }
      }

   }

   // Update the tip participant group for any participant created
   private void updateTipParticipantGroup(VersioningContext context, List<Reference<POType.Participant>> referenceList) throws AlraNoException
   {
      for (Reference<POType.Participant> reference :referenceList)
      {
         Participant participant = ParticipantFactory.getInstance().findQuietlyByPrimaryKey(context, reference);
         if (participant != null)
         {
            // update the tip participant group if the participant was found
            ParticipantGroupsDelegateFactory.getInstance().newInstance().updateTipParticipantGroup(context, participant);
         }
      }
   }

   /**
    * For import action is already set in importRecord
    * here we can check if there are steps to do according to ID
    *  
    * @param element
    * @param record
    * @throws ExportImportException
    */
   private void fixOldId(Element element, ImportRecord record) throws ExportImportException
   {
      // Called only for elements whose ids were translated, after the record action is known.
      // Create seeds the ids of the item's sub-POs, overlay prepares the element against the
      // existing database id, and exclude does nothing. Any other action fails.
      ExportImportHandler handler = getHandler(record.getType());
      switch (record.getAction())
      {
      case 1:
         log("Fix Old ID Phase: Exclude operation (no-op) for " + record.getType() + " " +
               record.getOriginalName() + " done");
         break;
      case 2:
         // Seed the IDs of the sub POs of the item to be created
         log("Fix Old ID Phase: Create operation (no-op) for " + record.getType() + " " +
               record.getOriginalName() + " done.");
         handler.seedSubPOIds(element);
         break;
      case 3:
         handler.prepareOverlay(record.getOldDBId(), element);
         log("Fix Old ID Phase: Overlay operation for " + record.getType() + " " +
               record.getOriginalName() + " done");
         break;
      default:
         throw new ExportImportException("No action found for import record " + record);
      }
   }

   /**
    * fix the folder hierarchy for the element according to the fix given by user
    */
   private void fixFolderForElement(TWImportInfo importInfo, Element element)
   {
      // fix the folder hierarchy of the element based on the user input
      String idAttributeValue = element.getAttributeValue("id");
      // get the new Author folder path entered by user if any.
      String newAuthorFolder = importInfo.getAuthorFolderPath(idAttributeValue);
      // twClass items fall back to the folder path given for the matching variableType
      if (newAuthorFolder == null && idAttributeValue != null && idAttributeValue.startsWith("twClass:"))
      {
         String tempId = idAttributeValue.substring("twClass:".length());
         newAuthorFolder = importInfo.getAuthorFolderPath("variableType:" + tempId);
         
      }
      if (newAuthorFolder != null)
      {
         Element authorFolderElement = element.getChild("authorFolder");
         if (authorFolderElement == null)
         {
            authorFolderElement = new Element("authorFolder");
            // since the author folder element is not present. create a new element
            // and add it to the content
            element.addContent(authorFolderElement);
         }
         // Use the given value to set folder
         authorFolderElement.setText(newAuthorFolder);
      }
   }

    /**
    * @param element
    * @return meta data Element containing tags info with a tag name instead of folder
    * @throws AlraNoException
    */
   private Element convertFolderToTags(Element element) throws AlraNoException
   {
      // The tags come from splitting the trimmed folder path on "/". Example: "/System/Types"
      // gives ["", "System", "Types"], and a missing folder gives [""].
      Element authorFolderElement = element.getChild("authorFolder");
      String folderPath = "";
      if(authorFolderElement != null)
      {
         folderPath = authorFolderElement.getTextTrim();
      }
      return MetadataUtils.tagsToXML(Arrays.asList(folderPath.split("/")));
   }

   /**
    * With a leading slash, the first segment is empty, so "/System/Types" is a system item.
    * "System/Types" is not, because its second segment is "Types".
    */
   private boolean isSystem(Element element)
   {
      Element authorFolderElement = element.getChild("authorFolder");
      String folderPath = "";
      if(authorFolderElement != null)
      {
         folderPath = authorFolderElement.getTextTrim();
      }
      String[] folders = folderPath.split("/");
      return folders.length > 1 && "System".equals(folders[1]);
   }

   /**
    * Process the import Element depending on the action defined in the importRecord
    *
    * @param element
    * @param record
    * @throws ExportImportException
    */
   private ID processElement(Element element, ImportRecord record) throws ExportImportException
   {
      // Carries out the record action in the processing pass. Create passes the record's new name
      // and GUID flag to the handler and then saves the element's metadata against the new id.
      // Overlay applies the element to the database id stored in the record. Handler failures are
      // rewrapped with the name and external type name. The id is returned only for create;
      // otherwise it is null.
      ID id = null;
      ExportImportHandler handler = getHandler(record.getType());
      switch (record.getAction())
      {
         case 1:
            log("Phase 2: Exclude operation for " + record.getType() + " " +
                  record.getOriginalName() + " done");
            break;
         case 2:
            try
            {
               id = handler.create(element, record.getNewName(), record.isUpdateGUIDs());
            }
            catch (ExportImportException e)
            {
               throw new ExportImportException(
                  "Exception while trying to create new Element, name = " + record.getNewName() + 
                  " type = " + record.getType().getExternalTypeName(), e);
            }
            handler.saveMetadata(id, element);
            log("Phase 2: Create operation for " + record.getType() + " " +
                  record.getOriginalName() + " done. New name = " + record.getNewName());
            break;
         case 3:
            try
            {
               handler.overlay(record.getOldDBId(), element);
            }
            catch (ExportImportException e)
            {
               throw new ExportImportException(
                  "Exception while trying to overlay Element, name = " + record.getNewName() + 
                  " type = " + record.getType().getExternalTypeName(), e);
            }
            log("Phase 2: Overlay operation for " + record.getType() + " " +
                  record.getOriginalName() + " done");
            break;
         default:
            throw new ExportImportException("No action found for import record " + record);
      }
      return id;
   }

   private void sendRefreshAllEvents()
   {
      // Failures to send the event or the queued cache messages are only logged.
      try
      {
         // Send the REFRESH_ALL event.
         EventAdapter eventAdapter = Registry.getInstance().getObject(RegistryConstants.EVENT_ADAPTER);
         eventAdapter.sendEvent(new ServerEvent(3));
         ServerCacheManager.getInstance().sendQueuedCacheMessages();
      }
      catch (Exception e)
      {
         logger.error("Exception sending refreshAll", e);
      }
   }

   private void sendStatusReport(StatusObject obj)
   {
      // Delivery failures are logged and swallowed, so progress reporting cannot abort an import
      // or export.
      try
      {
         ExportImportServiceDelegate eiDelegate = ExportImportServiceDelegateFactory.getInstance().newInstance();
         eiDelegate.sendStatusReport(obj);
      }
      catch (AlraNoException e)
      {
         logger.error("Exception in sendStatusReport", e);
      }
   }

   private String calculateNewName(int action, String renameValue, String oldName)
   {
      // A null value counts as empty. Example: value "Copy of " and old name "Order" give "Copy of
      // Order" for action 4 and "OrderCopy of " for action 5; action 3 returns the value itself,
      // so a null value there gives "". Other actions keep the old name.
      if (renameValue == null)
      {
         renameValue = "";
      }
      switch (action)
      {
      case 3:
         return renameValue;
      case 4:
         return renameValue + oldName;
      case 5:
         return oldName + renameValue;
      default:
         return oldName;
      }
   }

   private ImportResult createImportResult(Map<String, ImportRecord> importRecords)
   {
      // Totals are per type and follow each record's stored conflict instruction, not its record
      // action. A record without an instruction counts as new, whatever its action.
      ImportResult result = new ImportResult();
      for (ImportRecord importRecord : importRecords.values())
      {
         ImportConflictInstruction conflictInstruction = importRecord.getConflictInstruction();
         ImportResultTotalCount totalCount = result.getTotal(importRecord.getType());
         if (conflictInstruction == null)
         {
            totalCount.incTotalNew();
         }
         else
         {
            switch (conflictInstruction.getAction())
            {
            case 1:
               totalCount.incTotalExcluded();
               break;
            case 2:
               totalCount.incTotalOverlayed();
               break;
            case 3:
               totalCount.incTotalRenamed();
               break;
            case 4:
               totalCount.incTotalRenamedWithPrefix();
               break;
            case 5:
               totalCount.incTotalRenamedWithSuffix();
               break;
            default:
               logger.warn("Unrecognized action " + conflictInstruction.getAction() + " in createImportResult");
               break;
            }
         }
      }
      return result;
   }

   /**
    * Each id is added once, and dependencies are exported only for newly added ids, so including
    * an id already present does nothing further. exportInfo must already be set.
    */
   public void includeForExport(ID<?> id) throws ExportImportException
   {
      if (logger.isDebugEnabled())
         logger.debug("Including for export id = " + id);
      if (!exportInfo.isAdded(id))
      {
         exportInfo.add(id);
         try
         {
            DependencyHelper.exportDependencies(getExportImportContext(), id);
         }
         catch (AlraNoException e)
         {
            throw ExportImportException.asExportImportException(e);
         }
      }
   }

   private void declareExportDependencies() throws ExportImportException
   {
      if (logger.isDebugEnabled())
         logger.debug("Force declareExportDependencies");
      // clone the exportInfo here because declaring dependencies may put more
      // items into exportInfo while it is being iterated.
      ExportInfo clonedInfo = (ExportInfo) exportInfo.clone();
      try
      {
         for (POType<?> type : clonedInfo.getPOTypes())
         {
            Set<ID> ids = clonedInfo.getType(type);
            for (ID<?> id : ids)
            {
               DependencyHelper.exportDependencies(getExportImportContext(), id);
            }
         }
      }
      catch (AlraNoException e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    * Streams every id of one type through its handler. The running count is returned so ExportItem
    * indexes continue across types and run from 0 for the whole export.
    */
   private int exportObjectsByType(POType type, XmlWriter xmlOut, int count)
         throws IOException, ExportImportException
   {
      int updatedCount = count;
      Set<ID> objectsToExport = exportInfo.getType(type);
      for (ID<?> id : objectsToExport)
      {
         if (logger.isDebugEnabled())
            logger.debug("Begin exporting type = " + type + ", id = " + id);
         ExportImportHandler handler = getHandler(type);
         Element element = handler.export(id);
         dumpElement(element, xmlOut);

         String name = element.getAttributeValue("name");
         log("Exporting " + type + " with name = " + name + ", DB id = " + id);

         sendStatusReport(new ExportItem(importExportId, updatedCount, name));

         updatedCount++;
      }
      return updatedCount;
   }

   private void dumpElement(Element elt, XmlWriter xmlOut)
         throws IOException
   {
      // The element goes straight to the underlying writer, followed by a line separator. The
      // flush in the finally block pushes out whatever was written, even on failure.
      Writer writer = xmlOut.getWriter();
      try
      {
         XMLUtilities.writeXML(elt, writer, true, true, false, lineSeparator);
         writer.write(lineSeparator);
      }
      finally
      {
         writer.flush();
      }
   }

   /**
    * Builds the same elements as the streaming variant but attaches them to an in-memory root,
    * which basicReport then reads.
    */
   private int exportObjectsByType(POType type, Element rootElement, int count)
         throws ExportImportException
   {
      int updatedCount = count;
      for (ID id : exportInfo.getType(type))
      {

         if (logger.isDebugEnabled())
            logger.debug("Begin exporting type = " + type + ", id = " + id);
         ExportImportHandler handler = getHandler(type);
         Element element = handler.export(id);
         rootElement.addContent(element);

         String name = element.getAttributeValue("name");
         log("Exporting " + type + " with name = " + name + ", DB id = " + id);

         sendStatusReport(new ExportItem(importExportId, updatedCount, name));

         updatedCount++;
      }
      return updatedCount;
   }

   private Element exportAsElement(ExportInfo exportInfo)
      throws ExportImportException
   {
      // Expands exportInfo with dependencies first, then exports types in configured handler order
      // under a root carrying the version and CURRENT_BUILD_ID.
      if (logger.isDebugEnabled())
         logger.debug("exportAsElement(" + exportInfo + ")");
      this.exportInfo = exportInfo;
      log("Starting export ... The export log id is: #" + logEntryId);

      declareExportDependencies();

      int count = 0;
      Element rootElement = new Element("alrano");
      rootElement.setAttribute("version", BuildIdentifier.getVersion());
      rootElement.setAttribute("buildId", CURRENT_BUILD_ID);

      // The root has no children yet at this point, so the count reported is 0.
      sendStatusReport(new ExportItemCount(importExportId, rootElement.getChildren().size()));

      ExportImportHandlerConfig[] handlersConfig =
            TWConfiguration.getInstance().getServer().getExportImport().getHandler();
      for (ExportImportHandlerConfig config : handlersConfig)
      {
         POType<?> type = POType.fromExportName(config.getType());
         count = exportObjectsByType(type, rootElement, count);
      }
      return rootElement;
   }

   private void exportAsElement(ExportInfo exportInfo, OutputStream out)
         throws IOException, ExportImportException
   {
      // Streams the export instead of building it in memory. Dependencies are declared first, then
      // the root start tag, each type's elements in configured handler order, and the end tag.
      this.exportInfo = exportInfo;

      declareExportDependencies();

      // The output is UTF-8. The flush after the start tag gets it out before elements are written
      // directly to the same writer.
      XmlWriter xmlOut = new XmlWriter(new OutputStreamWriter(out, "UTF-8"), true);
      xmlOut.startTag("alrano").attr("version", BuildIdentifier.getVersion()).attr("buildId", CURRENT_BUILD_ID).text("\n");
      xmlOut.getWriter().flush();

      sendStatusReport(new ExportItemCount(importExportId, 0));

      int count = 0;
      ExportImportHandlerConfig[] handlersConfig =
            TWConfiguration.getInstance().getServer().getExportImport().getHandler();
      for (ExportImportHandlerConfig config : handlersConfig)
      {
         count = exportObjectsByType(POType.fromExportName(config.getType()), xmlOut, count);
      }
      xmlOut.endTag("alrano");
      xmlOut.getWriter().flush();
   }

   private void addWarnings(ExportImportZipFile rootZipFile)
   {
      // Numbered from 1, e.g. ["a", "b"] becomes "Warning 1: a\nWarning 2: b\n". With no warnings,
      // a localized "no warnings" message is stored instead.
      if (warnings != null)
      {
         StringBuffer buf = new StringBuffer(0);
         Iterator<String> warningsIterator = warnings.iterator();
         int i = 1;
         while (warningsIterator.hasNext())
         {
            String message = warningsIterator.next();
            buf.append("Warning ").append(i).append(": ").append(message).append("\n");
            i++;
         }
         rootZipFile.setWarning(buf.toString());
      }
      else
      {
         rootZipFile.setWarning(MessageCache.getInstance().getMessage("expimp.ExportImportManager.no_warnings_during_export"));
      }
   }

   private void populateZipFile(final ExportInfo exportInfo, ExportImportZipFile zipFile)
      throws IOException, ExportImportException
   {
      //Add db data
      zipFile.setDescription(exportInfo.getDescription());
      // The process definitions XML is produced through a callback that streams exportAsElement
      // into the zip's output stream, so the zip decides when the export runs.
      zipFile.populateProcessDefinitionsXml(new ExportImportZipFile.XmlDumper()
      {
         public void dumpXml(OutputStream os) throws IOException, ExportImportException
         {
            ExportImportManager.this.exportAsElement(exportInfo, os);
         }
      });

      // The meta-inf files list holds web files first, then external files, each with its own
      // status element.
      Element filesMetaInf = new Element("files");
      exportWebFiles(zipFile, filesMetaInf);
      exportOtherFiles(zipFile, filesMetaInf);

      zipFile.setMetaInf(createMetaInf(filesMetaInf, exportInfo));
   }

   /**
    * Writes a package for every PO in the snapshot that has a handler. Descriptor entries,
    * exported XML and per-PO metadata are gathered under read access, and the external files
    * collected in otherFiles are added afterwards.
    */
   public void export(PackageDescriptor descriptor, final ExportImportPackageWriter writer, final VersioningContext versioningContext)
         throws AlraNoException
   {
      VersionedAccess.get().readAccess(versioningContext, new AlraNoCallable<Void, AlraNoException>()
      {
         public Void call() throws AlraNoException
         {
            Map<ID, Map<String, String>> metadataMap = CollectionsFactory.newHashMap();

            SnapshotContext snapshotContext = VersionedAccess.get().getThreadSnapshotContext();

            // Be deterministic in iteration order over POTypes
            List<POType.WithUUID> poTypes = CollectionsFactory.newArrayList(snapshotContext.getPOTypes());
            // Types are sorted by their numeric id so that repeated exports of the same snapshot
            // write objects in the same order.
            Collections.sort(poTypes, new Comparator<POType.WithUUID>()
            {
               public int compare(POType.WithUUID o1, POType.WithUUID o2)
               {
                  return o1.getId() - o2.getId();
               }
            });

            for (POType.WithUUID poType : poTypes)
            {
               ExportImportHandler handler = getHandler(poType);
               // PO types without a configured handler are left out of the package.
               if (handler != null)
               {
                  List<POVersionSummary> summaries =
                     CollectionsFactory.newArrayList(snapshotContext.getPOVersionSummaries(poType));

                  // Be deterministic in iteration order over PO's of a given type.
                  // Sorting by ID is just as good as any arbitrary order, since all we need is
                  // for this to be deterministic in behavior.
                  Collections.sort(summaries, new Comparator<POVersionSummary>()
                  {
                     public int compare(POVersionSummary o1, POVersionSummary o2)
                     {
                        return o1.getId().compareTo(o2.getId());
                     }
                  });

                  for (POVersionSummary summary : summaries)
                  {
                     try
                     {
                        // The descriptor entry is added before the PO is loaded and exported. Any
                        // failure in these steps ends the whole export with the type and PO name
                        // in the message.
                        PackageObject deploymentObject = descriptor.getObjects().addNewObject();
                        deploymentObject.setId(ID.toExternalString(summary.getId()));
                        deploymentObject.setVersionId(summary.getVersionId().toString());
                        deploymentObject.setName(summary.getName());
                        deploymentObject.setType(poType.getExportName());

                        // Get the root PO
                        AbstractRootPO po = (AbstractRootPO) PersistenceServicesDelegateFactory.getInstance().newInstance()
                              .findByPrimaryKey(versioningContext, summary.getId());

                        // Export it
                        Element objectXml = handler.export(po);

                        // Write its metadata
                        metadataMap.put(po.getId(), snapshotContext.getAllPOMetadata(po.getId()));

                        // Stuff the exported XML into the deployment file
                        writer.setObjectXml(summary.getId(), objectXml);
                     }
                     catch (Exception e)
                     {
                        throw new AlraNoException("Export failed on "
                              + poType.getExternalTypeName() + " '" + summary.getName() + "': " + e.getMessage(), e);
                     }
                  }
               }
            }
            writer.setMetadata(metadataMap);
            return null;
         }
      });
      exportOtherFiles(writer, descriptor);
   }

   /**
    * Builds the zip in memory and returns its bytes with the warnings list, which is null if
    * nothing went wrong. Any failure is logged and rethrown as an ExportImportException.
    */
   public ExportResult export(ExportInfo exportInfo)
      throws ExportImportException
   {
      if (logger.isDebugEnabled())
         logger.debug("Starting export: exportInfo = " + exportInfo);

      try
      {

         //Put all exported data into ZIP file
         ExportImportZipFile zipFile = new ExportImportZipFile();

         populateZipFile(exportInfo, zipFile);

         addWarnings(zipFile);

         byte[] bytes = zipFile.createZip();
         log("Export succeeded.");

         return new ExportResult(bytes, warnings);
      }
      catch (Exception e)
      {
         log("Export failed. Exception: " + e.toString());
         throw ExportImportException.asExportImportException(e);
      }

   }

   private void exportOtherFiles(ExportImportZipFile zipFile, Element filesMetaInf) throws IOException
   {
      // Each file is read fully into memory and stored in the zip under its local path. A read
      // failure only marks the file as failed and adds a warning, and the loop carries on with the
      // remaining files.
      for ( ExternalFile externalFile : otherFiles )
      {
         String otherFile = externalFile.localPath;
         Element status = addFileMetaInf(filesMetaInf, otherFile);
         InputStream inputStream = null;
         try
         {
            inputStream = new BufferedInputStream(new FileInputStream(otherFile));
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            UtilityAllCore.copyStream(inputStream, byteStream);
            zipFile.addFile(otherFile, new ByteArrayInputStream(byteStream.toByteArray()));
            status.setAttribute("code", "ok");
         }
         catch (IOException e)
         {
            handleFileExportException(otherFile, status, e);
         }
         finally
         {
            // An IOException from closing the stream is not caught here and ends the export.
            if (inputStream != null)
            {
               inputStream.close();
            }
         }
      }
   }

   private void exportWebFiles(ExportImportZipFile zipFile, Element filesMetaInf) 
   {
      // Each web file is opened through WebApplicationFileSupport and added under its url. A
      // failure is handled in the same way as for external files.
      if (webFiles != null)
      {
         for (String webFile : webFiles)
         {

            Element status = addFileMetaInf(filesMetaInf, webFile);
            try
            {

               zipFile.addFile(webFile, WebApplicationFileSupport.getInputStream(webFile));
               status.setAttribute("code", "ok");
            }
            catch (IOException e)
            {
               handleFileExportException(webFile, status, e);
            }
         }
      }
   }

   /**
    * Unlike the zip path, a missing or unreadable file fails the package export here instead of
    * becoming a warning. Each file that passes is recorded in the descriptor with its relative
    * path and owning id.
    */
   private void exportOtherFiles(ExportImportPackageWriter writer, PackageDescriptor descriptor)
           throws AlraNoException {
      ArrayOfPackageFile packageFiles = descriptor.getFiles();
      for (ExternalFile external : otherFiles) {
         ID<?> id = external.objectId;
         String localPath = external.localPath;
         File externalFile = new File(localPath);
         if (!externalFile.exists()) {
            throw new ExportImportException("Requested external file does not exist: " + externalFile);
         }
         if (!externalFile.canRead()) {
            throw new ExportImportException("Cannot read requested external file: " + externalFile);
         }
         PackageFile packageFile = packageFiles.addNewFile();
         packageFile.setPath(external.relativePath);
         packageFile.setId(ID.toExternalString(id));
         writer.addExternalFile(externalFile, id, external.relativePath);
      }
   }

   private Element addFileMetaInf(Element filesMetaInf, String webFile)
   {
      Element fileInf = new Element("file");
      fileInf.setAttribute("url", webFile);
      filesMetaInf.addContent(fileInf);
      Element status = new Element("status");
      fileInf.addContent(status);
      return status;
   }

   private void handleFileExportException(String webFile, Element status, IOException e)
   {
      // skip this file and proceed with the full export
      logger.warn("Error during processing file " + webFile + ". The file is skipped from the export.", e);
      String warning = MessageCache.getInstance().getMessage(
                                       "expimp.ExportImportManager.error_reading_web_file",
                                       webFile, new Object[]{e.toString()});
      addWarning(warning);
      status.setAttribute("code", "failed");
      // add the warning for the file with failing status in the meta inf
      status.setText(warning);
   }

   private String createMetaInf(Element filesMetaInf, ExportInfo exportInfo)
   {
      // The date uses the server's default locale in LONG format. The content-type element is
      // present but empty when exportInfo has no content type.
      Element root = new Element("AlraNoExport");
      Element exportDate = new Element("export-date");
      Date date = Calendar.getInstance().getTime();
      exportDate.setText(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(date));
      root.addContent(exportDate);
      Element env = new Element("environment-name");
      env.setText(TWConfiguration.getInstance().getCommon().getEnvironmentName());
      root.addContent(env);
      Element type = new Element("content-type");
      if (exportInfo.getContentType() != null)
      {
         type.setText(exportInfo.getContentType().toString());
      }
      root.addContent(type);
      root.addContent(filesMetaInf);
      return XMLUtilities.getXMLAsString(root);
   }


   public ExportInfo findExportDependencies(ExportInfo exportInfo) throws AlraNoException
   {
      // Returns the same object it was given, grown with every dependency found, and leaves it set
      // as this manager's exportInfo.
      this.exportInfo = exportInfo;
      declareExportDependencies();
      return exportInfo;
   }

   /**
    * Exports the given processes with their dependencies in memory, then builds one XML page per
    * exported BPD. Each page holds the detached process, stub entries for its sub-processes, its
    * participants, under-cover agents and services (including the services those agents name), and
    * a copy of every exported class.
    */
   public List<String> basicReport(List<ID> processIds) throws ExportImportException
   {
      if (logger.isDebugEnabled())
         logger.debug("basicReport(" + processIds + ")");

      ExportInfo exportInfo = new ExportInfo();
      for (ID processId : processIds)
         exportInfo.add(processId);

      Element exportData = exportAsElement(exportInfo);

      List<String> pages = new ArrayList<String>();
      try
      {
         SubBpdMap subBpdMap = new SubBpdMap(exportData);
         ParticipantMap participants = new ParticipantMap(exportData);
         ServiceMap services = new ServiceMap(exportData);
         UnderCoverAgentMap ucas = new UnderCoverAgentMap(exportData);
         // The child lists are copied because detaching the process elements below would otherwise
         // change the live JDOM lists while they are being iterated.
         List classes = new ArrayList(exportData.getChildren(POType.TWClass.getExportName()));
         List exportedProcesses = new ArrayList(exportData.getChildren(POType.BPD.getExportName()));
         for (Object exportedProcess : exportedProcesses)
         {
            Element processElement = (Element) exportedProcess;
            processElement.detach();
            stripUnwantedInformation(processElement);
            Element pageElement = new Element("page");
            pageElement.addContent(processElement);
            subBpdMap.addSubProcesses(pageElement, processElement);
            participants.addParticipants(pageElement, processElement);
            List<Element> addedAgents = ucas.addUnderCoverAgents(pageElement, processElement);
            services.addServices(pageElement, processElement, addedAgents);

            // A JDOM element can have only one parent, so each page gets its own clone of every
            // class element.
            for (Object aClass : classes)
            {
               Element classElement = (Element) ((Element) aClass).clone();
               pageElement.addContent(classElement);
            }
            Document processDocument = new Document((Element) null);
            processDocument.setRootElement(pageElement);
            pages.add(XMLUtilities.getXMLAsString(processDocument, false, false, false));
         }

         return pages;
      }
      catch (JDOMException e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   private void stripUnwantedInformation(Element processElement)
   {
   }

   /**
    * Every line carries the log entry id and user name, so lines from concurrent operations can be
    * told apart in the "twexpimp" log.
    */
   public void log(String message)
   {
      exportImportLog.info("#" + logEntryId + " " + userName + " " + message);
   }

   public void setProcessDefinitionsZip(byte[] processDefinitionsZip)
   {
      this.processDefinitionsZip = processDefinitionsZip;
   }

   public byte[] getProcessDefinitionsZip()
   {
      return processDefinitionsZip;
   }

   public ExportImportPackageReader getCurrentImportReader() {
     return currentImportReader;
   }

   public boolean getIsImportLegacy()
   {
      return isImportLegacy;
   }

   public void setImportLegacy(boolean importLegacy)
   {
      isImportLegacy = importLegacy;
   }

   public boolean isCoachTransformRequired()
   {
      return coachTransformRequired;
   }

   private void setCoachTransformRequired(boolean coachTransformRequired)
   {
      this.coachTransformRequired = coachTransformRequired;
   }


   /**
    * Indexes the exported elements of one type by their id, storing them as returned by format.
    * Subclasses find referencing elements in a process and add copies of the referenced entries to
    * a page.
    */
   private class ElementMap
   {
      protected POType type;
      protected Map<String, Element> elements = CollectionsFactory.newHashMap();

      ElementMap(Element exportData, POType type)
      {
         this.type = type;
         // The list is copied before iterating because format may detach content from these
         // elements.
         List children = new ArrayList(exportData.getChildren(type.getExportName()));
         for (Object aChildren : children)
         {
            Element element = (Element) aChildren;
            // format is called from this constructor, so a subclass override runs before the
            // subclass constructor body; the overrides here use no subclass fields.
            elements.put(element.getAttributeValue("id"), format(element));
         }
      }

      protected Element getElement(String elementId) throws ExportImportException
      {
         Element element = elements.get(elementId);
         if (element != null)
         {
            // A clone is returned so one stored element can be added to many pages; a missing id
            // fails the report.
            return (Element) element.clone();
         }
         throw new ExportImportException("Can not find element with id " + elementId);
      }

      /**
       * Deduplicates by referenced id within one call and adds a clone to the page. The returned
       * list holds separate clones, so the caller can read them without touching the page's
       * copies.
       */
      protected List<Element> addElements(Element pageElement, List elementsToAdd) throws ExportImportException
      {
         Set<String> alreadyAdded = CollectionsFactory.newHashSet();
         List<Element> addedElements = CollectionsFactory.newArrayList();
         for (Object anElementsToAdd : elementsToAdd)
         {
            Element attachedElement = (Element) anElementsToAdd;
            String elementId = getElementId(attachedElement);
            if (!alreadyAdded.contains(elementId))
            {
               alreadyAdded.add(elementId);
               pageElement.addContent(getElement(elementId));
               addedElements.add(getElement(elementId));
            }
         }
         return addedElements;
      }

      protected String getElementId(Element element)
      {
         return ExportImportUtil.getString(element);
      }

      protected Element format(Element element)
      {
         return element;
      }

   }

   private class SubBpdMap extends ElementMap
   {

      SubBpdMap(Element exportData)
      {
         super(exportData, POType.BPD);
      }

      void addSubProcesses(Element pageElement, Element processElement)
            throws JDOMException, ExportImportException
      {
         // Finds the sub-process ids referenced by the activities in the process's lanes, then
         // adds one stub per distinct sub-process to the page.
         List attachedProcesses = XMLUtilities.getXPATHElements(
               processElement, "bpd/BusinessProcessDiagram/pool/lane/" + "flowObject[@componentType='Activity']/component/implementation/attachedProcessId");
         if (logger.isDebugEnabled())
            logger.debug("addSubProcesses(...) found " + attachedProcesses);
         addElements(pageElement, attachedProcesses);
      }

      protected Element format(Element bpdElement)
      {
         // Keeps only the id and name of a sub-process, so a page lists its sub-processes without
         // their full content.
         Element newElement = new Element("subBPD");
         newElement.setAttribute("id", bpdElement.getAttributeValue("id"));
         newElement.setAttribute("name", bpdElement.getAttributeValue("name"));
         return newElement;
      }
   }


   private class ParticipantMap extends ElementMap
   {
      private ParticipantMap(Element exportData)
      {
         super(exportData, POType.Participant);
      }

      void addParticipants(Element pageElement, Element processElement) throws JDOMException,
            ExportImportException
      {
         List attachedParticipants = XMLUtilities.getXPATHElements(processElement, "bpd/BusinessProcessDiagram/pool/lane/" + "attachedParticipant");
         if (logger.isDebugEnabled())
            logger.debug("addParticipants(...) found " + attachedParticipants);
         addElements(pageElement, attachedParticipants);
      }
   }

   private class ServiceMap extends ElementMap
   {
      ServiceMap(Element exportData)
      {
         super(exportData, POType.TWProcess);
      }

      void addServices(Element pageElement, Element processElement, List<Element> addedAgents) throws
            JDOMException, ExportImportException
      {
         // Services come from activity implementations plus the processId of each under-cover
         // agent already added to the page; references are deduplicated in addElements.
         List wantedServices = XMLUtilities.getXPATHElements(processElement, "bpd/BusinessProcessDiagram/pool/lane/"+
            "flowObject[@componentType='Activity']/component/implementation/attachedActivityId");
         for (Element ucaElement : addedAgents)
         {
            Element serviceId = ucaElement.getChild("processId");
            if (serviceId != null)
            {
               wantedServices.add(serviceId);
            }
         }
         if (logger.isDebugEnabled())
            logger.debug("addServices(...) found " + wantedServices);
         addElements(pageElement, wantedServices);
      }

      protected Element format(Element serviceElement)
      {
         // uiData, layoutData and every item child are removed from the stored service element
         // before it is cloned into pages.
         Element uiData = serviceElement.getChild("uiData");
         if (uiData != null)
         {
            uiData.detach();
         }
         Element layoutData = serviceElement.getChild("layoutData");
         if (layoutData != null)
         {
            layoutData.detach();
         }
         // Copied before detaching so the removal does not change the list being iterated.
         List<Element> items = CollectionsFactory.newArrayList(serviceElement.getChildren("item"));
         for (Element item : items)
         {
            item.detach();
         }

         return serviceElement;
      }
   }

   private class UnderCoverAgentMap extends ElementMap
   {
      UnderCoverAgentMap(Element exportData)
      {
         super(exportData, POType.UCA);
      }

      List<Element> addUnderCoverAgents(Element pageElement, Element processElement) throws JDOMException,
            ExportImportException
      {
         // Looks for agents referenced by event actions in the lanes. The clones returned are
         // passed on to addServices.
         List ucas = XMLUtilities.getXPATHElements(processElement,
               "bpd/BusinessProcessDiagram/pool/lane/" + "flowObject[@componentType='Event']/component/EventAction/EventActionImplementation/attachedUcaId");
         if (logger.isDebugEnabled())
            logger.debug("addUnderCoverAgents(...) found " + ucas);
         return addElements(pageElement, ucas);
      }
   }

   /**
    * Local class for an external file definition.
    */
   private class ExternalFile
   {
     /**
      * The owning object id, the path read from local disk, and the relative path recorded in a
      * package; the zip export uses only the local path.
      */
     public ID<?> objectId = null;
     public String localPath = null;
     public String relativePath = null;

     public ExternalFile(ID<?> objectId, String localPath, String relativePath)
     {
       this.objectId = objectId;
       this.localPath = localPath;
       this.relativePath = relativePath;
     }
   }


}
