package com.alvilin.server.tracking.versioning;

import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;

/**
 * Merges the version information of the tracking definitions stored under one synchronization id.
 * The definition loader stores every tracking group, point and field outside of any versioning
 * context (each load replaces or adds the current rows), so the stored definition already is the
 * merged one; the merge step only has to confirm that a synchronization id was given, because the
 * representation manager later marks the load trace of that id as done.
 */
public class VersionManager
{
   private static final Logger log = Logger.getLogger(VersionManager.class);

   private final String synchronizationId;

   /**
    * A null id is accepted here and rejected only by merge.
    */
   public VersionManager(String synchronizationId)
   {
      this.synchronizationId = synchronizationId;
   }

   public String getSynchronizationId()
   {
      return synchronizationId;
   }

   /**
    * Only a null id fails, and an empty string passes. Nothing is written, since the stored
    * definition already is the merged one.
    */
   public void merge() throws AlraNoException
   {
      if (synchronizationId == null)
      {
         throw new AlraNoException("A tracking definition load needs a synchronization id");
      }
      if (log.isDebugEnabled())
      {
         log.debug("merged versions of synchronization " + synchronizationId);
      }
   }
}
