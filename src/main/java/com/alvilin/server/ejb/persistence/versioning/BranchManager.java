/*
 * Coordinates versioned access to branches and their snapshots, keeping per branch a shared
 * BranchContext and per thread a stack of AccessScope entries. readAccess and writeAccess push a
 * scope, run the caller's action and pop the scope again, and the getThread* methods read the
 * innermost entry. createNewBranch and createNewSnapshot build their work on the private
 * writeAccess variant. mutateInSingleTransaction installs a thread-wide TransactionScope, which
 * locks every listed branch in sorted order, at VM level and then at DB level. writeAccess routes
 * through that scope while it is set, and readAccess reuses the write scopes it has completed.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.SystemToolkit;
import com.alvilin.client.delegate.AuthorizationServiceDelegateFactory;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectDependencyFactory;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessStartPoint;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.cache.ProjectCache;
import com.alvilin.server.ejb.security.TWPermission;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Repository services support layer which provides branch management and branched snapshot access.<br>
 * <br>
 * Threads accessing branch/snapshot objects must do so within the context of a read or write scope,
 * by calling {@link #readAccess} or {@link #writeAccess}.  During this scope, the thread can obtain the current
 * context by calling {@link #getThreadVersioningContext}, {@link #getThreadSnapshotContext}
 * or {@link #getThreadMutableSnapshotContext}.<br>
 * <br>
 * Writes to several branches within a single transaction are coordinated by a TransactionScope,
 * see {@link #mutateInSingleTransaction}.
 */
@SuppressWarnings({"unchecked"})
public class BranchManager extends VersionedAccess {
    private static final Logger log = Logger.getLogger(BranchManager.class);

    // Returns the context of the innermost scope on this thread; getCurrentScope throws
    // IllegalStateException when no scope is open.
    public VersioningContext getThreadVersioningContext() {
        return getCurrentScope().getVersioningContext();
    }

    // Same lookup as getThreadVersioningContext, but returns the snapshot context of the innermost
    // scope.
    public SnapshotContext getThreadSnapshotContext() {
        return getCurrentScope().getSnapshotContext();
    }

    // Only scopes pushed with write=true carry a mutable context. A nested readAccess inside a
    // write scope pushes a read-only entry, so calling this inside it throws even though the outer
    // scope writes.
    public MutableSnapshotContext getThreadMutableSnapshotContext() {
        AccessScope scope = getCurrentScope();
        if (scope.isWrite()) {
            return scope.getMutableSnapshotContext();
        }
        throw new IllegalStateException("Attempted to get mutableSnapshotContext from within a read-only scope");
    }

    /**
     * Performs a read scoped action on a {@link VersioningContext} retrievable
     * within the action via {@link #getThreadVersioningContext()}.
     * <p/>
     * If the provided context is the tip or the current snapshot of the branch of the current write scope,
     * a nested read scope on that write scope is used.<br>
     * If the provided context is the tip or the snapshot of a branch whose write scope already completed in the
     * current transaction, a nested read scope on that completed write scope is used.<br>
     * Otherwise a new read scope is started on the branch.<br>
     *
     * @param context The context to switch to before calling the action.
     * @param action  The action to perform in the provided read context.
     * @return The value of calling the action within the scope.
     * @throws X              if action throws X
     * @throws AlraNoException
     */
    public <A, X extends Exception> A readAccess(VersioningContext context, AlraNoCallable<A, X> action) throws X, AlraNoException {
        if (log.isTraceEnabled()) {
            log.trace("readAccess " + context);
        }

        // A none() context skips all scope handling: the action runs with whatever scope stack is
        // already present, and nothing is pushed.
        if(context.equals(VersioningContext.none())) {
            return action.call();
        }

        // If there's a write scope already in place that applies to the branch the caller wants to read, just start
        // a nested read scope and proceed
        List<AccessScope> scopes = threadAccessScopes.get();
        // Only the outermost entry (index 0) is checked for a write scope. Example: an outer write
        // on branch B matches readAccess(B tip) always, but readAccess(B, snapshot S) only when S
        // equals the write scope's snapshot id.
        if (!scopes.isEmpty()) {
            AccessScope first = scopes.get(0);
            if (first.isWrite() &&
                    first.getVersioningContext().getBranchId().equals(context.getBranchId()) &&
                    (context.isTip() || first.getVersioningContext().getSnapshotId().equals(context.getSnapshotId()))) {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("Begin nested read access to current write scope " + context);
                    }
                    // The pushed read entry shares the write scope's snapshot context, so the
                    // action reads the state being written; write=false keeps it read-only.
                    scopes.add(new AccessScope(first.getVersioningContext(), first.getSnapshotContext(), false));
                    return action.call();
                }
                finally {
                    // Popping in finally keeps the stack balanced even when the action throws.
                    scopes.remove(scopes.size() - 1);
                }
            }
        }

        // If there's a write scope that has finished already in the same transaction, just start
        // a nested read scope and proceed
        TransactionScope transactionScope = threadTransactionScope.get();
        // This path only applies inside mutateInSingleTransaction. A branch written earlier in the
        // same transaction is read through its recorded scope, so the read sees the state that
        // write produced.
        if (transactionScope != null) {
            AccessScope writeScope = transactionScope.getCompletedWriteScope(context.getBranchId());
            if(writeScope!= null && (context.isTip() || writeScope.getVersioningContext().getSnapshotId().equals(context.getSnapshotId()))) {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("Begin nested read access to previously completed write scope in same transaction " + context);
                    }
                    scopes.add(new AccessScope(writeScope.getVersioningContext(), writeScope.getSnapshotContext(), false));
                    return action.call();
                }
                finally {
                    scopes.remove(scopes.size() - 1);
                }
            }
        }

        // Otherwise the branch context opens the read. The entry pushed in the callback uses the
        // versioning context that the branch context supplies, not the one requested, so
        // getThreadVersioningContext reports that one.
        return getContext(context.getBranchId()).readAccess(context, new BranchContext.ReadAccessCallback<A, X>() {
            public A withReadAccess(VersioningContext actualSnapshotContext, SnapshotContext snapshotContext) throws X, AlraNoException {
                List<AccessScope> scopes = threadAccessScopes.get();
                try {
                    scopes.add(new AccessScope(actualSnapshotContext, snapshotContext, false));
                    return action.call();
                }
                finally {
                    scopes.remove(scopes.size() - 1);
                }
            }
        });
    }

    /**
     * Performs a write scoped action on a {@link VersioningContext} retrievable
     * within the action via {@link #getThreadSnapshotContext}, or {@link #getThreadMutableSnapshotContext} (where actual writes will occur).
     * <p/>
     * The provided context must be a branch tip.<br>
     * If a write scope on the same branch is already in place, the action runs within that scope.<br>
     * Writes to a different branch from within a write scope, and writes from within a read scope, are rejected.<br>
     * Otherwise a new write scope is started on the branch.<br>
     *
     * @param context The context to switch to before calling the action.
     * @param action  The action to perform in the provided context.
     * @return The value of calling the action within the scope.
     * @throws X if action throws X
     */
    public <A, X extends Exception> A writeAccess(VersioningContext context,
                                                  AlraNoCallable<A,X> action) throws X, AlraNoException {
        // No start-of-transaction worker, default snapshot-created event, and no fixed snapshot
        // id.
        return writeAccess(context, null, null, null, action);
    }

    public <A,X extends Exception> A writeAccess(VersioningContext context, AlraNoCallable<A,X> action,
                                                 CustomSnapshotCreatedEventProvider eventProvider) throws X, AlraNoException {
        // Same as the two-argument form, but the event attached to the new snapshot comes from
        // eventProvider, which must not return null.
        return writeAccess(context, null, eventProvider, null, action);
    }

    // startOfTransactionWorker runs through atStartOfTransaction before the action. newSnapshotId,
    // when not null, is handed to the branch context or TransactionScope for the snapshot being
    // written.
    private <A, X extends Exception> A writeAccess(
                                                  VersioningContext context,
                                                  final AlraNoRunnable startOfTransactionWorker,
                                                  final CustomSnapshotCreatedEventProvider eventProvider,
                                                  final ID<POType.Snapshot> newSnapshotId,
                                                  final AlraNoCallable<A,X> action) throws X, AlraNoException {
        if (log.isDebugEnabled()) {
            log.debug("writeAccess " + context);
        }

        if(context.equals(VersioningContext.none())) {
            throw new IllegalArgumentException("writeAccess may not be called with a none() context");
        }

        if (!context.isTip()) {
            throw new IllegalArgumentException("context for write access must be a branchtip or snapshot(tip)");

        }

        TransactionScope transactionScope = threadTransactionScope.get();

        // Without a scope in place, start an outer write scope; otherwise nest within the existing write scope
        List<AccessScope> scopes = threadAccessScopes.get();
        // An empty stack means this call opens the outer write scope. Inside a transaction scope,
        // a second outer write to a branch already completed there is rejected here, before any
        // locking.
        if (scopes.isEmpty()) {
            if (transactionScope != null && null != transactionScope.getCompletedWriteScope(context.getBranchId())) {
                throw new IllegalStateException("Repeated write access to branch " + context.getBranchId() + " not allowed in same transaction");
            }
            if (log.isDebugEnabled()) {
                log.debug("Begin outer write access for thread to " + context);
            }

            // The branch context (directly or through the TransactionScope's multi-phase access)
            // calls back into this object to run the action under a pushed write scope.
            BranchContext.WriteAccessCallback<A, X> callback = new BranchContext.WriteAccessCallback<A, X>() {
                public void atStartOfTransaction() throws X, AlraNoException {
                    if(startOfTransactionWorker != null) {
                        startOfTransactionWorker.run();
                    }
                }

                public A withWriteAccess(VersioningContext versioningContext, MutableSnapshotContext snapshotContext)
                        throws X, AlraNoException {
                    List<AccessScope> scopes = threadAccessScopes.get();
                    try {
                        AccessScope scope = new AccessScope(versioningContext, snapshotContext, true);
                        scopes.add(scope);
                        A rc = action.call();
                        // A rolled-back context skips validation and event creation, and it is not
                        // recorded as completed. A later readAccess in the same transaction then
                        // goes to the branch context, and a later writeAccess is not blocked.
                        if (!snapshotContext.isRollback()) {
                            snapshotContext.validateSnapshot();
                            buildSnapshotCreatedEvent(snapshotContext, eventProvider);
                            if (null != transactionScope) {
                                // Recording happens only after validation and event building
                                // succeed, so a failure there leaves the branch unrecorded.
                                transactionScope.addCompletedWriteScope(versioningContext.getBranchId(), scope);
                            }
                        }
                        return rc;
                    }
                    finally {
                        scopes.remove(scopes.size() - 1);
                    }
                }
            };
            // In a multi-branch transaction the write goes through the scope's pre-locked access,
            // which rejects branches not declared to mutateInSingleTransaction.
            if (transactionScope != null) {
                return transactionScope.execute(context, newSnapshotId, callback);
            }
            BranchContext branchContext = getContext(context.getBranchId());
            return branchContext.writeAccess(context, newSnapshotId, callback);
        }
        else {
            // Nested case: only the outermost entry decides. A same-branch nested write runs the
            // action directly, pushing no scope and doing no validation or event work; the outer
            // write does these after its action returns.
            AccessScope scope = scopes.get(0);
            if (scope.isWrite()) {
                if (log.isDebugEnabled()) {
                    log.debug("Begin nested write access for thread to " + context);
                }
                // Because no entry is pushed, a write nested under a readAccess that sits inside
                // the write scope still sees the read-only entry as innermost.
                if (scope.getVersioningContext().getBranchId().equals(context.getBranchId())) {
                    return action.call();
                } else {
                    throw new IllegalStateException("Cannot perform nested writeAccess within a writeAccess to a different branch");
                }
            } else {
                throw new IllegalStateException("Cannot perform writeAccess within readAccess");
            }

        }
    }

    // Inside mutateInSingleTransaction the flag comes from the TransactionScope, which is true on
    // every attempt after the first; otherwise BranchContextImpl supplies it.
    public boolean isRetry() {
        TransactionScope transactionScope = threadTransactionScope.get();
        if(transactionScope != null) {
            return transactionScope.isRetry();
        }
        return BranchContextImpl.isWriteAccessRetry();
    }

    // A provider must return an event, otherwise this throws; without a provider the context's
    // default event is used. The cast fails with ClassCastException for any MutableSnapshotContext
    // that is not a MutableSnapshotContextImpl.
    private void buildSnapshotCreatedEvent(MutableSnapshotContext snapshotContext,
                                           CustomSnapshotCreatedEventProvider eventProvider) throws AlraNoException {
        SnapshotCreatedEvent event;
        if(eventProvider != null) {
            event = eventProvider.getCustomSnapshotCreatedEvent();
            if(event == null){
                throw new IllegalStateException("EventProvider must provide an event");
            }
        }
        else {
            event = snapshotContext.getCurrentDefaultSnapshotCreatedEvent();
        }
        ((MutableSnapshotContextImpl)snapshotContext).setSnapshotCreatedEvent(event);
    }

    // Builds the Branch (and, if asked, a new Project) in memory, then performs one write access
    // on the new branch tip. The saves run at transaction start, and initialisation plus the
    // caller's action run inside the scope.
    public <A,X extends Exception> ID<POType.Branch> createNewBranch(final BranchCreationDetails details,
                                                              final AlraNoCallable<A,X> action) throws X, AlraNoException {
        if (log.isDebugEnabled()) {
            log.debug("createNewBranch " + details);
        }

        final boolean createNewProject = details.isCreateNewProject();

        final Project newProject;

        // A new project takes the caller's id or a fresh TWUUID id, and starts with branching
        // disabled. An existing project must have branching enabled, or verifyBranchingEnabled
        // throws before anything is built.
        if (createNewProject) {
            newProject = ProjectFactory. getInstance().createProject();
            if(details.getProjectId() != null) {
                newProject.setId(details.getProjectId());
            }
            else {
                ID<POType.Project> projectId = TWUUID.newID(POType.Project);
                newProject.setId(projectId);
            }
            newProject.setName(details.getProjectName());
            newProject.setShortName(details.getProjectShortName());
            newProject.setDescription(details.getProjectDescription());
            newProject.setIsToolkit(details.isToolkit());
            newProject.setIsHidden(details.isHidden());
            newProject.setIsSystem(details.isSystem());
            newProject.setIsBranchingEnabled(false);
        }
        else {
            newProject = null;
            verifyBranchingEnabled(details.getProjectId());
        }
        final Branch newBranch = BranchFactory.getInstance().createBranch();
        // The branch id and project id are copied only when the details supply them; a new
        // project's id is filled in later by saveBranch.
        if(details.getBranchId() != null) {
            newBranch.setBranchId(details.getBranchId());
        }
        newBranch.setName(details.getBranchName());
        newBranch.setDescription(details.getBranchDescription());
        newBranch.setIsDefault(details.isDefault());
        if(details.getProjectId() != null) {
            newBranch.setProjectId(details.getProjectId());
        }
        newBranch.setBaseSnapshotId(details.getBasedOffSnapshotId());

        // Passed as startOfTransactionWorker, so it runs inside the write transaction before the
        // action. The project is saved first so that its id exists before the branch takes it and
        // the admin gets ADMINISTRATION permission on it.
        AlraNoRunnable saveBranch = new AlraNoRunnable() {
            public void run() throws AlraNoException {
                if (newProject != null) {
                    ProjectFactory. getInstance().internalSave(newProject);
                    if (newBranch.getProjectId() == null) {
                        newBranch.setProjectId(newProject.getId());
                    }
                    if (details.getAdmin() != null) {
                        AuthorizationServiceDelegateFactory.getInstance().newInstance().addPermission(newProject.getId(), details.getAdmin(), TWPermission.ADMINISTRATION);
                    }
                }
                BranchFactory.getInstance().internalSave(newBranch);
            }
        };

        // For a new project with initialize() set, the new tip gets an empty environment variable
        // set, a system toolkit dependency and the installation service. The project is then saved
        // again, and the caller's action runs last in the same scope.
        AlraNoCallable<A, X> afterTransactionStartDone = new AlraNoCallable<A, X>() {
            public A call() throws X, AlraNoException {
                if (newProject != null) {
                    VersioningContext vContext = VersioningContext.forTipOfBranch(newBranch.getId());
                    if (details.initialize()) {
                        EnvironmentVariableSet envVars = EnvironmentVariableSetFactory.getInstance().createEnvironmentVariableSet();
                        EnvironmentVariableSetFactory.getInstance().save(vContext, envVars);
                        addDependencyOnSystemToolkit(vContext);
                        createInstallationService(vContext);
                    }
                    ProjectFactory. getInstance().internalSave(newProject);
                }
                return action.call();
            }
        };
        // The action's return value is dropped; the caller receives only the branch id.
        writeAccess(VersioningContext.forTipOfBranch(newBranch.getId()),
                saveBranch,
                null, details.getInitialSnapshotId(),
                afterTransactionStartDone);
        // The project cache is reset only after writeAccess returns; if it throws, the reset is
        // skipped.
        ProjectCache.getInstance().resetCache();
        return newBranch.getId();
    }

    // Points the new tip at the system toolkit's default snapshot, found by primary key, as a
    // system dependency with rank zero.
    private void addDependencyOnSystemToolkit(VersioningContext context) throws AlraNoException {
        ID<POType.Snapshot> snapshotId = SystemToolkit.findDefaultSnapshotForSystemToolkit();
        Snapshot sysSnapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        ProjectDependency dependency = ProjectDependencyFactory.getInstance().createProjectDependency();
        dependency.setRank(BigDecimal.ZERO);
        dependency.setTargetSnapshot(sysSnapshot);
        dependency.setIsSystem(true);
        ProjectDependencyFactory.getInstance().save(context, dependency);
    }

    /**
     * Creates the default installation service; only allowed on a branch tip without named snapshots.
     */
    private void createInstallationService(VersioningContext vc) throws AlraNoException {
        TWProcess process = TWProcessFactory.getInstance().createProcess();
        ID<POType.Branch> branchId = vc.getBranchId();
        List<Snapshot> snapshotList = SnapshotFactory.getInstance().findNamedSnapshots(branchId);
        // Runs only on a tip with no named snapshots. The process object is created before this
        // check but is not saved when the check throws.
        if (!vc.isTip() || snapshotList.size() > 0) {
            throw new AlraNoException("RepositoryServices.createInstallationService() should only be called on a tip of a branch with no named snapshot ");
        }
        String processName = "Installation Service";
        process.setName(processName);
        process.setProcessType(TWProcess.ServiceType.INSTALLATION.getType());
        TWProcessStartPoint startPoint = process.getStartPoint();
        // Places the start point at (20,100) and the end item at (700,100), on the same row.
        startPoint.getLayoutData().setX(20);
        startPoint.getLayoutData().setY(100);
        TWProcessItem exitPoint = process.createProcessItemForTWComponent("ExitPoint", "End");
        exitPoint.getLayoutData().setX(700);
        exitPoint.getLayoutData().setY(100);
        // Connect to start.
        process.setStartProcessItem(exitPoint);
        process.getStartLink().setToPortLocation("leftCenter");
        TWProcessFactory.getInstance().save(vc, process);
    }

    // Writes a new snapshot on the branch tip under the caller-chosen id and returns that same id.
    // The action's result is discarded.
    public <A, X extends Exception> ID<POType.Snapshot> createNewSnapshot(ID<POType.Branch> branchId,
                                                                   ID<POType.Snapshot> snapshotId,
                                                                   AlraNoCallable<A,X> action)
            throws X, AlraNoException {
        if(log.isDebugEnabled()){
            log.debug("createNewSnapshot(branchId=" + branchId + ", snapshotid=" + snapshotId +")");
        }
        writeAccess(VersioningContext.forTipOfBranch(branchId), null, null, snapshotId, action);
        return snapshotId;
    }

    // Order: check that no scope is open, install the scope, take VM locks, open a REQUIRES_NEW
    // transaction with the long timeout, take DB locks, run the action, release DB locks, and
    // finally release VM locks with the commit outcome. Duplicate branch ids collapse into one.
    public <A,X extends Exception> A mutateInSingleTransaction(AlraNoCallable<A,X> action, ID<POType.Branch>... branchIds)
            throws X, AlraNoException {
        if(!threadAccessScopes.get().isEmpty()) {
            throw new IllegalStateException("mutateInSingleTransaction may not be called from within other versioned scopes");
        }
        final TransactionScope transactionScope = new TransactionScope(Arrays.asList(branchIds));
        threadTransactionScope.set(transactionScope);

        boolean commit = false;
        try {
            transactionScope.beforeTransaction();

            // Starts false; after the first attempt sets it true, any later run of the callable by
            // the transaction support passes true to startOfTransaction.
            final boolean [] retry = new boolean[1];
            // We open a brand new transaction.
            A rc = ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new AlraNoCallable<A,X>() {
                public A call() throws X, AlraNoException {
                    try {
                transactionScope.startOfTransaction(retry[0]);
                        retry[0] = true;
                        return action.call();
                    } finally {
                        // DB locks are released at the end of every attempt, whether it succeeded
                        // or threw.
                        transactionScope.endOfTransaction();
                    }
                }
            });
            // Reached only if the transaction call returned normally, so afterTransaction sees
            // commit=false for any exception.
            commit = true;
            return rc;
        } finally {
            // The thread's transaction scope is cleared before the VM locks are released, so later
            // calls on this thread no longer route through it.
            threadTransactionScope.set(null);
            transactionScope.afterTransaction(commit);
        }
    }

    // Loads the project by primary key and throws AlraNoException when branching is disabled.
    private static void verifyBranchingEnabled(ID<POType.Project> project) throws AlraNoException {
        Project p = ProjectFactory.getInstance().findByPrimaryKey(project);
        if(!p.getIsBranchingEnabled()){
            String errorMsg = "Cannot create new branch - Branching for Project: " + project.toString() + ", is disabled";
            log.debug(errorMsg);
            throw new AlraNoException(errorMsg);
        }
    }

    public EventSequence getTipEventSequence(ID<POType.Branch> branchId) throws AlraNoException {
        // Creates the branch context on first use if needed, then asks it for the tip's event
        // sequence.
        return getContext(branchId).getTipEventSequence();
    }

    public SnapshotCreatedEvent getSnapshotCreatedEvent(ID<POType.Branch> branchId, long sequence) throws AlraNoException {
        return getContext(branchId).getSnapshotCreatedEvent(sequence);
    }


    // Lazily creates one context per branch. When two threads race, putIfAbsent keeps the first
    // stored context, the other new instance is dropped, and only the winner increments
    // branchCount.
    private BranchContext getContext(ID<POType.Branch> branchId) {
        BranchContext rc = branches.get(branchId);
        if(rc == null) {
            rc = new BranchContextImpl(branchId);
            BranchContext old = branches.putIfAbsent(branchId, rc);
            if(old != null) {
                rc = old;
            }
            else {
                ProcessServerInstrumentations.branchCount.delta(1);
            }
        }
        return rc;
    }

    // Shared by all threads; this class only adds entries and never removes them.
    private final ConcurrentHashMap<ID<POType.Branch>, BranchContext> branches = CollectionsFactory.newConcurrentHashMap();

    // Per-thread scope stack: index 0 is the outermost scope and the last entry is the innermost.
    private ThreadLocal<List<AccessScope>> threadAccessScopes = new ThreadLocal<List<AccessScope>>() {
        @Override
        protected List<AccessScope> initialValue() {
            return CollectionsFactory.newArrayList();
        }
    };

    // Non-null only while mutateInSingleTransaction runs on this thread.
    private ThreadLocal<TransactionScope> threadTransactionScope = new ThreadLocal<TransactionScope>();

    // Returns the innermost scope, which is what the getThread* accessors report.
    private AccessScope getCurrentScope() {
        List<AccessScope> scopes = threadAccessScopes.get();
        if(scopes.isEmpty()) {
            throw new IllegalStateException("There is no local thread versioning scope");
        }
        return scopes.get(scopes.size() - 1);
    }

    // Immutable stack entry. A write entry requires its snapshot context to be a
    // MutableSnapshotContext (the cast throws otherwise); a read entry exposes null as its mutable
    // context.
    static class AccessScope{
        private final boolean write;
        private final VersioningContext versioningContext;
        private final SnapshotContext snapshotContext;
        private final MutableSnapshotContext mutableSnapshotContext;

        public AccessScope(VersioningContext versioningContext, SnapshotContext snapshotContext, boolean write) {
            this.versioningContext = versioningContext;
            this.snapshotContext = snapshotContext;
            this.write = write;
            if(write){
                mutableSnapshotContext = (MutableSnapshotContext) snapshotContext;
            }
            else {
                mutableSnapshotContext = null;
            }
        }

        public boolean isWrite() {
            return write;
        }

        public VersioningContext getVersioningContext() {
            return versioningContext;
        }

        public SnapshotContext getSnapshotContext() {
            return snapshotContext;
        }

        public MutableSnapshotContext getMutableSnapshotContext() {
            return mutableSnapshotContext;
        }
    }

    // Spans from the snapshot's sequence number to 256 above it; for seqNum 1000 the result is
    // EventSequence(1000, 1256).
    public static EventSequence getEventSequence(Snapshot snapshot) {
        return new EventSequence(snapshot.getSeqNum(), snapshot.getSeqNum() + 256);
    }

    /**
     * A single use object which acquires the VM and database write locks of several branches in sorted order,
     * so that they can be mutated within a single transaction.
     */
    class TransactionScope {

        /**
         * Sorted set, so every transaction locks overlapping branches in the same order;
         * duplicates from the caller collapse here.
         */
        private final SortedSet<ID<POType.Branch>> sortedBranchIds;
        /**
         * Holds only the branches whose VM lock was actually acquired, so a failure partway
         * through releases just those.
         */
        private final List<ID<POType.Branch>> vmLockedBranchIds = CollectionsFactory.newArrayList();
        /**
         * Same bookkeeping for DB locks; it is cleared after each attempt.
         */
        private final List<ID<POType.Branch>> dbLockedBranchIds = CollectionsFactory.newArrayList();
        /**
         * Write scopes that finished without rollback, keyed by branch, so readAccess can reuse
         * them and a repeated write is refused.
         */
        private final Map<ID<POType.Branch>, AccessScope> completedWriteScopes = CollectionsFactory.newHashMap();
        /**
         * One multi-phase access per branch, reused for the VM lock, DB lock and execute phases.
         */
        private final LinkedHashMap<ID<POType.Branch>, BranchContext.MultiPhaseWriteAccess> multiPhaseWriteAccess = CollectionsFactory.newLinkedHashMap();
        private boolean retry;

        public TransactionScope(Collection<ID<POType.Branch>> branchIds) {
            sortedBranchIds = CollectionsFactory.newTreeSet(branchIds);
        }

        /**
         * Acquires in sorted order. If one acquisition throws, the earlier ones stay listed and
         * are released by afterTransaction.
         */
        public void beforeTransaction() throws AlraNoException {
            for(ID<POType.Branch> branchId : sortedBranchIds) {
                getMultiPhaseWriteAccess(branchId).acquireVMLock();
                vmLockedBranchIds.add(branchId);
            }
        }

        /**
         * Releases in reverse acquisition order. A failure is logged and does not stop the
         * remaining releases; the list is not cleared.
         */
        public void afterTransaction(boolean commit) {
            List<ID<POType.Branch>> reverseBranchIds = CollectionsFactory.newArrayList(vmLockedBranchIds);
            Collections.reverse(reverseBranchIds);
            for(ID<POType.Branch> branchId : reverseBranchIds) {
                try {
                    getMultiPhaseWriteAccess(branchId).releaseVMLock(commit);
                }catch(Exception e){
                    log.error("Failed to release vm lock for " + branchId, e);
                }
            }
        }

        /**
         * Runs once per transaction attempt and records the retry flag passed by
         * mutateInSingleTransaction.
         */
        public void startOfTransaction(boolean retry) throws AlraNoException {
            this.retry = retry;
            for(ID<POType.Branch> branchId : sortedBranchIds) {
                getMultiPhaseWriteAccess(branchId).acquireDBLock();
                dbLockedBranchIds.add(branchId);
            }
        }

        /**
         * Reverse-order release with per-branch error logging, then clears the list and retry flag
         * so a retried attempt starts fresh.
         */
        public void endOfTransaction() {
            List<ID<POType.Branch>> reverseBranchIds = CollectionsFactory.newArrayList(dbLockedBranchIds);
            Collections.reverse(reverseBranchIds);
            for(ID<POType.Branch> branchId : reverseBranchIds) {
                try {
                    getMultiPhaseWriteAccess(branchId).releaseDBLock();
                }catch(Exception e){
                    log.error("Failed to release db lock for " + branchId, e);
                }
            }
            dbLockedBranchIds.clear();
            retry = false;
        }
        
        /**
         * Rejects branches not declared to mutateInSingleTransaction, so every write uses a branch
         * already locked.
         */
        public <A, X extends Exception> A execute(VersioningContext context, ID<POType.Snapshot> newSnapshotId, BranchContext.WriteAccessCallback<A,X> callback) throws X, AlraNoException {
            ID<POType.Branch> branchId = context.getBranchId();
            if(!sortedBranchIds.contains(branchId)){
                throw new IllegalStateException("Attempt to mutate " + branchId + " without specifying it at the start of the multi write access transaction");
            }
            return getMultiPhaseWriteAccess(branchId).execute(context, newSnapshotId, callback);
        }
        
        public AccessScope getCompletedWriteScope(ID<POType.Branch> branchId) {
            return completedWriteScopes.get(branchId);
        }

        /**
         * A branch can complete only one write per transaction; a second call throws.
         */
        public void addCompletedWriteScope(ID<POType.Branch> branchId, AccessScope scope) {
            if(completedWriteScopes.containsKey(branchId)) {
                throw new IllegalStateException("addCompletedWriteScope called more than once for " + branchId);
            }
            completedWriteScopes.put(branchId, scope);
        }

        /**
         * Created on first request from the branch's shared context and cached, so all phases for
         * a branch use the same object.
         */
        private BranchContext.MultiPhaseWriteAccess getMultiPhaseWriteAccess(ID<POType.Branch> branchId) {
            BranchContext.MultiPhaseWriteAccess rc = multiPhaseWriteAccess.get(branchId);
            if(rc == null) {
                rc = getContext(branchId).newMultiPhaseWriteAccess();
                multiPhaseWriteAccess.put(branchId, rc);
            }
            return rc;
        }

        public boolean isRetry() {
            return retry;
        }
    }

    // Returns the live values view of the concurrent map, so contexts added later also appear in
    // it.
    Collection<BranchContext> getAllBranchContexts() {
        return branches.values();
    }
}
