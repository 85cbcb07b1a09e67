/*
 * Drives the install of a snapshot's deployment package through a stored chain of statuses:
 * Scheduled, PackageInstalled, InstallationServiceExecuted, GlobalAssetMigrated. Each step runs in
 * its own new transaction, first locks the snapshot's Installation row, and acts only when the
 * stored status is the one it expects, so a repeated run skips steps already done. execute runs
 * either the whole chain or one step. When a step fails, the static report methods move the status
 * to a matching error state; package and service failures are also rethrown, while global
 * migration failures are only logged.
 */
package com.alvilin.core.deployment;

import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

public class InstallmentStateMachine {
	
	private static final Logger log = Logger.getLogger(InstallmentStateMachine .class);
	
	/**
	 * Looked up once, when the class loads, and shared by every instance and by the static report
	 * methods.
	 */
	private static final InstallationDAO installationDao = Registry.getInstance().getObject(PsRegistryConstants.DAO_INSTALLATION);
	
	private ID<POType.Snapshot> snapshotId;
	private List<MigrationInstruction> migrationInstructions;
	private ExportImportPackage archive;
	private VersioningContext context;
	
	/**
	 * earlyExit is the only producer of EXIT, which makes execute return at once; NOOP lets
	 * execute go on.
	 */
	public enum StateMachineAction {
		NOOP,
		EXCEPTION,
		EXIT;
	}
	
	
	/**
	 * Outcome of one step: the status read or written, an exception (null at every call in this
	 * class) and the action for execute.
	 */
	private static class StateTransitionResult {
		
		private InstallationStatus currentStatus;
		private AlraNoException exception;
		private StateMachineAction action;
		
		public static StateTransitionResult buildResult(InstallationStatus status, AlraNoException exception, StateMachineAction action){
			return new StateTransitionResult(status, exception, action);
		}
		
		private StateTransitionResult(InstallationStatus currentStatus, AlraNoException exception, StateMachineAction action) {
			this.currentStatus = currentStatus;
			this.exception = exception;
			this.action = action;
		}
		
		public InstallationStatus getCurrentStatus() {
			return currentStatus;
		}
		
		public AlraNoException getException() {
			return exception;
		}
		
		public StateMachineAction getAction() {
			return action;
		}
	}

	/**
	 * The arguments reach the constructor in reverse order; each one is kept as given.
	 */
	public static InstallmentStateMachine createInstallmentStateMachine(ID<POType.Snapshot> snapshotId, List<MigrationInstruction> instructions, ExportImportPackage archive){
		return new InstallmentStateMachine(archive, instructions, snapshotId);
	}
	
	private InstallmentStateMachine(ExportImportPackage archive, List<MigrationInstruction> migrationInstructions, ID<POType.Snapshot> snapshotId){
		this.archive = archive;
		this.migrationInstructions = migrationInstructions;
		this.snapshotId = snapshotId;
		// Every step finds the Installation row through the snapshot ID held by this context.
		this.context = VersioningContext.forSnapshot(snapshotId);
	}
	
	/**
	 * A null desiredState runs the whole chain, and PackageInstalled runs setup plus package
	 * install. The other three listed states run only their own step and skip initializeState, so
	 * the Installation row must already exist. Any other value does nothing.
	 */
	public void execute(InstallationStatus desiredState) throws AlraNoException {
		
		if(desiredState == null){
			initializeState(context);
			StateTransitionResult earlyExitResult = earlyExit(context);
			// Stops when the snapshot has already reached a finished state, success or one of the
			// two migration-error states.
			if(StateMachineAction.EXIT.equals(earlyExitResult.getAction()))
				return;
			installPackage(archive, context, migrationInstructions);
			// The returned result is not checked; each later step reads the stored status itself
			// and does nothing if it is not the one it expects.
			runInstallationService(migrationInstructions, context);
			migrateGlobalData(migrationInstructions, context);
			// Runs even after a global migration failure, because migrateGlobalData does not
			// rethrow. It has no status check here and does not update the status.
			RuntimeServicesDelegateFactory.getInstance().newInstance().migrateInstances(context.getSnapshotId(), migrationInstructions);
		}
		else if(InstallationStatus.PackageInstalled.equals(desiredState)){
			initializeState(context);
			StateTransitionResult earlyExitResult = earlyExit(context);
			if(StateMachineAction.EXIT.equals(earlyExitResult.getAction()))
				return;
			installPackage(archive, context, migrationInstructions);
		}
		else if(InstallationStatus.InstallationServiceExecuted.equals(desiredState)){
			runInstallationService(migrationInstructions, context);
		}
		else if(InstallationStatus.GlobalAssetMigrated.equals(desiredState)){
			migrateGlobalData(migrationInstructions, context);
		}
		else if(InstallationStatus.InstancedMigrated.equals(desiredState)){
			RuntimeServicesDelegateFactory.getInstance().newInstance().migrateInstances(context.getSnapshotId(), migrationInstructions);
		}
	}
	
	/**
	 * Creates the Installation row with status Scheduled when locking finds none. Because
	 * REQUIRES_NEW commits on its own, later steps will find the row.
	 */
	private void initializeState(final VersioningContext context) throws AlraNoException{
		ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
			public Object call() throws AlraNoException{
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				if(installation == null){
					installation = InstallationFactory.getInstance().create();
					installation.setSnapshotId(context.getSnapshotId());
					installation.setStatus(InstallationStatus.Scheduled);
					InstallationFactory.getInstance().save(installation);
				}
				return null;
			}
		});
	}
	
	/**
	 * In the finally block the locked row is saved whether a result is returned or an exception
	 * escapes.
	 */
	private StateTransitionResult earlyExit(final VersioningContext context) throws AlraNoException {
		return ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<StateTransitionResult, AlraNoException>(){
			public StateTransitionResult call() throws AlraNoException {
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				try{
					if(installation != null && (InstallationStatus.InstalledSuccessfully.equals(installation.getInstallationStatus())
							|| InstallationStatus.InstalledWithGlobalMigrationError.equals(installation.getInstallationStatus())
							|| InstallationStatus.InstalledWithInstanceMigrationError.equals(installation.getInstallationStatus()) )){
						return StateTransitionResult.buildResult(installation.getInstallationStatus(), null, StateMachineAction.EXIT);
					}
					else{
						return StateTransitionResult.buildResult(installation.getInstallationStatus(), null, StateMachineAction.NOOP);
					}
				}
				finally{
					if(installation != null)
						InstallationFactory.getInstance().save(installation);
				}
			}
		});
	}
	
	/**
	 * Runs only from InstallationServiceExecuted and uses the longer transaction timeout.
	 */
	private void migrateGlobalData(final List<MigrationInstruction> migrationInstructions, final VersioningContext context) throws AlraNoException{
		
		try{
			ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
				public Object call() throws AlraNoException{
					
					Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
					InstallationStatus status = installation.getInstallationStatus();
					if(InstallationStatus.InstallationServiceExecuted.equals(status)){
						RuntimeServicesDelegateFactory.getInstance().newInstance().migrateGlobalData(context, migrationInstructions);
						installation.setStatus(InstallationStatus.GlobalAssetMigrated);
						InstallationFactory.getInstance().save(installation);
					}
					return null;
				}
			});
		}
		catch(Exception e){
			log.warn(e);
			// Runs in a fresh transaction after the failed one rolled back, so the stored status
			// is still InstallationServiceExecuted and the guard in that method matches.
			reportInstalledWithGlobalMigrationError(context);
		}
	}
	
	/**
	 * Allowed from PackageInstalled, or from ExecuteInstallationServiceError so that a failed run
	 * can be retried; any other status returns NOOP untouched.
	 */
	private StateTransitionResult runInstallationService(final List<MigrationInstruction> migrationInstructions, final VersioningContext context) throws AlraNoException{
		
		try{
			return ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new AlraNoCallable<StateTransitionResult, AlraNoException>(){
				public StateTransitionResult call() throws AlraNoException{
					Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
					InstallationStatus status =  installation.getInstallationStatus();
					if(!status.equals(InstallationStatus.PackageInstalled) && !status.equals(InstallationStatus.ExecuteInstallationServiceError)){
						return StateTransitionResult.buildResult(installation.getInstallationStatus(), null, StateMachineAction.NOOP);
					}
					RuntimeServicesDelegateFactory.getInstance().newInstance().installSnapshot(context, migrationInstructions);
					installation.setStatus(InstallationStatus.InstallationServiceExecuted);
					InstallationFactory.getInstance().save(installation);
					return StateTransitionResult.buildResult(InstallationStatus.InstallationServiceExecuted, null, StateMachineAction.NOOP);
				}
				
			});
		}
		catch(Exception e){
			// Records the error in its own transaction, then rethrows the wrapped cause to
			// execute's caller.
			reportExecuteServiceInstallatonError(context);
			throw AlraNoException.asAlraNoException(e);
		}
	}
	
	private StateTransitionResult installPackage(final ExportImportPackage archive, final VersioningContext context, final List<MigrationInstruction> instructions) throws AlraNoException{
		
		// Branch IDs are made from the package before the transaction opens. The reader is closed
		// in finally even if ID generation throws.
		ExportImportPackageReader reader = archive.createReader();
		final Set<ID<POType.Branch>> newBranchIdSet;
		try {
			newBranchIdSet = ExportImportUtil.generateBranchId(reader, true);
		} finally {
			reader.close();
		}
		// The set is copied into an array for mutateInSingleTransaction, which takes the branch
		// IDs with the callable.
		ID<POType.Branch>[] arrayId = newBranchIdSet.toArray(new ID[newBranchIdSet.size()]);
		try{
			return VersionedAccess.get().mutateInSingleTransaction(new AlraNoCallable<StateTransitionResult, AlraNoException>(){
				public StateTransitionResult call() throws AlraNoException{
					Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
					// Runs from Scheduled or from InstalledPackagedError, which allows a retry
					// after a failed import.
					if(InstallationStatus.Scheduled.equals(installation.getInstallationStatus()) || InstallationStatus.InstalledPackagedError.equals(installation.getInstallationStatus())){
						ImportHelper.importDeploymentPackage(archive, false, newBranchIdSet);
						installation.setStatus(InstallationStatus.PackageInstalled);
						// Each instruction adds its own snapshot ID to the installation's list of
						// migrating instances; an empty list adds none.
						for(MigrationInstruction inst : instructions){
							installation.addSnapshotMigratingInstances(inst.getSnapshotId());
						}
						InstallationFactory.getInstance().save(installation);
						return StateTransitionResult.buildResult(InstallationStatus.PackageInstalled, null, StateMachineAction.NOOP);	
					}
					else{
						return StateTransitionResult.buildResult(installation.getInstallationStatus(), null, StateMachineAction.NOOP);
					}
				}
			}, arrayId);

		}
		catch(Exception e){
			reportInstallledPackagedError(context);
			throw AlraNoException.asAlraNoException(e);
		}
		
	}
	
	/**
	 * Each report method moves the status only from the one its step starts in. Example: a first
	 * failed import moves Scheduled to InstalledPackagedError. A failed retry finds
	 * InstalledPackagedError, so the status stays as it is.
	 */
	public static void reportInstallledPackagedError(final VersioningContext context) throws AlraNoException{
		ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
			public Object call() throws AlraNoException {
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				if(InstallationStatus.Scheduled.equals(installation.getInstallationStatus())){
					installation.setStatus(InstallationStatus.InstalledPackagedError);
					InstallationFactory.getInstance().save(installation);
				}
				return null;	
			}
			
		});
	}
	
	/**
	 * Only PackageInstalled becomes ExecuteInstallationServiceError. A failed retry that started
	 * from that error state leaves it unchanged.
	 */
	public static void reportExecuteServiceInstallatonError(final VersioningContext context) throws AlraNoException{
		ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
			public Object call() throws AlraNoException {
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				if(InstallationStatus.PackageInstalled.equals(installation.getInstallationStatus())){
					installation.setStatus(InstallationStatus.ExecuteInstallationServiceError);
					InstallationFactory.getInstance().save(installation);
				}
				return null;	
			}
		});
	}
	
	/**
	 * Only InstallationServiceExecuted becomes InstalledWithGlobalMigrationError, which earlyExit
	 * treats as finished.
	 */
	public static void reportInstalledWithGlobalMigrationError(final VersioningContext context) throws AlraNoException{
		ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
			public Object call() throws AlraNoException {
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				if(InstallationStatus.InstallationServiceExecuted.equals(installation.getInstallationStatus())){
					installation.setStatus(InstallationStatus.InstalledWithGlobalMigrationError);
					InstallationFactory.getInstance().save(installation);
				}
				return null;	
			}
			
		});
	}
	
	/**
	 * Only GlobalAssetMigrated becomes InstalledWithInstanceMigrationError. This class never calls
	 * it; execute's instance migration step neither checks nor sets a status.
	 */
	public static void reportInstalledWithInstanceMigrationError(final VersioningContext context) throws AlraNoException{
		ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
			public Object call() throws AlraNoException {
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				if(InstallationStatus.GlobalAssetMigrated.equals(installation.getInstallationStatus())){
					installation.setStatus(InstallationStatus.InstalledWithInstanceMigrationError);
					InstallationFactory.getInstance().save(installation);
				}
				return null;	
			}
		});
	}
	
	
	/**
	 * Sets InstalledSuccessfully whatever the current status is. After this, earlyExit returns
	 * EXIT on every later full run.
	 */
	public static void reportCompletedInstallation(final VersioningContext context) throws AlraNoException{
		ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<Object, AlraNoException>(){
			public Object call() throws AlraNoException {
				Installation installation = installationDao.acquireInstallationLock(context.getSnapshotId());
				installation.setStatus(InstallationStatus.InstalledSuccessfully);
				InstallationFactory.getInstance().save(installation);
				return null;	
			}
		});
	}
}
