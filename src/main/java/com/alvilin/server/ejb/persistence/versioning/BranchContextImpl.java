/*
 * Keeps an in-memory, reference-counted cache of snapshot contexts for one branch and coordinates
 * reads and writes of that branch's tip. A read resolves a branch-tip request to a fixed snapshot,
 * acquires that snapshot's context, runs the callback and then releases the context. A write first
 * takes the in-VM tipLock. Inside a new database transaction it then takes a database lock row for
 * the tip, builds a new snapshot over the current tip context, lets the callback fill it, persists
 * it and sends its event. Only after that transaction returns is the new context installed in
 * memory as the tip, either as a delta over the last concrete context or as a fresh concrete copy.
 * Shared fields are guarded by dataLock, while database loads run outside it and re-check the
 * cache afterwards.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.java.util.concurrent.locks.ReentrantReadWriteLock;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.DeltaMap;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.RepositoryConfig;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.schema.snapshotchangedata.AddedItem;
import com.alvilin.schema.snapshotchangedata.ChangedItem;
import com.alvilin.schema.snapshotchangedata.DeletedItem;
import com.alvilin.schema.snapshotchangedata.SnapshotChangeDataDocument;
import com.alvilin.server.core.DBLockHelper;
import com.alvilin.server.ejb.persistence.dao.DependencyPathDAO;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * One instance serves one branch id; the snapshot maps, tip fields and delta counters below are
 * changed only while dataLock's write lock is held.
 */
public class BranchContextImpl implements BranchContext
{
    private static final Logger log = Logger.getLogger(BranchContextImpl.class);

    /**
     * Used by every snapshot-loading query below; the one-argument constructor takes it from the
     * Registry.
     */
    protected final SimpleJdbcTemplate jdbc;

    private static final boolean validateInternalState = false;

    private static final String DELTA_TYPE = "Delta"; //$NON-NLS-1$
    private static final String CONCRETE_TYPE = "Concrete"; //$NON-NLS-1$

    private static final EventAdapter eventAdapter = Registry.getInstance().getObject(RegistryConstants.EVENT_ADAPTER);
    private static final RepositoryConfig repositoryConfig = TWConfiguration.getInstance().getServer().getRepository();
    /**
     * Number of cached contexts for this branch above which addSnapshot evicts one unused entry;
     * read once at class load from the repository configuration.
     */
    private static final int SNAPSHOT_CACHE_SIZE = repositoryConfig.getSnapshotCacheSizePerBranch();
    /**
     * Longest run of delta contexts allowed after a concrete one before
     * postTransactionInMemoryCommit makes a concrete copy instead.
     */
    private static final int MAX_DELTA_LENGTH = repositoryConfig.getConcreteSnapshotGap();


    /**
     * Added to the branch's tip sequence number for each new snapshot, e.g. a tip at 1024 gives
     * the next snapshot 1280.
     */
    static final int SNAPSHOT_SEQ_NUM_GAP = 256;

    /**
     * Checked against the branch id of every VersioningContext passed to readAccess or
     * writeAccess.
     */
    private ID<POType.Branch> branchId;

    /**
     * Lock the tip - acquired when modifying an item.
     */
    private final Lock tipLock = new ReentrantLock();
    /**
     * ReentrantLock lets the thread that holds it lock again, so this flag is what turns a nested
     * writeAccess on that thread into an IllegalStateException instead of a re-entry.
     */
    private boolean tipLockOwned; // must be accessed under tipLock
    
    /**
     * For access to data fields - do not hold lock while doing loads
     */
    private final ReadWriteLock dataLock = new ReentrantReadWriteLock();
    
    /**
     * Null until this instance installs its first tip in memory; callers then fall back to the tip
     * snapshot id stored on the Branch row.
     */
    private ID<POType.Snapshot> tipSnapshotId;
    /**
     * Filled lazily by getTipEventSequence and replaced at each in-memory commit.
     */
    private EventSequence tipEventSequence;
    /**
     * Every cached context by snapshot id; its keys match those of snapshotUseCounts, and each
     * added entry is also indexed in orderedSnapshotIds.
     */
    private Map<ID<POType.Snapshot>, AbstractSnapshotContext> snapshots = CollectionsFactory.newHashMap();
    /**
     * The same snapshot ids keyed by their event sequence's current value, so iteration runs from
     * oldest to newest and eviction tries the oldest context first.
     */
    private TreeMap<Long,ID<POType.Snapshot>> orderedSnapshotIds = CollectionsFactory.newTreeMap();
    /**
     * Outstanding acquisitions per cached snapshot; a cached delta counts as one acquisition of
     * its previous concrete context, and only entries at 0 can be evicted.
     */
    private Map<ID<POType.Snapshot>,Integer> snapshotUseCounts = CollectionsFactory.newHashMap();
    /**
     * Number of delta contexts installed since the last concrete one; reset to 0 whenever a
     * concrete copy is made.
     */
    private int deltaLength = 0;
    /**
     * Running total of added, replaced and removed summaries across those deltas, compared with
     * the size of the latest commit to decide when to go concrete.
     */
    private int deltaItemCount = 0;
    /**
     * SnapshotCreatedEvent of each committed tip, keyed by that tip's current event sequence, held
     * in a FIFO cache created with size 32 and read by getSnapshotCreatedEvent.
     */
    private Map<Long,SnapshotCreatedEvent> sentEvents = FIFOCache.createFIFOCache(32, false);

    /** A thread local flag for use by the writeAccess implementation.
     * True while the current write access transaction attempt is a retry of an earlier attempt.
     */
    private static ThreadLocal<Boolean> threadLocalRetryFlag = new ThreadLocal<Boolean>()
    {
        @Override
        protected Boolean initialValue()
        {
            // A thread that is not inside writeAccessInTransaction reads false.
            return Boolean.FALSE;
        }
    };
    
    public BranchContextImpl(ID<POType.Branch> branchId)
    {
        // Takes the shared JDBC template from the server registry.
        this(branchId, Registry.getInstance().getObject(com.alvilin.server.RegistryConstants.JDBC_TEMPLATE));
    }

    public BranchContextImpl(ID<POType.Branch> branchId, SimpleJdbcTemplate jdbc)
    {
        this.branchId = branchId;
        this.jdbc = jdbc;
    }

    /**
     * {@inheritDoc}
     */
    public <A, X extends Exception> A readAccess(VersioningContext context, ReadAccessCallback<A, X> callback)
        throws X, AlraNoException
    {
        // A context for another branch is rejected before any snapshot is acquired.
        if (!branchId.equals(context.getBranchId()))
            throw new IllegalArgumentException("passed context has the wrong branch id");

        // A branch-tip request is pinned to one snapshot id here, so the callback sees a fixed
        // snapshot even if another thread commits a new tip meanwhile; the in-memory tip is used
        // when known, otherwise the tip on the Branch row.
        if (context.getType().equals(VersioningContext.Type.BranchTip))
        {
            ID<POType.Snapshot> snapshotId = getTipSnapshotId();
            if (snapshotId == null)
                snapshotId = getBranch().getTipSnapshotId();
            context = VersioningContext.forSnapshot(snapshotId, true);
        }

        Object result;
        if (log.isDebugEnabled())
            log.debug(context.getSnapshotId() + " acquired for read");
        // Raises the context's use count, loading it outside dataLock if it is not cached, which
        // keeps addSnapshot from evicting it while the callback runs; the finally below lowers the
        // count again.
        SnapshotContext tipSnapshotContext = acquireSnapshotContext(context.getSnapshotId(), false);
        try
        {
            if (log.isDebugEnabled())
                log.debug("calling read callback with" + context);
            // The instrumentation period covers only the callback, and its end runs even if the
            // callback throws.
            int period = ProcessServerInstrumentations.repositoryReadAccess.begin(context.getSnapshotId());
            try
            {
                result = callback.withReadAccess(context, tipSnapshotContext);
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadAccess.end(period);
            }
        }
        finally
        {
            if (log.isDebugEnabled())
                log.debug(context.getSnapshotId() + " released after read");
            // Released under the same snapshot id that was acquired, whether the callback returned
            // or threw.
            releaseSnapshotContext(context.getSnapshotId());
        }

        // Unchecked cast of whatever the callback returned.
        return (A)result;
    }


    /**
     * {@inheritDoc}
     */
    public <A, X extends Exception> A writeAccess(VersioningContext context, ID<POType.Snapshot> newSnapshotId, WriteAccessCallback<A, X> callback)
        throws X, AlraNoException
    {
        // Validation runs before any lock is taken, so a wrong branch or an existing new snapshot
        // id fails without waiting on tipLock.
        writeAccessValidate(context, newSnapshotId);
        Object result;
        // This period times only the wait for tipLock; the holdBranchVMLock period below covers
        // the time the lock is held.
        int period = ProcessServerInstrumentations.acquireBranchVMLockPeriod.begin(branchId);
        try
        {
            tipLock.lock();
        }
        finally
        {
            ProcessServerInstrumentations.acquireBranchVMLockPeriod.end(period);
        }
        try
        {
            // Only the thread holding tipLock reaches this check, so true means that same thread
            // is already inside a write access.
            if (tipLockOwned)
                throw new IllegalStateException("Nested call to writeAccess not allowed");
            tipLockOwned = true;
            period = ProcessServerInstrumentations.holdBranchVMLock.begin(branchId);
            try
            {
                // The transaction, the in-memory commit or rollback, and the snapshot releases all
                // run while tipLock is held, so this VM runs at most one write per branch at a
                // time.
                result = writeAccessUnderVMLock(newSnapshotId, callback);
            }
            finally
            {
                ProcessServerInstrumentations.holdBranchVMLock.end(period);
            }
        }
        finally
        {
            // Cleared before unlocking so the next holder starts with false.
            tipLockOwned = false;
            tipLock.unlock();
        }
        return (A)result;
    }

    
    /**
     * Returns a handle whose steps the caller drives one by one, in the order described on the
     * class below.
     */
    public MultiPhaseWriteAccess newMultiPhaseWriteAccess()
    {
        return new MultiPhaseWriteAccessImpl();
    }
    
    /**
     * Splits writeAccess into steps for a caller that manages the transaction itself:
     * acquireVMLock, acquireDBLock, execute, releaseDBLock, then releaseVMLock with the commit
     * outcome. The WriteAccessState created in acquireVMLock is used by every later step, so
     * calling any of them first throws NullPointerException.
     */
    private class MultiPhaseWriteAccessImpl implements MultiPhaseWriteAccess
    {
        /**
         * -1 means no instrumentation period is open; the release methods use it to end each
         * period at most once.
         */
        int vmLockPeriod = -1;
        int dbLockPeriod = -1;
        WriteAccessState state;

        public void acquireVMLock()
        {
            int period = ProcessServerInstrumentations.acquireBranchVMLockPeriod.begin(branchId);
            try
            {
                tipLock.lock();
            }
            finally
            {
                ProcessServerInstrumentations.acquireBranchVMLockPeriod.end(period);
            }
            // On a nested call the lock taken just above is given back before throwing, so the
            // outer hold count is unchanged.
            if (tipLockOwned)
            {
                tipLock.unlock();
                throw new IllegalStateException("Nested call to writeAccess not allowed");
            }
            state = new WriteAccessState();
            vmLockPeriod = ProcessServerInstrumentations.holdBranchVMLock.begin(branchId);
        }

        public void acquireDBLock()
        {
            // Clears the new snapshot id and mutable context before the database tip lock is
            // taken.
            state.reset();
            dbLockTip();
            dbLockPeriod = ProcessServerInstrumentations.holdBranchDBLock.begin();
        }

        public <A, X extends Exception> A execute(VersioningContext context, ID<POType.Snapshot> newSnapshotId, WriteAccessCallback<A, X> callback)
            throws X, AlraNoException
        {
            // The start hook runs once per call; unlike writeAccessInTransaction, this path does
            // not set the thread-local retry flag.
            callback.atStartOfTransaction();
            return writeAccessWithDBLock(newSnapshotId, state, callback);
        }

        public void releaseDBLock()
        {
            // Only ends the hold-period timing; a repeated call does nothing because the field is
            // set back to -1.
            if (dbLockPeriod != -1)
            {
                ProcessServerInstrumentations.holdBranchDBLock.end(dbLockPeriod);
                dbLockPeriod = -1;
            }
        }

        public void releaseVMLock(boolean commit) throws AlraNoException
        {
            try
            {
                // The commit flag chooses between installing the new tip context in memory and
                // dropping the half-written snapshot from the caches.
                if (commit)
                    postTransactionInMemoryCommit(state);
                else
                    postTransactionInMemoryRollback(state);
            }
            finally
            {
                // Release any snapshot contexts acquired in this write access
                for (ID<POType.Snapshot> id : state.getAcquiredSnapshotIds())
                {
                    if (log.isDebugEnabled())
                        log.debug(id + " released after write in multi-vm");
                    releaseSnapshotContext(id);
                }
                // The VM lock and its timing are released in this finally even if the in-memory
                // commit throws.
                tipLockOwned = false;
                tipLock.unlock();
                if (vmLockPeriod != -1)
                {
                    ProcessServerInstrumentations.holdBranchVMLock.end(vmLockPeriod);
                    vmLockPeriod = -1;
                }
            }
        }
    }
    
    
    public EventSequence getTipEventSequence() throws AlraNoException
    {
        // Fast path: returns the cached sequence under the read lock.
        dataLock.readLock().lock();
        try
        {
            if (tipEventSequence != null)
                return tipEventSequence;
        }
        finally
        {
            dataLock.readLock().unlock();
        }

        // Cache miss: the tip snapshot and its sequence are looked up without holding dataLock.
        ID<POType.Snapshot> snapshotId = getTipSnapshotId();
        if (snapshotId == null)
            snapshotId = getBranch().getTipSnapshotId();
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        EventSequence sequence = BranchManager.getEventSequence(snapshot);

        dataLock.writeLock().lock();
        try
        {
            // The first value stored wins, so every caller gets back the same sequence.
            if (tipEventSequence == null) 
                tipEventSequence = sequence;
            else
                sequence = tipEventSequence; // someone else updated while we were getting the sequence
        }
        finally
        {
            dataLock.writeLock().unlock();
        }

        return sequence;
    }

    public SnapshotCreatedEvent getSnapshotCreatedEvent(long sequence) throws AlraNoException
    {
        ThunderdomeMarker.todo("THU-2154");

        dataLock.readLock().lock();
        try
        {
            // Map.get yields null when no event for that sequence is held in the FIFO cache.
            return sentEvents.get(sequence);
        }
        finally
        {
            dataLock.readLock().unlock();
        }
    }

    
    private <A, X extends Exception> A writeAccessUnderVMLock(ID<POType.Snapshot> newSnapshotId, final WriteAccessCallback<A, X> callback) throws X, AlraNoException
    {
        // One state object spans every transaction attempt; reset clears its new snapshot and
        // mutable context per attempt, but acquiredSnapshotIds keeps growing, so the finally
        // releases each acquisition made by any attempt.
        final WriteAccessState state = new WriteAccessState();
        if (log.isDebugEnabled())
            log.debug("begin writeAccessUnderVMLock newSnapshot=" + newSnapshotId);
        
        boolean commit = false;
        try
        {
            final boolean[] retry = new boolean[1]; // holder of the retry loop's retry flag
            // Runs in a new transaction; the holder makes the first invocation of the callable see
            // false and each later invocation see true, and writeAccessInTransaction exposes that
            // value through the thread-local flag.
            A rc = ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new AlraNoCallable<A,X>()
            {
                public A call() throws X, AlraNoException
                {
                    boolean thisRetry = retry[0];
                    retry[0] = true;
                    return writeAccessInTransaction(newSnapshotId, state, callback, thisRetry);
                }                
            });
            // In-memory state changes only after the transaction call has returned; if it throws,
            // commit stays false and the finally drops the new snapshot from the caches instead.
            postTransactionInMemoryCommit(state);
            commit = true;
            return rc;
        }
        finally
        {
            if (!commit)    // exception or commit failed
                postTransactionInMemoryRollback(state);
            // Release any snapshot contexts acquired in this method
            for (ID<POType.Snapshot> id : state.getAcquiredSnapshotIds())
            {
                if (log.isDebugEnabled())
                    log.debug(id + " released after write from state");
                releaseSnapshotContext(id);
            }
            if (log.isDebugEnabled())
                log.debug("end writeAccessUnderVMLock");

        }
    }

    private void postTransactionInMemoryCommit(WriteAccessState state) throws AlraNoException
    {
        // Null when the callback asked for rollback, in which case nothing in memory changes.
        MutableSnapshotContextImpl committedContext = state.getMutableSnapshotContext();

        if (committedContext != null)
        {
            if (log.isDebugEnabled())
                log.debug("creating new tip context from changes");
             // Now update our in-memory representation
            AbstractSnapshotContext newTip;
            dataLock.writeLock().lock();
            try
            {
                // Check if it's time to create a concrete snapshot context
                int totalSize = 0;
                // Adds this commit's changed entries to the running count and sums the sizes of
                // its maps. Example: with deltaLength 2 below the maximum, a running count of 40
                // after this commit's 5 changes, and 1000 items in total, a delta is made. Once
                // the count reaches 1000 or deltaLength reaches the maximum, a concrete copy is
                // made and both counters restart at 0.
                for (DeltaMap<ID,POVersionSummary> map : committedContext.getPOVersionSummariesDeltaMap().values() )
                {
                    deltaItemCount += map.getAdditionalValues().size() + map.getReplacedValues().size() + map.getRemovedKeys().size();
                    totalSize += map.size();
                }
                if (log.isDebugEnabled())
                    log.debug("deltaLength = " + deltaLength + " max=" + MAX_DELTA_LENGTH + " cumulative items = " + deltaItemCount + "/" + totalSize);
                if (deltaLength < MAX_DELTA_LENGTH && deltaItemCount < totalSize)
                {
                    DeltaSnapshotContext delta = DeltaSnapshotContext.makeFrom(committedContext);
                    // The new delta refers to the last concrete context, which must still be held:
                    // directly when the current tip is concrete, or through the reference that the
                    // current delta tip holds.
                    Integer count = snapshotUseCounts.get(delta.getPreviousConcreteContext().getSnapshotId());
                    if (count == null || count == 0)
                        throw new IllegalStateException("Referenced concrete context of referenced delta context should be acquired " +
                                                        "ref=" + delta.getPreviousConcreteContext().getSnapshotId() +
                                                        " this=" + committedContext.getSnapshot().getId());
                    if (log.isDebugEnabled())
                        log.debug(delta.getPreviousConcreteContext().getSnapshotId() + " acquired because it is concreted referenced by new tip " + committedContext.getSnapshot().getId());
                    // This extra acquisition is the delta's reference, which addSnapshot gives
                    // back when it evicts the delta; the context is already cached so nothing is
                    // loaded, and the nested write lock depends on the lock being reentrant.
                    acquireSnapshotContext(delta.getPreviousConcreteContext().getSnapshotId(), false);

                    newTip = delta;
                    ProcessServerInstrumentations.snapshotCount.delta(+1, DELTA_TYPE);
                    deltaLength++;
                }
                else
                {
                    // Copies the committed contents into a standalone context, which ends the
                    // delta chain.
                    newTip = ConcreteSnapshotContext.concreteCopyOf(committedContext);
                    ProcessServerInstrumentations.snapshotCount.delta(+1, CONCRETE_TYPE);
                    deltaLength = 0;
                    deltaItemCount = 0;
                }
                tipSnapshotId = newTip.getSnapshotId();
                tipEventSequence = newTip.getEventSequence();
                // The new tip starts with no acquisitions, though the addSnapshot call that adds
                // it never picks it as the eviction victim.
                snapshotUseCounts.put(tipSnapshotId, 0);
                addSnapshot(tipSnapshotId, newTip);
                // Stores the event under the new tip's sequence so getSnapshotCreatedEvent can
                // return it later.
                sentEvents.put(tipEventSequence.getCurrent(), committedContext.getSnapshotCreatedEvent());
            }
            finally
            {
                dataLock.writeLock().unlock();
            }
            if (log.isDebugEnabled())
                log.debug("created new tip context delta=" + (newTip instanceof DeltaSnapshotContext));
        }
    }

    private void postTransactionInMemoryRollback(WriteAccessState state) throws AlraNoException
    {
        // Cleanup partially written data (if any)
        ID<POType.Snapshot> snapshotId = state.getNewSnapshotId();
        // Null when the attempt failed before writeAccessWithDBLock recorded a new snapshot id; in
        // that case there is nothing to drop.
        if (snapshotId != null)
        {
            SnapshotContextFIFOCachedServerResultWithLookaside.removeSnapshot(snapshotId);
            SnapshotFactory.getInstance().removeFromCache(snapshotId);
        }
    }

    private <A,X extends Exception> A writeAccessInTransaction(ID<POType.Snapshot> newSnapshotId, WriteAccessState state, WriteAccessCallback<A,X> callback, boolean isRetry)
        throws X, AlraNoException
    {
        // The previous flag value is saved and restored in the finally, so the thread's value
        // outside this attempt is unchanged.
        boolean old = threadLocalRetryFlag.get();
        try
        {
            threadLocalRetryFlag.set(isRetry);
            if (log.isDebugEnabled())
            {
                log.debug("begin writeAccessInTransaction snapshotId=" + newSnapshotId);
                log.debug("calling atStartOfTransaction callback");
            }
            // Clears the new snapshot id and mutable context left by any earlier attempt before
            // this one starts.
            state.reset();
            callback.atStartOfTransaction();
            // The database tip lock is taken after the start hook and inside this transaction.
            dbLockTip();
    
            // Times only the work done while the database lock is held.
            int period = ProcessServerInstrumentations.holdBranchDBLock.begin();
            try
            {
                return writeAccessWithDBLock(newSnapshotId, state, callback);
            }
            finally
            {
                ProcessServerInstrumentations.holdBranchDBLock.end(period);
            }
        }
        finally
        {
            threadLocalRetryFlag.set(old);
        }
    }
    

    /** Returns true if the current write access transaction attempt is a retry
     * of a prior attempt on this thread.
     */
    public static boolean isWriteAccessRetry()
    {
        return threadLocalRetryFlag.get();
    }


    
    private void writeAccessValidate(VersioningContext context, ID<POType.Snapshot> newSnapshotId) throws AlraNoException
    {
        // Same branch check as in readAccess.
        if (!branchId.equals(context.getBranchId()))
            throw new IllegalArgumentException("passed context has the wrong branch id");

        // A caller-chosen snapshot id must not already exist; with null the check is skipped and
        // the new Snapshot keeps the id it is given on creation.
        if (newSnapshotId != null && null != SnapshotFactory.getInstance().findQuietlyByPrimaryKey(newSnapshotId))
            throw new IllegalArgumentException("Snapshot "+newSnapshotId+" already exists");
    }
    
    
    private <A,X extends Exception> A writeAccessWithDBLock(ID<POType.Snapshot> newSnapshotId, WriteAccessState state, WriteAccessCallback<A,X> callback)
        throws X, AlraNoException
    {

        // Test if any other user has updated the branch via another server VM
        Branch branch = BranchFactory.getInstance().findByPrimaryKey(branchId, false);
        // The database tip is compared with the in-memory tip; a null in-memory tip, as before
        // this instance's first commit, skips the check.
        ID<POType.Snapshot> currentDBTipSnapshotId = branch.getTipSnapshotId();
        ID<POType.Snapshot> currentVMTipSnapshotId = getTipSnapshotId();
        if (currentVMTipSnapshotId != null && !currentVMTipSnapshotId.equals(currentDBTipSnapshotId))
        {
            ThunderdomeMarker.todo("THU-2154");
            throw new UnsupportedOperationException("In memory representation does not match DB. Either running clustered repository server, or post-transaction in-memory state commit failed inMemory="+currentVMTipSnapshotId+" db="+currentDBTipSnapshotId);
        }

        // The new snapshot row is saved before the callback runs, with a sequence number one gap
        // above the branch tip.
        Snapshot newSnapshot = createNewTipSnapshot();
        if (newSnapshotId != null)
            newSnapshot.setId(newSnapshotId);
        SnapshotFactory.getInstance().save(newSnapshot);

        // acquire the current tip context. Later we will decide if the context can be shared to the new tip.
        if (currentDBTipSnapshotId == null)
            currentDBTipSnapshotId = TWUUID.newID(POType.Snapshot);

        // For a branch with no tip yet, a fresh id serves as the cache key; loadTipSnapshot reads
        // the rows whose end_seq_num is null and does not look that id up as a snapshot row.
        if (log.isDebugEnabled())
            log.debug(currentDBTipSnapshotId + " acquired because it is current tip and we're writing");
        AbstractSnapshotContext currentDBTipSnapshotContext = acquireSnapshotContext(currentDBTipSnapshotId, true); // current tip snapshot is acquired here
        // Recorded so that the caller's finally releases this acquisition after the in-memory
        // commit or rollback.
        state.addAcquiredSnapshotId(currentDBTipSnapshotId);

        // The callback receives a context naming the new snapshot, not the current tip.
        VersioningContext context = VersioningContext.forSnapshot(newSnapshot.getId(), true);

        // After this point if there is an exception the new snapshot must be removed from the caches.
        state.setNewSnapshotId(newSnapshot.getId());
        // The mutable context uses the current tip context as its base, together with the new
        // snapshot's id and sequence number.
        MutableSnapshotContextImpl mutableContext = new MutableSnapshotContextImpl(branchId, newSnapshot.getId(), newSnapshot.getSeqNum(), currentDBTipSnapshotContext, newSnapshot);

        if (log.isDebugEnabled())
            log.debug("calling write callback with"+context);
        A rc = callback.withWriteAccess(context, mutableContext);
        if (mutableContext.isRollback())
        {
            // cleanup is done in the finally - but we need to be sure no events are sent
        }
        else
        {
            // Persists the snapshot's data and moves the Branch row's tip to it before the event
            // is sent.
            writeSnapshot(mutableContext);
            
            SnapshotCreatedEvent event = mutableContext.getSnapshotCreatedEvent();
            // Every write that is not rolled back must supply an event.
            if (event == null)
                throw new IllegalStateException("A non-rolled back writeAccess must set a SnapshotCreatedEvent");

            // A retried transaction attempt will repeat the send.
            if (log.isDebugEnabled())
                log.debug("sending event "+event);
            eventAdapter.sendEvent(event);

            // leave state pointing to the partially-filled mutable context
            // so that it can later be used for in-memory state update and this snapshot can be removed
            // from the cache
            
            state.setMutableSnapshotContext(mutableContext);

        }
        // Returns the callback's result whether or not it asked for rollback.
        return rc;
    }

    /**
     * Carries the outcome of one write access from the transaction to the in-memory commit or
     * rollback; in writeAccessUnderVMLock a single instance lasts across every retry attempt.
     */
    private class WriteAccessState
    {
        private MutableSnapshotContextImpl mutableSnapshotContext;
        private ID<POType.Snapshot> newSnapshotId;
        private List<ID<POType.Snapshot>> acquiredSnapshotIds = CollectionsFactory.newArrayList();

        public List<ID<POType.Snapshot>> getAcquiredSnapshotIds() { return acquiredSnapshotIds; }
        public void addAcquiredSnapshotId(ID<POType.Snapshot> acquiredSnapshotId) { acquiredSnapshotIds.add(acquiredSnapshotId); }
        public MutableSnapshotContextImpl getMutableSnapshotContext() { return mutableSnapshotContext; }
        public void setMutableSnapshotContext(MutableSnapshotContextImpl mutableSnapshotContext) { this.mutableSnapshotContext = mutableSnapshotContext; }
        public ID<POType.Snapshot> getNewSnapshotId() { return newSnapshotId; }
        public void setNewSnapshotId(ID<POType.Snapshot> newSnapshotId) { this.newSnapshotId = newSnapshotId; }
        /**
         * Leaves acquiredSnapshotIds untouched, so acquisitions made by earlier attempts are still
         * released at the end.
         */
        public void reset() { newSnapshotId = null; mutableSnapshotContext = null; }
    }

    
    /**
     * Snapshot context will be loaded if needed.
     * @param snapshotId
     * @return a held snapshot context instance.
     * @throws AlraNoException
     */
    private AbstractSnapshotContext acquireSnapshotContext(ID<POType.Snapshot> snapshotId, boolean isTipUnderLock) throws AlraNoException
    {
        // The write lock is used even for a lookup, because a hit increments the use count.
        dataLock.writeLock().lock();
        try
        {
            AbstractSnapshotContext rc = snapshots.get(snapshotId);
            if (rc != null)
            {
                incrementUsageCount(snapshotId);
                return rc;
            }
        }
        finally
        {
            dataLock.writeLock().unlock();
            if (log.isDebugEnabled())
                log.debug("acquire context " + snapshotId);
        }

        AbstractSnapshotContext context;

        // Load outside the data lock
        if (isTipUnderLock)
        {
            // Tip loads read the current rows; other loads read the rows visible at that
            // snapshot's sequence number.
            context = loadTipSnapshot(snapshotId);
        }
        else
        {
            context = loadSnapshot(snapshotId);
        }

        dataLock.writeLock().lock();
        try
        {
            AbstractSnapshotContext rc = snapshots.get(snapshotId);
            if (rc != null)
            {
                // someone else filled the cache while we were loading - use theirs
                incrementUsageCount(snapshotId);
                return rc;
            }

            // A newly cached context starts with count 1 for this caller; both loaders return
            // ConcreteSnapshotContext, so the concrete counter is raised, and addSnapshot may
            // evict some other unused entry.
            addSnapshot(snapshotId, context);
            snapshotUseCounts.put(snapshotId, 1);
            ProcessServerInstrumentations.snapshotCount.delta(+1, CONCRETE_TYPE);
            return context;
        }
        finally
        {
            dataLock.writeLock().unlock();
            if (log.isDebugEnabled())
                log.debug("acquire context " + snapshotId);
        }
    }


    private void incrementUsageCount(ID<POType.Snapshot> snapshotId)
    {
        Integer count = snapshotUseCounts.get(snapshotId);
        // Every cached snapshot has a count, so a missing count means the maps are out of step.
        if (count == null)
            throw new IllegalStateException("Expected a usage count for snapshot "+snapshotId);
        if (log.isDebugEnabled())
            log.debug("  "+snapshotId+" increment usage count to " + (count+1));
        snapshotUseCounts.put(snapshotId, count+1);
    }


    
    /* callers must hold lock */
    private void addSnapshot(ID<POType.Snapshot> snapshotId, AbstractSnapshotContext context)
    {
        // Insert first, then check the limit. With a limit of 10, the 11th entry triggers one
        // eviction: the oldest entry by event sequence whose count is 0, never the entry just
        // added. At most one entry is removed per call, so the cache can stay above the limit.
        snapshots.put(snapshotId, context);
        orderedSnapshotIds.put(context.getEventSequence().getCurrent(), snapshotId);
        if (snapshots.size() <= SNAPSHOT_CACHE_SIZE) return;
        boolean found = false;
        for (Iterator<ID<POType.Snapshot>> it = orderedSnapshotIds.values().iterator(); it.hasNext();)
        {
            ID<POType.Snapshot> candidate = it.next();
            // The count is unboxed here, so every id in orderedSnapshotIds must also have a count.
            if (!snapshotId.equals(candidate) && 0 == snapshotUseCounts.get(candidate))
            {
                if (log.isDebugEnabled())
                    log.debug(branchId + " snapshot cache size limit reached; victim=" + candidate);
                it.remove();
                AbstractSnapshotContext removed = snapshots.remove(candidate);
                snapshotUseCounts.remove(candidate);
                // Evicting a delta gives back its reference to its concrete context, which may
                // then become evictable itself.
                if (removed instanceof DeltaSnapshotContext)
                {
                    ID<POType.Snapshot> concrete = ((DeltaSnapshotContext)removed).getPreviousConcreteContext().getSnapshotId();
                    snapshotUseCounts.put(concrete, snapshotUseCounts.get(concrete)-1);
                    ProcessServerInstrumentations.snapshotCount.delta(-1, DELTA_TYPE);
                }
                else
                {
                    ProcessServerInstrumentations.snapshotCount.delta(-1, CONCRETE_TYPE);
                }
                found = true;
                break;
            }
        }
        
        if (!found)
        {
            // Every other context is in use, so the cache stays over the limit until a later
            // insert finds a free entry.
            log.warn(branchId + " snapshot cache size limit reached; no victim found");
        }
    }

    private void decrementUsageCount(ID<POType.Snapshot> snapshotId)
    {
        Integer count = snapshotUseCounts.get(snapshotId);
        if (count == null)
            throw new IllegalStateException("Expected a usage count for snapshot "+snapshotId);
        if (log.isDebugEnabled())
            log.debug("  "+snapshotId+" decrement usage count to " + (count-1));
        // Counts only go down here; a context at 0 stays cached until a later addSnapshot evicts
        // it.
        snapshotUseCounts.put(snapshotId, count-1);
    }

    private void releaseSnapshotContext(ID<POType.Snapshot> snapshotId)
    {
        dataLock.writeLock().lock();
        try
        {
            decrementUsageCount(snapshotId);
        }
        finally
        {
            dataLock.writeLock().unlock();
            if (log.isDebugEnabled())
                log.debug("release context " + snapshotId);
        }
    }

    private ID<POType.Snapshot> getTipSnapshotId()
    {
        dataLock.readLock().lock();
        try
        {
            // Null until this instance has installed a tip.
            return tipSnapshotId;
        }
        finally
        {
            dataLock.readLock().unlock();
        }
    }

    private Branch getBranch() throws AlraNoException
    {
        return BranchFactory.getInstance().findByPrimaryKey(branchId);
    }

    private Snapshot createNewTipSnapshot() throws AlraNoException
    {
        Branch branch = getBranch();
        Snapshot snapshot = new Snapshot();
        snapshot.setBranchId(branch.getId());
        snapshot.setProjectId(branch.getProjectId());
        // Example: a branch tip at sequence 512 gives the new snapshot 768.
        snapshot.setSeqNum(branch.getTipSeqNum() + SNAPSHOT_SEQ_NUM_GAP);
        return snapshot;
    }

    private void writeSnapshot(MutableSnapshotContextImpl context) throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("writing final snapshot metadata");
        
        int period = ProcessServerInstrumentations.writeSnapshot.begin(context.getSnapshotId());
        try
        {
            // Write metadata, dependencies and references, then count validation errors from the POVersionSummary objects
            context.writeMetadata();
            context.writeDependencies();
            context.writeReferences();

            // The snapshot row is fetched again, given its error count and change data, and then
            // saved a second time.
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(context.getSnapshotId());
            Map<POType.WithUUID, DeltaMap<ID,POVersionSummary>> poSnapshotDeltas = context.getPOVersionSummariesDeltaMap();

            updateSnapshotErrorCounter(snapshot, poSnapshotDeltas);

            String xmlChangeData = getChangeData(poSnapshotDeltas);
            snapshot.setChangeData(xmlChangeData);
            SnapshotFactory.getInstance().save(snapshot);

            // The Branch row's tip moves to this snapshot last, after the snapshot row carries its
            // counts and change data.
            Branch branch = getBranch();
            branch.setTipSeqNum(snapshot.getSeqNum());
            branch.setTipSnapshotId(snapshot.getId());
            BranchFactory.getInstance().save(branch);
        }
        finally
        {
            ProcessServerInstrumentations.writeSnapshot.end(period);
        }
        
    }
    
    private static void updateSnapshotErrorCounter(Snapshot snapshot, Map<POType.WithUUID, DeltaMap<ID, POVersionSummary>> poSnapshotDeltas) throws AlraNoException
    {

        // Counts invalid summaries over every key each delta map yields; e.g. two types with 1 and
        // 2 invalid summaries store 3.
        int errorCounter = 0;
        for (Map.Entry<POType.WithUUID, DeltaMap<ID, POVersionSummary>> entry : poSnapshotDeltas.entrySet())
        {
            for (ID id : entry.getValue().keySet())
            {
                POVersionSummary summary = entry.getValue().get(id);
                if (summary.isInvalid())
                    errorCounter++;
            }
        }
        snapshot.setErrorCounter(errorCounter);
    }

    private String getChangeData(Map<POType.WithUUID, DeltaMap<ID,POVersionSummary>> poSnapshotDeltas)
    {
        SnapshotChangeDataDocument xmlDoc = SnapshotChangeDataDocument.Factory.newInstance();
        SnapshotChangeDataDocument.SnapshotChangeData scd = xmlDoc.addNewSnapshotChangeData();
        for (Map.Entry<POType.WithUUID, DeltaMap<ID,POVersionSummary>> entry : poSnapshotDeltas.entrySet())
        {
            POType.WithUUID type = entry.getKey();
            // Only library item types are listed; other types are skipped.
            if (!(type instanceof POType.IsLibraryItem)) continue;
            DeltaMap<ID,POVersionSummary> deltaMap = entry.getValue();

            for (ID id : deltaMap.getRemovedKeys())
            {
                // Removed keys have no current value, so the name comes from the value held before
                // removal.
                POVersionSummary povs = deltaMap.getOriginalValue(id);
                DeletedItem item = scd.addNewDeletedItem();
                item.setId(ID.toExternalString(id));
                item.setName(povs.getName());
            }

            // Within each type the document lists deletions, then changes, then additions.
            for (POVersionSummary povs : deltaMap.getReplacedValues().values())
            {
                ChangedItem item = scd.addNewChangedItem();
                item.setId(ID.toExternalString(povs.getId()));
                item.setName(povs.getName());
            }
            
            for (POVersionSummary povs : deltaMap.getAdditionalValues().values())
            {
                AddedItem item = scd.addNewAddedItem();
                item.setId(ID.toExternalString(povs.getId()));
                item.setName(povs.getName());
            }
        }
        // Returns the document as XML text for Snapshot.setChangeData.
        return xmlDoc.xmlText();
    }
    

    protected AbstractSnapshotContext loadTipSnapshot(ID<POType.Snapshot> snapshotId) throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("load tip snapshot " + snapshotId);
        List<POVersionSummary> versionSummaries;
        List<POReference> poReferences;
        Collection<PODependency> dependencies;
        Map<TWUUID, POReference> poReferencesByUUID;
        Map<Pair<ID,String>,String> metadata;

        // Reads the branch's current rows, those whose end_seq_num is null, from four tables.
        int period = ProcessServerInstrumentations.loadTipSnapshot.begin(snapshotId);
        try
        {
            int period2;
            period2 = ProcessServerInstrumentations.repositoryReadMetadata.begin();
            try
            {
                // Metadata is read first because PORowMapper takes each summary's description from
                // it.
                String query = "select po_type, po_id, meta_key, po_data from lsw_po_metadata" +
                        " where branch_id = ? and end_seq_num is null";

                metadata = readMetadata(query, new Object[] { ID.getDBValue(branchId) });
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadMetadata.end(period2);
            }
    
            
            period2 = ProcessServerInstrumentations.repositoryReadSummaries.begin();
            try
            {
                String query = "select po_type, po_id, po_root_id, po_guid, po_version_id, version_summary_id, po_name," +
                " last_modified_by_user_id, last_modified, po_data, valid_state, validation_errs from lsw_po_versions" +
                " where branch_id = ? and end_seq_num is null";
                
                versionSummaries = jdbc.query(query, new PORowMapper(metadata), new Object[] { ID.getDBValue(branchId) });
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadSummaries.end(period2);
            }
    
            // References are read before dependencies, which PODependencyRowMapper resolves
            // through this UUID map.
            period2 = ProcessServerInstrumentations.repositoryReadReferences.begin();
            try
            {
                String query = "select reference_id, dep_path_id, target_type, target_id, target_summary_data from lsw_po_reference" +
                " where branch_id = ? and end_seq_num is null";
                
                poReferences = jdbc.query(query, POReferenceRowMapper, new Object[] { ID.getDBValue(branchId) });
                poReferencesByUUID = CollectionsFactory.buildMap(poReferences, ExtractPOReferenceUUUID);
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadReferences.end(period2);
            }
            
            
            period2 = ProcessServerInstrumentations.repositoryReadDependencies.begin();
            try
            {
                String query = "select source_type, source_id, source_location, target_ref from lsw_po_dependency" +
                        " where branch_id = ? and end_seq_num is null";
                dependencies = jdbc.query(query, new PODependencyRowMapper(poReferencesByUUID), new Object[] { ID.getDBValue(branchId) });
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadDependencies.end(period2);
            }

            // The sequence number comes from the Branch row, read after the four queries.
            return new ConcreteSnapshotContext(branchId, snapshotId, getBranch().getTipSeqNum(), versionSummaries, metadata, poReferencesByUUID, dependencies);
        }
        finally
        {
            ProcessServerInstrumentations.loadTipSnapshot.end(period);
        }
    }

    private Map<Pair<ID, String>, String> readMetadata(String query, Object[] args)
    {
        // Filled by the extractor; for a duplicate id and key, the later row replaces the earlier
        // one.
        final Map<Pair<ID, String>,String> rc = CollectionsFactory.newHashMap();
        jdbc.getJdbcOperations().query(query, args, new ResultSetExtractor()
            {
                public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
                {
                    while (resultSet.next())
                    {
                        ID id = ID.get(POType.fromID(resultSet.getInt(1)), resultSet.getString(2));
                        String key = resultSet.getString(3);
                        String data = DAOHelper.streamToString(resultSet.getBinaryStream(4));
                        rc.put(new Pair<ID, String>(id, key), data);
                    }
                    return null; // no result really needed.
                }
            });
        return rc;
    }

    protected AbstractSnapshotContext loadSnapshot(ID<POType.Snapshot> snapshotId) throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("load snapshot " + snapshotId);

        int period = ProcessServerInstrumentations.loadSnapshot.begin(snapshotId);
        try
        {
            // The snapshot row is loaded first for its sequence number, which bounds every query
            // below.
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);

            List<POVersionSummary> poVersionSummaries;
            List<POReference> poReferences;
            Collection<PODependency> dependencies;
            Map<TWUUID, POReference> poReferencesByUUID;
            Map<Pair<ID,String>,String> metadata;
           
            int period2 = ProcessServerInstrumentations.repositoryReadMetadata.begin();
            try
            {
                // A row is visible at sequence n when it started at or before n and has not ended
                // or ends after n. Example for n = 768: start 512 with end 1024 is included, while
                // end 768 or start 1024 is excluded.
                String query = "select po_type, po_id, meta_key, po_data from lsw_po_metadata" +
                " where branch_id = ? and start_seq_num <= ? and (end_seq_num is null or end_seq_num > ?)";

                metadata = readMetadata(query, new Object[]
                { 
                        ID.getDBValue(branchId),
                        snapshot.getSeqNum(),
                        snapshot.getSeqNum(),
                });     
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadMetadata.end(period2);
            }
    
            period2 = ProcessServerInstrumentations.repositoryReadSummaries.begin();
            try
            {
                String query = "select po_type, po_id, po_root_id, po_guid, po_version_id, version_summary_id, po_name," +
                " last_modified_by_user_id, last_modified, po_data, valid_state, validation_errs from lsw_po_versions" +
                " where branch_id = ? and start_seq_num <= ? and (end_seq_num is null or end_seq_num > ?)";
    
                poVersionSummaries = jdbc.query(query, new PORowMapper(metadata), new Object[]
                { 
                        ID.getDBValue(branchId),
                        snapshot.getSeqNum(),
                        snapshot.getSeqNum(),
                });
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadSummaries.end(period2);
            }
    
            period2 = ProcessServerInstrumentations.repositoryReadReferences.begin();
            try
            {
                String query = "select reference_id, dep_path_id, target_type, target_id, target_summary_data from lsw_po_reference" +
                " where branch_id = ? and start_seq_num <= ? and (end_seq_num is null or end_seq_num > ?)";
                
                poReferences = jdbc.query(query, POReferenceRowMapper, new Object[] {
                        ID.getDBValue(branchId),
                        snapshot.getSeqNum(),
                        snapshot.getSeqNum()
                });
                poReferencesByUUID = CollectionsFactory.buildMap(poReferences, ExtractPOReferenceUUUID);
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadReferences.end(period2);
            }
            
            
            period2 = ProcessServerInstrumentations.repositoryReadDependencies.begin();
            try
            {
                String query = "select source_type, source_id, source_location, target_ref from lsw_po_dependency" +
                " where branch_id = ? and start_seq_num <= ? and (end_seq_num is null or end_seq_num > ?)";
                
                dependencies = jdbc.query(query, new PODependencyRowMapper(poReferencesByUUID), new Object[] {
                    ID.getDBValue(branchId),
                    snapshot.getSeqNum(),
                    snapshot.getSeqNum(),            
                });
            }
            finally
            {
                ProcessServerInstrumentations.repositoryReadDependencies.end(period2);
            }
           
            return new ConcreteSnapshotContext(branchId, snapshot.getId(), snapshot.getSeqNum(), poVersionSummaries, metadata, poReferencesByUUID, dependencies);
        }
        finally
        {
            ProcessServerInstrumentations.loadSnapshot.end(period);
        }
    }    


    /**
     * Keys each reference by the UUID of its own id, which is what PODependencyRowMapper looks up
     * using the target_ref column.
     */
    private static final UnaryFunction<POReference, TWUUID, RuntimeException> ExtractPOReferenceUUUID = 
        new UnaryFunction<POReference, TWUUID, RuntimeException>()
        {
            public TWUUID execute(POReference poReference) throws RuntimeException
            {
                return ID.getTWUUID(poReference.getId());
            }
        };

    private static class PORowMapper implements ParameterizedRowMapper<POVersionSummary>
    {
        private static final String COLUMN_PO_TYPE                  = "po_type";
        private static final String COLUMN_PO_ID                    = "po_id";
        private static final String COLUMN_PO_ROOT_ID               = "po_root_id";
        private static final String COLUMN_PO_GUID                  = "po_guid";
        private static final String COLUMN_PO_VERSION_ID            = "po_version_id";
        private static final String COLUMN_VERSION_SUMMARY_ID       = "version_summary_id";
        private static final String COLUMN_PO_NAME                  = "po_name";
        private static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "last_modified_by_user_id";
        private static final String COLUMN_LAST_MODIFIED            = "last_modified";
        private static final String COLUMN_XML                      = "po_data";
        private static final String COLUMN_VALID_STATE              = "valid_state";
        private static final String COLUMN_VALIDATION_ERRS          = "validation_errs";

        private Map<Pair<ID, String>,String> metadata;

        public PORowMapper(Map<Pair<ID, String>,String> metadata)
        {
            this.metadata = metadata;
        }
        
        public POVersionSummary mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            POType type = POType.fromID(rs.getInt(COLUMN_PO_TYPE));
            ID id = ID.get(type, rs.getString(COLUMN_PO_ID));
            TWUUID rootId = TWUUID.fromString(rs.getString(COLUMN_PO_ROOT_ID));
            String guid = rs.getString(COLUMN_PO_GUID);
            TWUUID versionId = TWUUID.fromString(rs.getString(COLUMN_PO_VERSION_ID));
            TWUUID cacheVersionId = TWUUID.fromString(rs.getString(COLUMN_VERSION_SUMMARY_ID));
            String name = rs.getString(COLUMN_PO_NAME);
            ID<POType.User> lastModifiedBy = ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID));
            Timestamp lastModified = rs.getTimestamp(COLUMN_LAST_MODIFIED);
            String xml = DAOHelper.streamToString(rs.getBinaryStream(COLUMN_XML));
            // The description comes from the metadata map under the DESCRIPTION key and is null
            // when the object has no such row.
            String description = metadata.get(new Pair<ID, String>(id, "DESCRIPTION"));
            BigDecimal validState = rs.getBigDecimal(COLUMN_VALID_STATE);
            String validationErrs = DAOHelper.streamToString(rs.getBinaryStream(COLUMN_VALIDATION_ERRS));
            return new POVersionSummary(id, rootId, versionId, cacheVersionId, name, description, guid, lastModified, lastModifiedBy, xml, validState, validationErrs);
        }
    }


   private static final ParameterizedRowMapper<ID<POType.Snapshot>> snapshotIdRowMapper = new ParameterizedRowMapper<ID<POType.Snapshot>>()
    {
        public ID<POType.Snapshot> mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            return ID.get(POType.Snapshot, rs.getString(1));
        }
    };


    private static class PODependencyRowMapper implements ParameterizedRowMapper<PODependency>
    {
        private static final String COLUMN_SOURCE_TYPE     = "source_type";
        private static final String COLUMN_SOURCE_ID       = "source_id";
        private static final String COLUMN_SOURCE_LOCATION = "source_location";
        private static final String COLUMN_TARGET_REF      = "target_ref";

        private Map<TWUUID, POReference> referenceMap;

        public PODependencyRowMapper(Map<TWUUID, POReference> referenceMap)
        {
            this.referenceMap = referenceMap;
        }

        public PODependency mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            POType type = POType.fromID(rs.getInt(COLUMN_SOURCE_TYPE));
            ID id = ID.get(type, rs.getString(COLUMN_SOURCE_ID));
            String location = rs.getString(COLUMN_SOURCE_LOCATION);
            TWUUID targetRefUUID = TWUUID.fromString(rs.getString(COLUMN_TARGET_REF));
            POReference ref = referenceMap.get(targetRefUUID);
            // A dependency whose target reference was not loaded fails the whole load.
            if (ref == null)
                throw new IllegalStateException("Cannot find POReference with id " + targetRefUUID);

            // Only the reference's Reference is kept, not the POReference itself.
            return new PODependency(id, location, ref.getRef());
        }
    }


    private static ParameterizedRowMapper<POReference> POReferenceRowMapper = new ParameterizedRowMapper<POReference>()
    {
        private static final String COLUMN_REFERENCE_ID        = "reference_id";
        private static final String COLUMN_TARGET_TYPE         = "target_type";
        private static final String COLUMN_TARGET_ID           = "target_id";
        private static final String COLUMN_XML                 = "target_summary_data";
        private static final String COLUMN_DEPENDENCY_PATH_ID  = "dep_path_id";

        public POReference mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            ID<POType.POReference> id = ID.get(POType.POReference, rs.getString(COLUMN_REFERENCE_ID));
            POType targetType = POType.fromID(rs.getInt(COLUMN_TARGET_TYPE));
            ID targetId = ID.get(targetType, rs.getString(COLUMN_TARGET_ID));
            ID<POType.DependencyPath> depPathId = ID.get(POType.DependencyPath, rs.getBigDecimal(COLUMN_DEPENDENCY_PATH_ID));
            String xml = DAOHelper.streamToString(rs.getBinaryStream(COLUMN_XML));

            // The dependency path is fetched through DependencyPathDAO for each row.
            Reference ref = new Reference(DependencyPathDAO.getPath(depPathId), targetId);
            return new POReference(id, ref, xml);
        }
    };

    private void dbLockTip()
    {
        // A false result is treated as a missing lock row: the row is created, and locking is
        // tried once more with true as the second argument.
        if (!DBLockHelper.lock(getTipLockId(branchId), false))
        {
            // the tip lock row is missing - create it
            log.warn("tip lock for branch " + branchId + " missing... creating");
            DBLockHelper.createLock(getTipLockId(branchId), getTipLockDescription(branchId));
            // turn around and try again. if this fails, we give up
            DBLockHelper.lock(getTipLockId(branchId), true);
        }
    }

    private final static String getTipLockId(ID<POType.Branch> branchId)
    {
        // One lock name per branch, formed from "Tip." and the branch UUID.
        return "Tip." + ID.getUUID(branchId);
    }

    private final static String getTipLockDescription(ID<POType.Branch> branchId)
    {
        return "branch tip lock for " + branchId;
    }

    Collection<AbstractSnapshotContext> getAllSnapshotContexts()
    {
        // Returns the live values view of snapshots, read without taking dataLock.
        return snapshots.values();
    }

}
