package com.alvilin.server.ejb.persistence.versioning;

import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

/**
 * Controls read and write access to the snapshots of one branch through callbacks.
 */
public interface BranchContext {

   /**
    * Write access split into separate phases: acquiring the VM and DB locks,
    * executing the write callback, and releasing the locks again.
    */
   public static interface MultiPhaseWriteAccess {
      /**
       * Intended order is acquireVMLock, acquireDBLock, execute, releaseDBLock, releaseVMLock.
       */
      public void acquireVMLock() throws AlraNoException;
      public void acquireDBLock() throws AlraNoException;
      public <A, X extends Exception>  A execute(
         VersioningContext versioningContext,
         ID<POType.Snapshot> targetSnapshot,
         WriteAccessCallback<A, X> callback
         )
         throws X, AlraNoException;

      public void releaseDBLock() throws AlraNoException;
      /**
       * The flag tells the release whether the database commit was reached.
       */
      public void releaseVMLock(boolean dbCommitAcquired) throws AlraNoException;
   }

   public abstract static interface ReadAccessCallback<A,X extends Exception> {
      /**
       * Perform operations according to the current read access to the snapshot.
       * @param versioningContext versioning context of the request
       * @param snapshot shapshot we are reading
       * @return the result of the read operation.
       */
      public A withReadAccess(VersioningContext versioningContext, SnapshotContext snapshot) throws X, AlraNoException;
   }

   /**
    * Both methods run inside write access; atStartOfTransaction is meant to run before
    * withWriteAccess.
    */
   public abstract static interface WriteAccessCallback<A,X extends Exception> {
      /**
       * Perform any operations that should be done before a write operation.
       */
      public void atStartOfTransaction() throws X, AlraNoException;

      /**
       * Perform operations according to the current write access to the snapshot.
       * @param versioningContext versioning context of the request
       * @param snapshot snapshot we want to write to.
       * @return the result of the write operation.
       */
      public A withWriteAccess(VersioningContext versioningContext, MutableSnapshotContext snapshot) throws X, AlraNoException;
   }

   /**
    * Run the callback with read access to the current {@link SnapshotContext}.
    */
   public <A, X extends Exception> A readAccess(
         VersioningContext versioningContext,
         ReadAccessCallback<A, X> callback
         ) throws X, AlraNoException;

   /**
    * Run the callback with write access to the current {@link MutableSnapshotContext}.
    */
   public <A, X extends Exception>  A writeAccess(
         VersioningContext versioningContext,
         ID<POType.Snapshot> targetSnapshot,
         WriteAccessCallback<A, X> callback
         )
         throws X, AlraNoException;

   /**
    * Lets a caller run the lock, execute and release phases itself instead of using writeAccess.
    */
   public MultiPhaseWriteAccess newMultiPhaseWriteAccess();

   public EventSequence getTipEventSequence() throws AlraNoException;

   /**
    * Create a SnapshotCreatedEvent with the same data members as the one
    * that created the Snapshot with snapshot seq num of <code>seqNum</code>.
    */
   public SnapshotCreatedEvent getSnapshotCreatedEvent(long seqNum) throws AlraNoException;
}
