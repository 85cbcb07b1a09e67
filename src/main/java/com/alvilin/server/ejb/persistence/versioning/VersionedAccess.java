/*
 * Gives code a single shared entry point for running work against versioned snapshot data. get
 * returns the one instance held in the registry under the versioned-access key. Callers pass their
 * work as an AlraNoCallable to readAccess, writeAccess, createNewBranch, createNewSnapshot or
 * mutateInSingleTransaction, and code running inside that work can ask for the current thread's
 * versioning or snapshot context. The nested Stub only runs read and write work under the none()
 * context and throws UnsupportedOperationException from every other operation except isRetry.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;

/**
 * Provides access to underlying snapshot data in running threads.
 */
public abstract class VersionedAccess {
    /**
     * Stub works only when there is no versioning. Any call that needs a snapshot, a branch or
     * thread context fails with UnsupportedOperationException.
     */
    public static class Stub extends VersionedAccess {
        public VersioningContext getThreadVersioningContext() {
            throw new UnsupportedOperationException();
        }

        public SnapshotContext getThreadSnapshotContext() {
            throw new UnsupportedOperationException();
        }

        public MutableSnapshotContext getThreadMutableSnapshotContext() {
            throw new UnsupportedOperationException();
        }

        public <A, X extends Exception> A readAccess(VersioningContext context,
                AlraNoCallable<A, X> action) throws X,
                AlraNoException {
            // The context is checked before the action runs, so any context other than none()
            // makes the call throw and the action never runs.
            if (!VersioningContext.none().equals(context))
                throw new UnsupportedOperationException("Read access to unversioned scope requires a none() context");
            // The action runs directly on the calling thread with no snapshot set up, so getThread
            // calls made inside it still throw.
            return action.call();
        }

        public <A, X extends Exception> A writeAccess(VersioningContext context,
                AlraNoCallable<A, X> action) throws X,
                AlraNoException {
            if (!VersioningContext.none().equals(context))
                throw new UnsupportedOperationException("Write access to unversioned scope requires a none() context");
            return action.call();
        }

        /**
         * This overload is unsupported even with a none() context; only the two-argument
         * writeAccess accepts it.
         */
        public <A, X extends Exception> A writeAccess(VersioningContext context,
                AlraNoCallable<A, X> action, CustomSnapshotCreatedEventProvider eventProvider)
                throws X, AlraNoException {
            throw new UnsupportedOperationException();
        }

        public <A, X extends Exception> ID<POType.Branch> createNewBranch(BranchCreationDetails details,
                AlraNoCallable<A, X> action) throws X,
                AlraNoException {
            throw new UnsupportedOperationException();
        }

        public <A, X extends Exception> ID<POType.Snapshot> createNewSnapshot(ID<POType.Branch> branchID,
                ID<POType.Snapshot> mergedFromSnapshotID,
                AlraNoCallable<A, X> action) throws X,
                AlraNoException {
            throw new UnsupportedOperationException();
        }
        
        public <A,X extends Exception> A mutateInSingleTransaction(
                AlraNoCallable<A,X> r, ID<POType.Branch>... mutatedBranches) throws X, AlraNoException {
            throw new UnsupportedOperationException();
        }

        public EventSequence getTipEventSequence(ID<POType.Branch> branchID) {
            throw new UnsupportedOperationException();
        }

        public SnapshotCreatedEvent getSnapshotCreatedEvent(ID<POType.Branch> branchID, long eventSequenceNo) throws AlraNoException {
            throw new UnsupportedOperationException();
        }

        /**
         * Always false, since Stub never runs an action more than once.
         */
        public boolean isRetry() {
            return false;
        }
    }

    /**
     * The registry lookup runs when this holder class is first initialized, that is, on the first
     * call to get. The JVM runs that class initialization once, so every caller shares one
     * instance.
     */
    private static class InstanceHolder {
        private static final VersionedAccess instance =
                Registry.getInstance().getObject(RegistryConstants.VERSIONED_ACCESS);
    }

    public static VersionedAccess get() {
        return InstanceHolder.instance;
    }

    public abstract VersioningContext getThreadVersioningContext();

    public abstract SnapshotContext getThreadSnapshotContext();

    public abstract MutableSnapshotContext getThreadMutableSnapshotContext();

    public abstract <A, X extends Exception> A readAccess(
            VersioningContext context, AlraNoCallable<A, X> r) throws X,
            AlraNoException;

    /**
     * For when code is about to make a series of mutations and would rather provide event related
     * info than have it calculated.
     */
    public interface CustomSnapshotCreatedEventProvider {
        /**
         * Returns the event to record for the snapshot in place of one computed from the
         * mutations.
         */
        public SnapshotCreatedEvent getCustomSnapshotCreatedEvent() throws AlraNoException;
    }
    
    public abstract <A, X extends Exception> A writeAccess(
            VersioningContext context, AlraNoCallable<A, X> r) throws X,
            AlraNoException;

    public abstract <A, X extends Exception> A writeAccess(
            VersioningContext context, AlraNoCallable<A, X> r, CustomSnapshotCreatedEventProvider eventProvider) throws X,
            AlraNoException;

    public abstract <A, X extends Exception> ID<POType.Branch> createNewBranch(
            BranchCreationDetails details, AlraNoCallable<A, X> r)
            throws X, AlraNoException;

    /**
     * Creates a new snapshot to which all mutations will be written.
     *
     * @return ID of the new snapshot
     */
    public abstract <A, X extends Exception> ID<POType.Snapshot> createNewSnapshot(
            ID<POType.Branch> branchID, ID<POType.Snapshot> snapshotID,
            AlraNoCallable<A, X> r) throws X, AlraNoException;

    /**
     * Execute a block externally in the same transaction. 
     * 
     * @param r the block to run.
     * @param mutatedBranches branch IDs of branches that will push snapshots.
     */
    public abstract <A, X extends Exception> A mutateInSingleTransaction(
            AlraNoCallable<A, X> r, ID<POType.Branch>... mutatedBranches)
            throws X, AlraNoException;

    public abstract EventSequence getTipEventSequence(ID<POType.Branch> branchId) throws AlraNoException;

    public abstract SnapshotCreatedEvent getSnapshotCreatedEvent(ID<POType.Branch> branchID, long eventSequenceNo) throws AlraNoException;

    
    /**
     * Its meaning is left to the registered implementation. The Stub returns false.
     */
    public abstract boolean isRetry();    
}
