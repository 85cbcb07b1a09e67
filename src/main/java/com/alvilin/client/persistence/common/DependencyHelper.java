/*
 * Reads the dependency links of versioned objects and uses them to pull referenced objects into an
 * export. Each lookup is a callable passed to VersionedAccess.readAccess with the caller's
 * versioning context, and it queries the thread's snapshot context from inside that callable.
 * exportDependencies builds on getDependsOn: it walks the direct dependencies of one id and
 * includes each target that is exportable and lies in the same snapshot.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.Collection;

import org.apache.log4j.Category;

/**
 * Encapsulates common dependency and version-related functionality.
 */
public class DependencyHelper
{
   private static final Category logger = Category.getInstance(DependencyHelper.class);

   /**
    * Returns what getDependents yields for targetId; targetId is final because the anonymous
    * callable captures it.
    */
   public static Collection<PODependency> getDependencies(VersioningContext context, final ID targetId) throws AlraNoException
   {
      return VersionedAccess.get().readAccess(context, new AlraNoCallable<Collection<PODependency>, AlraNoException>()
      {
         public Collection<PODependency> call() throws AlraNoException
         {
            return VersionedAccess.get().getThreadSnapshotContext().getDependents(targetId);
         }
      });
   }

   /**
    * Same shape as getDependencies, but asks the snapshot context for getAllDependents instead.
    */
   public static Collection<PODependency> getAllDependencies(VersioningContext context, final ID targetId)
         throws AlraNoException
   {
      return VersionedAccess.get().readAccess(context, new AlraNoCallable<Collection<PODependency>, AlraNoException>()
      {
         public Collection<PODependency> call() throws AlraNoException
         {
            return VersionedAccess.get().getThreadSnapshotContext().getAllDependents(targetId);
         }
      });
   }

   /**
    * Looks the other way from getDependencies: returns the links whose source is sourceId, as
    * reported by getDependsOn.
    */
   public static Collection<PODependency> getDependsOn(VersioningContext context, final ID sourceId) throws AlraNoException
   {
      return VersionedAccess.get().readAccess(context, new AlraNoCallable<Collection<PODependency>, AlraNoException>()
      {
         public Collection<PODependency> call() throws AlraNoException
         {
            return VersionedAccess.get().getThreadSnapshotContext().getDependsOn(sourceId);
         }
      });
   }

   /**
    * Asks the given export context to {@link ExportImportContext#includeForExport} each direct dependency of the
    * given id that is an export type and is not contained in a different snapshot.
    */
   public static void exportDependencies(ExportImportContext context, ID id) throws AlraNoException
   {
      // Only direct dependencies are read, so this loop never sees targets reached through a chain
      // of links.
      Collection<PODependency> deps = getDependsOn(context.getVersioningContext(), id);
      for (PODependency dep : deps)
      {
         try
         {
            // A dependency path of length zero goes on to the export checks; any longer path marks
            // a target in another snapshot and is skipped.
            if (dep.getTargetReference().getDependencyPath().length() > 0)
            {
               // The guard keeps the message string from being built when debug logging is off.
               if (logger.isDebugEnabled())
               {
                  logger.debug("exportDependencies: skipping " + dep + ": contained in a different snapshot.");
               }
               continue;
            }

            // using this try block to detect non export types.
            String expType = dep.getTargetReference().getType().getExportName();

            // A null export name means the type has no export form, so the target is only logged
            // and skipped.
            if (expType != null)
            {
               if (logger.isDebugEnabled())
               {
                  logger.debug("exportDependencies: includeForExport " + expType + " , " + dep.getTargetReference());
               }
               // Reached only for same-snapshot targets with a non-null export name. An
               // UnsupportedOperationException thrown here is also caught below and treated as a
               // non-export type.
               context.includeForExport(dep.getTargetReference());
            }
            else
            {
               if (logger.isDebugEnabled())
               {
                  logger.debug("exportDependencies: skipping " + dep + ": not an export type.");
               }
            }
         }
         catch (UnsupportedOperationException uoe)
         {
            // non export type, ignoring and continuing
            if (logger.isDebugEnabled())
            {
               // Other exception types are not caught, so they leave the loop and reach the
               // caller, leaving the remaining dependencies unprocessed.
               logger.debug("exportDependencies: skipping " + dep + ": not an export type.");
            }
         }
      }
   }
}
