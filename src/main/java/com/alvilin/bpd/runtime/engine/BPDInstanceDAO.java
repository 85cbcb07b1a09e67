package com.alvilin.bpd.runtime.engine;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDSearchableFieldImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.message.BPDDurableMessageRecheck;
import com.alvilin.bpd.runtime.engine.message.BPDMessageEventHelper;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.bpd.runtime.engine.util.BPDEngineUtils;
import com.alvilin.client.delegate.BPDAPIDelegateFactory;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceData;
import com.alvilin.client.persistence.BPDInstanceDataFactory;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRunnable;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.api.BusinessData;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.ejb.persistence.dao.ParticipantGroupDAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.EqualityUtils;
import com.alvilin.utility.GenericsUtils;
import com.alvilin.utility.db.DbUtils;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Allows saving and loading of {@link BPDInstance}s together with their {@link BPDInstanceData}.
 *
 */
public class BPDInstanceDAO
{
    private static final int MAX_ERROR_CHARS = 2000;
    private static final int MAX_ERROR_STACK_TRACE_CHARS = 2000;

    private static final Logger logger = Logger.getLogger(BPDInstanceDAO.class);

    /**
     * Creates a new {@link BPDInstance}, by saving a new instance data object to the database under
     * the {@link BPDInstanceFactory} POFactory.
     *
     * @param newId new BPDInstance id
     * @param bpdExecutionContext bpd execution context to save
     * @param bpdRef the original reference to the bpd model
     * @param rootVersioningContext the root versioning context must be a snapshot context
     * @throws AlraNoException
     */
    public static void createBPDInstance(BigDecimal newId, BPDExecutionContext bpdExecutionContext, Reference<POType.BPD> bpdRef, VersioningContext rootVersioningContext) throws AlraNoException {

        // Only snapshot contexts are accepted because the instance row stores a snapshot id and
        // tip flag, which getBPDExecutionContext later turns back into a context with
        // VersioningContext.forSnapshot.
        if (!rootVersioningContext.getType().equals(VersioningContext.Type.Snapshot)) {
            throw new IllegalArgumentException(rootVersioningContext + " must be a snaphshot context" );
        }

        // A new instance always starts at save sequence 1. Each later save writes the context's
        // sequence plus one to the instance row, and each load copies the row's value back into
        // the context.
        bpdExecutionContext.setSaveSequence(BigDecimal.valueOf(1L));
        // The reference is resolved once, against the root snapshot, so the cached BPD version
        // matches the snapshot recorded on the instance.
        ResolvedID<POType.BPD> resolvedId = Reference.resolve(rootVersioningContext, bpdRef);

        // save instance
        BPDInstance instance = BPDInstanceFactory.getInstance().create();
        instance.setTip(rootVersioningContext.isTip());
        instance.setSnapshotId(rootVersioningContext.getSnapshotId());
        instance.setBpdInstanceId(ID.get(POType.BPDInstance, newId));
        instance.setBpdRef(bpdRef);
        instance.setSaveSeq(bpdExecutionContext.getSaveSequence());
        instance.setExecutionStatus(BigDecimal.valueOf(bpdExecutionContext.getExecutionStatus()));
        setCachedBpdVersion(instance, resolvedId);

        // One Calendar reading is used for both the create and last-modified stamps, so a new row
        // has the two equal.
        Calendar now = Calendar.getInstance();
        Timestamp createDateTime = new Timestamp(now.getTime().getTime());
        instance.setCreateDatetime(createDateTime);
        instance.setLastModifiedDatetime(new Timestamp(now.getTime().getTime()));
        instance.setInstanceName(bpdExecutionContext.getInstanceName());
        // The context keeps the same create timestamp as the row. save() copies it back from the
        // context, so a different value here would overwrite the stored create time on the first
        // save.
        bpdExecutionContext.setCreateDateTime(createDateTime);

        BPDInstanceFactory.getInstance().save(instance);

        // Save data
        BPDInstanceData data = BPDInstanceDataFactory.getInstance().create();
        // The data row shares its numeric id with the instance row. getBPDExecutionContext relies
        // on this to find the serialized context from the instance id alone.
        data.setId(ID.get(POType.BPDInstanceData, newId));
        // The whole execution context is serialized into one data blob. Fields restored from the
        // instance row on load (save sequence, dates, name, status) are authoritative over
        // whatever the blob holds.
        data.setData(DAOHelper.serializeObject(bpdExecutionContext));
        BPDInstanceDataFactory.getInstance().save(data);

        //save alias values
        saveSearchableValues(bpdExecutionContext, newId);
    }

    /**
     * Loads a list of bpd instances
     * @param instanceIds a collection of bpd instance ids
     * @return a map of bpd ids to bpd instances.
     * @throws AlraNoException
     */
    public static Map<ID<POType.BPDInstance>,BPDInstance> loadBPDInstances( Collection<ID<POType.BPDInstance>> instanceIds ) throws AlraNoException {
        // Delegates to the server-side DAO of the same simple name that is registered in the
        // Registry. The fully qualified cast tells it apart from this class.
        return Registry.getInstance()
                .getObject( PsRegistryConstants.DAO_BPD_INSTANCE ).findByPrimaryKeys( instanceIds );
    }

    /**
     * Loads a {@link BPDInstance} from the database for a given instance id.
     *
     * @param instanceId the instance id
     * @return bpd instance
     * @throws AlraNoException
     */
    public static BPDInstance loadBPDInstance( ID<POType.BPDInstance> instanceId ) throws AlraNoException {
        return Registry.getInstance()
                .getObject( PsRegistryConstants.DAO_BPD_INSTANCE ).findByPrimaryKey( instanceId );
    }

    /**
     * Gets the BPD execution context from the database for the given instance.
     * @param instance instance
     * @return bpd execution context
     * @throws AlraNoException
     */
    public static BPDExecutionContext getBPDExecutionContext( BPDInstance instance ) throws AlraNoException {
        // The instrumentation period is closed in the finally block, so a missing instance or a
        // deserialization failure still ends the measurement.
        int period = ProcessServerInstrumentations.bpdLoadExecutionContext.begin( ID.getBigDecimal( instance.getBpdInstanceId() ) );

        try
        {
            // Get data
            BPDInstanceData data = BPDInstanceDataFactory.getInstance()
                .findByPrimaryKey(ID.get(POType.BPDInstanceData,
                        ID.getBigDecimal(instance.getBpdInstanceId())));
            // A missing data row is reported as a AlraNoException naming the instance id,
            // rather than returning null.
            if (data == null) throw new AlraNoException(MessageCache.getInstance().getMessage(
                "bpd.runtime.engine.BPDInstanceDAO.no_such_instance",
                new Object[] { instance.getBpdInstanceId() }
                        ));
    
            BPDExecutionContext result = (BPDExecutionContext) DAOHelper.loadObject(data.getData());
            // These values live on the instance row, not in the serialized blob, so they are
            // copied over after deserialization. A context saved and then loaded therefore carries
            // the row's save sequence, which is the old sequence plus one.
            result.setSaveSequence( instance.getSaveSeq() );
            result.setCreateDateTime(instance.getCreateDatetime());
            result.setDueDate(instance.getDueDate());
            result.setInstanceName(instance.getInstanceName());

            // updating executionStatus
            result.setExecutionStatus(instance.getExecutionStatus().intValue());

            //restore any state not set during deserialization.
            result.restoreAfterDeserialization(VersioningContext.forSnapshot(instance.getSnapshotId(), instance.getTip()), instance.getBpdRef());

            return result;
        }
        finally {
            ProcessServerInstrumentations.bpdLoadExecutionContext.end( period );
        }

    }

    /**
     * Saves the execution context of the given {@link BPDExecutionContext}, i.e by writing it to the database.
     *
     * @param bpdExecutionContext bpdExecutionContext to save
     * @throws AlraNoException
     */
    public static void save(BPDExecutionContext bpdExecutionContext) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("save(), bpdExecutionContext=" + bpdExecutionContext);
        }

        // The context's instance id keys both the instance row and the data row written below.
        BigDecimal instanceId = bpdExecutionContext.getInstanceId().getData();

        // First, update the save sequence attribute of the BPD instance
        BPDInstance instance = BPDInstanceFactory.getInstance()
                .findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
        // The row gets the incremented sequence, but the in-memory context keeps its old value.
        // For example, a context at 5 writes 6, and the next load hands back a context at 6.
        instance.setSaveSeq(bpdExecutionContext.getSaveSequence().add(BigDecimal.valueOf(1L)));
        instance.setExecutionStatus(BigDecimal.valueOf(bpdExecutionContext.getExecutionStatus()));
        // The create time is written back from the context. It comes from the row on load and from
        // createBPDInstance on creation, so it normally round-trips unchanged.
        instance.setCreateDatetime(bpdExecutionContext.getCreateDateTime());
        instance.setDueDate(bpdExecutionContext.getDueDate());
        instance.setInstanceName(bpdExecutionContext.getInstanceName());
        Calendar now = Calendar.getInstance();
        instance.setLastModifiedDatetime(new Timestamp(now.getTime().getTime()));
        BPDInstanceFactory.getInstance().save(instance);
        com.alvilin.server.ejb.externalclient.ExternalClientServicesCore.replyIfFinished(bpdExecutionContext);

        // Save data
        BPDInstanceData data = BPDInstanceDataFactory.getInstance().create();
        data.setRecordState(3);
        data.setId(ID.get(POType.BPDInstanceData, instanceId));
        data.setData(DAOHelper.serializeObject(bpdExecutionContext));
        BPDInstanceDataFactory.getInstance().save(data);

        // check termination process (2 = completed, 4 = terminated)
        boolean isComplete = bpdExecutionContext.getExecutionStatus() == 2
        || bpdExecutionContext.getExecutionStatus() == 4;

        // if execution complete, clean up message rails
        if (isComplete) {
            BPDMessageEventHelper.cleanUpInstance(bpdExecutionContext.getInstanceId().getData());
        }
        
        // if execution is not complete, schedule another job to check message rails.
        if (!isComplete && bpdExecutionContext.getMessageRechecks().size() > 0) {
            BPDSchedulerHelper.scheduleNotification(bpdExecutionContext.getInstanceId(),
                    new BPDDurableMessageRecheck(bpdExecutionContext.getMessageRechecks()));
        }
        // update execution status metrics
        switch(bpdExecutionContext.getExecutionStatus()){
        case 2:
            ProcessServerInstrumentations.bpdInstancesCompleted.
                    record(bpdExecutionContext.getRootDiagramName());
            break;
        case 4:
            ProcessServerInstrumentations.bpdInstancesTerminated.
                    record(bpdExecutionContext.getRootDiagramName());
            break;
        }
        //save alias values
        saveSearchableValues(bpdExecutionContext, instanceId);
    }


    /**
     * Marks an existing {@link BPDInstance} as failed and stores the error message and stack trace of the given throwable.
     * @param instanceId instance id
     * @param throwable throwable
     */
    public static void saveException(BPDInstanceId instanceId, Throwable throwable) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: saveException(), instanceId = " + instanceId + ", throwable = " + throwable);
        }

        try {

            BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
                    ID.get(POType.BPDInstance, instanceId.getData()));

            // Status 3 is the value this method stores when marking an instance failed.
            BigDecimal failedStatus = BigDecimal.valueOf(3L);

            // Add one to the count of failed instances when they change state to error.
            if (!failedStatus.equals(instance.getExecutionStatus())) {
                ProcessServerInstrumentations.bpdInstancesFailed.record(instanceId.getData());
            }

            instance.setExecutionStatus(failedStatus);
            // Message and stack trace are each cut to at most 2000 characters by BPDEngineUtils
            // before they are stored.
            instance.setError(BPDEngineUtils.getErrorMessage(throwable, MAX_ERROR_CHARS));
            instance.setErrorStackTrace(BPDEngineUtils.getErrorStackTrace(throwable, MAX_ERROR_STACK_TRACE_CHARS));

            BPDInstanceFactory.getInstance().save(instance);

        } catch (Exception e) {
            logger.error("Cannot store the exception data in the BPD Instance table, reason: " + e, e);
        }
    }

    /**
     * Delete the instance data from the LSW tables, this transaction is being carried in a DB connection while
     * deleting child tables.
     * @param instanceId the instance id to delete
     * @throws AlraNoException
     */
    public static void delete(BPDInstanceId instanceId) throws AlraNoException {
        if (logger.isDebugEnabled())
        {
            logger.debug("delete(" + instanceId + ")");
        }
        try
        {
            Connection connection = getConnection();
            try
            {
                // All deletion, including child tables, happens inside the stored procedure in one
                // call. This class only commits the result.
                CallableStatement st = connection.prepareCall("{CALL LSW_BPD_INSTANCE_DELETE(?)}");
                try
                {
                    st.setBigDecimal( 1, instanceId.getData() );
                    st.execute();
                }
                finally
                {
                    st.close();
                }
            }
            finally
            {
                // Commit failures are ignored so that the connection is still closed. If the
                // commit fails, the close still runs.
                try
                {
                    connection.commit();
                }
                catch (Exception ignored)
                {
                }
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        catch (NamingException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Suspends the bpd instance and updates the instance state accordingly
     * @param id the instance id
     * @throws SQLException
     * @throws NamingException
     * @throws AlraNoException
     */
    public static void suspendInstance(BPDInstanceId id) throws SQLException, NamingException, AlraNoException
    {
        Connection connection = getConnection();
        try
        {
            // The task suspend SQL comes from server configuration. Its only parameter is the
            // instance id.
            PreparedStatement statement = connection.prepareStatement(TWConfiguration.getInstance().getServer().getBpdEngine().getSuspendTasksSql());
            try
            {
                statement.setBigDecimal( 1, id.getData() );
                statement.execute();
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            try
            {
                connection.commit();
            }
            catch (Exception ignored)
            {
            }
            connection.close();
        }

        BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, id.getData()));
        // Status 6 is the value written after the instance's tasks are suspended.
        instance.setExecutionStatus(BigDecimal.valueOf(6L));
        BPDInstanceFactory.getInstance().save(instance);
    }

    /**
     * Resumes a suspended instance
     * @param id the instance id
     * @throws SQLException
     * @throws NamingException
     * @throws AlraNoException
     */
    public static void resumeInstance(BPDInstanceId id) throws SQLException, NamingException, AlraNoException
    {
        Connection connection = getConnection();
        try
        {
            // The task resume SQL comes from server configuration. Its only parameter is the
            // instance id.
            PreparedStatement statement = connection.prepareStatement(TWConfiguration.getInstance().getServer().getBpdEngine().getResumeTasksSql());
            try
            {
                statement.setBigDecimal( 1, id.getData() );
                statement.execute();
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            try
            {
                connection.commit();
            }
            catch (Exception ignored)
            {
            }
            connection.close();
        }

        BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, id.getData()));
        // A resumed tip instance is moved to the latest snapshot of its branch before its status
        // is set, so it continues on current definitions.
        updateInstanceCacheIfNecessary(instance);
        // Status 1 is the value written on resume.
        instance.setExecutionStatus(BigDecimal.valueOf(1L));
        BPDInstanceFactory.getInstance().save(instance);
        ProcessServerInstrumentations.bpdInstancesResumed.record( id.getData() );
    }

    /**
     * Update a bpd instances history version if its a tip instance. the tip instances bpd instance updates
     * with the latest snapshot.
     * @param instance the bpd instance being updated
     * @throws AlraNoException
     */
    public static void updateInstanceCacheIfNecessary(BPDInstance instance) throws AlraNoException {
        // Only tip instances follow the latest snapshot. Other instances stay on their recorded
        // snapshot until migrateToNewSnapshot is called.
        if (instance.getTip()){
            // determine the snapshot ID to migrate the instance to.
            VersioningContext context = VersioningContext.forLatestSnapshotInSameBranch(instance.getSnapshotId(), true);
            // Nothing is saved when the instance is already on the latest snapshot.
            if (!context.getSnapshotId().equals(instance.getSnapshotId())){
                // if a snapshot update is required we are doing an auto migrate
                if (logger.isDebugEnabled()) {
                    logger.debug("Auto-migrating tip instance " + instance.getId() + " to snapshot " + context.getSnapshotId());
                }
                updateCachedValues(instance, context);
            }
        }
    }

    /**
     * Migrates a 'history' bpd instance from its current snashop to a new snapshot. This
     * includes, updating the cached bpd version and cached activity,form,start ref for any tasks associated with
     * this process instance.
     * @param instance the bpd instance that is being migrated
     * @param snapshotID the destination snapshot id
     * @throws AlraNoException
     */
    public static void migrateToNewSnapshot(BPDInstance instance, ID<POType.Snapshot> snapshotID) throws AlraNoException {

        // Tasks are migrated before the instance row, and each uses the same target context.
        VersioningContext context = VersioningContext.forSnapshot( snapshotID);

        migrateTask(instance, context );
        updateCachedValues( instance, context);
    }

    /**
     * The snapshot id is always moved to the new context and the row is always saved, even when
     * the BPD cannot be found there. In that case the cached BPD version keeps its old value.
     */
    private static void updateCachedValues( BPDInstance instance, VersioningContext context) throws AlraNoException {

        instance.setSnapshotId(context.getSnapshotId());
        boolean updateCachedVersion = true;
        // If the old reference no longer resolves in the new snapshot, a breadth-first search by
        // target id looks for an equivalent reference before the process is given up on.
        if (!ReferenceFixerHelper.resolvesToExistingObject( context, instance.getBpdRef())){
            Reference<POType.BPD> newBpdRef = ReferenceHelper.breadthFirstIdSearch(context, Reference.getTargetId(instance.getBpdRef()));
            if (newBpdRef != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Instance " + instance.getBpdInstanceId() + " on new context " + context +
                            " replaced bpd ref " + instance.getBpdRef() +
                            " with " + newBpdRef);
                }
                instance.setBpdRef(newBpdRef);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Instance " + instance.getBpdInstanceId() + " on new context " + context +
                            " cannot find bpd ref " + instance.getBpdRef() + " not updating cached values");
                }
                //unable to find the process in the new snapshot, skip updating cached values.
                updateCachedVersion = false;
            }

        }
        if ( updateCachedVersion ){
            // When the search above found a replacement, the reference resolved here is the new
            // one.
            ResolvedID<POType.BPD> rid = Reference.resolveQuietly( context, instance.getBpdRef() );
            setCachedBpdVersion( instance, rid );
        }
        BPDInstanceFactory.getInstance().save( instance );
    }

    /**
     * Each task reference is replaced only when it no longer resolves in the new context and a
     * replacement is found. Otherwise the old reference is kept.
     */
    private static void updateTaskCachedStartProcessRef(Task task, VersioningContext context)  throws AlraNoException {
        Reference<POType.TWProcess> startProcessRef = task.getStartProcessRef();
        Reference<POType.TWProcess> newStartProcessRef = lookupNewReference(startProcessRef, context);
        if (newStartProcessRef != null){
            task.setStartProcessRef(newStartProcessRef);
        }
    }

    private static void updateTaskCachedExternalActivity( Task task, VersioningContext context) throws AlraNoException {
        Reference<POType.ExternalActivity> externalActivityRef = task.getAttachedExtActivityRef();
        Reference<POType.ExternalActivity> newExternalActivityRef = lookupNewReference(externalActivityRef, context);
        if (newExternalActivityRef != null) {
            task.setAttachedExtActivityRef(newExternalActivityRef);
        }
    }

    private static void updateTaskCachedFormRef(Task task, VersioningContext context) throws AlraNoException {
        //update task's cached values for form
        Reference<POType.InfoPathForm> infoPathFormRef = task.getAttachedFormRef();
        Reference<POType.InfoPathForm> newFormRef = lookupNewReference(infoPathFormRef, context);
        if (newFormRef != null) {
            task.setAttachedFormRef(newFormRef);
        }
    }

    /**
     * Returns null when the old reference is null, when it still resolves in the context, or when
     * no replacement is found. Callers treat null as "keep the current reference".
     */
    private static <T extends POType<T>> Reference<T> lookupNewReference(Reference<T> oldRef, VersioningContext context) throws AlraNoException {
        Reference<T> newRef = null;
        if ( oldRef != null && !ReferenceFixerHelper.resolvesToExistingObject( context, oldRef)) {
            newRef = ReferenceHelper.breadthFirstIdSearch(context, Reference.getTargetId(oldRef));
        }
        return newRef;
    }


    /**
     * The version lookup must run inside read access for the reference's own versioning context,
     * because getThreadSnapshotContext reads the context bound by that call.
     */
    private static void setCachedBpdVersion( final BPDInstance instance, final ResolvedID<POType.BPD> rid ) throws AlraNoException
    {
        VersionedAccess.get()
                .readAccess( rid.getVersioningContext(), new AlraNoRunnable()
                {
                    public void run() throws AlraNoException
                    {
                        POVersionSummary<POType.BPD> bpdSummary = VersionedAccess
                                .get().getThreadSnapshotContext().getPOVersionSummary( rid.getId() );
                        instance.setCachedBpdVersionId( bpdSummary.getVersionId() );
                    }
                } );
    }

    /**
     * Group ids are recomputed for every task the configured query returns for this instance. The
     * tasks are then saved together in one batch after the loop.
     */
    private static void migrateTask(BPDInstance instance, VersioningContext newRootVersioningContext)
            throws AlraNoException {
        ParticipantGroupDAO dao = Registry.getInstance().getObject(
                PsRegistryConstants.DAO_PARTICIPANT_GROUP );
        try
        {
            Connection connection = getConnection();
            try {
                PreparedStatement statement = connection.prepareStatement(TWConfiguration.getInstance().getServer().getBpdEngine().getFindTasksAssignedToParticipantGroups());
                try
                {
                    // The query takes the instance id as its single parameter. Column 1 is the
                    // task id, column 2 the participant id, and column 3 the current group id.
                    statement.setBigDecimal( 1, ID.getBigDecimal( instance.getId() ) );
                    ResultSet rs = statement.executeQuery();
                    try
                    {
                        List<Task> tasks = CollectionsFactory.newArrayList();
                        while ( rs.next() )
                        {
                            ID<POType.Task> taskId = ID.get( POType.Task, rs.getBigDecimal(1) );
                            Task task = TaskFactory.getInstance().findByPrimaryKey(taskId);

                            // If this task is assigned to a Participant...
                            if ( rs.getString( 2 ) != null )
                            {
                                // The group ID that has been set will be a negative value if it was
                                // a role group that was mapped to a user or it will be the ID of a
                                // group if that group is mapped. All we're looking for here is the
                                // operand (+/-) so we made it a 1.
                                BigDecimal oldGroupId = rs.getBigDecimal(3);
                                // This divides the id by its absolute value to get its sign. For
                                // example, -42 gives -1 and 17 gives 1. A group id of 0 makes the
                                // division throw, and the outer catch turns that into a
                                // AlraNoException.
                                BigDecimal negated = oldGroupId.divide( oldGroupId.abs() );

                                ID<POType.Participant> participantId = ID.get(
                                        POType.Participant, rs.getString(2) );
                                ID<POType.UserGroup> newGroupId = dao.findGroup(
                                        newRootVersioningContext, participantId );
                                // Sometimes we are not able to find the group id.
                                // The group may have been deleted and not be present in
                                // other snapshots.
                                if ( newGroupId != null )
                                {
                                    // Set the participant's group id on the task record.
                                    task.setGroupId( ID.get( POType.UserGroup, negated.multiply(
                                            ID.getBigDecimal( newGroupId ) ) ) );
                                }
                                else
                                {
                                    logger.warn(  "Unable to find a security group for the participant associated with "
                                            + "task: " + ID.getBigDecimal( taskId ));
                                }
                            }
                            else
                            {
                                // Tasks without a participant keep the group id they already have.
                                task.setGroupId( ID.get( POType.UserGroup, rs.getBigDecimal(3) ) );
                            }
                            ID<POType.Snapshot> snapshotId = newRootVersioningContext.getSnapshotId();
                            //POs that carry over from snapshot to snapshot also carry over the SnapshotId.  By taking a versioning context
                            //it is implied that this method handle migrating an instance to a newer snapshot.
                            task.setSnapshotId(snapshotId);

                            //update task's cached values for external activity
                            updateTaskCachedExternalActivity( task, newRootVersioningContext);

                            //update task's cached values for form
                            updateTaskCachedFormRef(task, newRootVersioningContext);

                            //update task's cached values for the start process event ref
                            updateTaskCachedStartProcessRef(task, newRootVersioningContext);

                            tasks.add(task);
                        }

                        // Update tasks
                        TaskFactory.getInstance().save( tasks );
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                try
                {
                    connection.commit();
                }
                catch (Exception ignored)
                {
                }
                connection.close();
            }
        }
        catch (Exception ex)
        {
            throw AlraNoException.asAlraNoException(ex);
        }
    }

    /**
     * Updates sharepoint site url column with the specified property value.
     *
     * @param id instance id which its sharepoint site url needs to be updated
     * @param sharepointSiteURL sharepoint site url
     * @throws SQLException
     * @throws NamingException
     * @throws AlraNoException
     */
    public static void updateSharepointSiteURL(BPDInstanceId id, String sharepointSiteURL) throws SQLException, NamingException, AlraNoException
    {
        Connection connection = getConnection();
        try
        {
            PreparedStatement statement = connection.prepareStatement(TWConfiguration.getInstance().getServer().getBpdEngine().getUpdateSharepointSiteUrlSql());
            try
            {
                // The first parameter is the URL and the second is the instance id, matching the
                // order the configured SQL expects.
                statement.setString(1, sharepointSiteURL);
                statement.setBigDecimal(2, id.getData());
                statement.execute();
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            try
            {
                connection.commit();
            }
            catch (Exception ignored)
            {
            }
            connection.close();
        }
    }

    private static Connection getConnection() throws ServiceLocatorException, SQLException, NamingException
    {
        // Every connection comes from the same JNDI data source. Each caller commits and closes
        // its own connection.
        Object o = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB");
        DataSource datasource = (DataSource) PortableRemoteObject.narrow(o, DataSource.class);
        return datasource.getConnection();
    }

    /**
     * Existing alias rows are updated and only the ones left over are inserted. Saving twice
     * therefore does not duplicate rows for the same instance and alias.
     */
    private static void saveSearchableValues(BPDExecutionContext execContext, BigDecimal bpdInstanceId) throws AlraNoException {
        Map<String,SearchableValue> valueMap = getSearchableValues( execContext );

        // When there are no searchable values, no connection is opened.
        if (valueMap.isEmpty()) {
            return;
        }

        // A copy is made so that entries can be removed while iterating without changing the map.
        List<SearchableValue> values = new LinkedList<SearchableValue>( valueMap.values() );

        //trap exceptions and rethrow AlraNoException

        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = getConnection();
            // try doing an update first, deleting values that successfully update
            statement = connection.prepareStatement(" UPDATE LSW_BPD_INSTANCE_VARIABLES "
                                                    + " SET BOOLEAN_VALUE=?, STRING_VALUE=?, INT_VALUE=?, DEC_VALUE=?, DATE_VALUE=?, VARIABLE_TYPE=? "
                                                    + "  WHERE BPD_INSTANCE_ID=? AND ALIAS=? ");

            for (Iterator<SearchableValue> it = values.iterator(); it.hasNext(); ) {
                SearchableValue searchableValue = it.next();
                // All five value columns are cleared on every row, and then at most one is filled
                // according to the variable's type. A null value, or a type that matches no
                // branch, leaves all five null.
                statement.setNull(1, Types.VARCHAR);
                statement.setNull(2, Types.VARCHAR);
                statement.setNull(3, Types.INTEGER);
                statement.setNull(4, Types.DECIMAL);
                statement.setNull(5, Types.TIMESTAMP);
                statement.setString(6, searchableValue.variableType.getName());
                statement.setBigDecimal(7, bpdInstanceId);
                statement.setString(8, searchableValue.searchableField.getName());
                Object value = searchableValue.value;
                if (value != null) {
                    TWClass twType = searchableValue.variableType;
                    if (twType.isBaseTypeBoolean()){
                        // Booleans are stored as the strings "1" and "0" in a character column.
                        statement.setString(1, ((Boolean) value).booleanValue() ? "1" :"0");
                    }else if (twType.isBaseTypeString()){
                        statement.setString(2, (String) value);
                    }else if (twType.isBaseTypeInteger()){
                        statement.setObject(3, (Number) value, Types.INTEGER);
                    }else if (twType.isBaseTypeDecimal()){
                        statement.setObject(4, (Number) value, Types.DECIMAL);
                    }else if (twType.isTime() || twType.isBaseTypeTime() || twType.isDate() || twType.isBaseTypeDate()){
                        Calendar c = (Calendar) value;
                        statement.setTimestamp(5, new Timestamp(c.getTimeInMillis()));
                    }
                }
                // An alias whose row was updated is removed from the list, so the insert below
                // only covers aliases with no existing row.
                if (statement.executeUpdate() > 0) {
                    // don't insert
                    it.remove();
                }
            }
            statement.close();

            // When every alias was updated, the insert statement is never prepared.
            if (values.isEmpty()) {
                return;
            }

            statement = connection.prepareStatement(" INSERT INTO LSW_BPD_INSTANCE_VARIABLES "
                    + " (BPD_INST_VARS_ID, BPD_INSTANCE_ID, VARIABLE_NAME, ALIAS, "
                    + " BOOLEAN_VALUE, STRING_VALUE, INT_VALUE, DEC_VALUE, DATE_VALUE, VARIABLE_TYPE) "
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            for (Iterator<SearchableValue> it = values.iterator(); it.hasNext(); ) {
                SearchableValue searchableValue = it.next();

                // Each new row takes its own key from the primary key generator for this table.
                statement.setBigDecimal( 1, PKGeneratorSingleton.getInstance().getNextPK( "LSW_BPD_INSTANCE_VARIABLES" ) );
                statement.setBigDecimal(2, bpdInstanceId);
                // The column named VARIABLE_NAME receives the value expression stored in the
                // SearchableValue, for example "tw.local.customer.name".
                statement.setString(3, searchableValue.variableName);
                statement.setString(4, searchableValue.searchableField.getName());
                statement.setNull(5, Types.VARCHAR);
                statement.setNull(6, Types.VARCHAR);
                statement.setNull(7, Types.INTEGER);
                statement.setNull(8, Types.DECIMAL);
                statement.setNull(9, Types.TIMESTAMP);
                statement.setString(10, searchableValue.variableType.getName());

                Object value = searchableValue.value;
                if (value != null) {
                    TWClass twType = searchableValue.variableType;
                    if (twType.isBaseTypeBoolean()){
                        statement.setString(5, ((Boolean) value).booleanValue() ? "1" :"0");
                    }else if (twType.isBaseTypeString()){
                        statement.setString(6, (String) value);
                    }else if (twType.isBaseTypeInteger()){
                        statement.setObject(7, (Number) value, Types.INTEGER);
                    }else if (twType.isBaseTypeDecimal()){
                        statement.setObject(8, (Number) value, Types.DECIMAL);
                    }else if (twType.isTime() || twType.isBaseTypeTime() || twType.isDate() || twType.isBaseTypeDate()){
                        Calendar c = (Calendar) value;
                        statement.setTimestamp(9, new Timestamp(c.getTimeInMillis()));
                    }
                }

                statement.addBatch();
            }
            // The inserts are sent together as one batch.
            statement.executeBatch();

        } catch (Exception ex) {
            // Any failure is logged and rethrown as a AlraNoException. The statement and
            // connection are closed quietly whatever happens.
            logger.error(ex);
            throw AlraNoException.asAlraNoException(ex);
        } finally {
            DbUtils.closeQuietly(statement);
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Returns a map from alias to value.  If two values of a variable are referenced by two aliases, then the map will store
     * the latest value for each alias.
     * @param executionContext execution context
     * @return a map of values for alias names
     */
    private static Map<String,SearchableValue> getSearchableValues(BPDExecutionContext executionContext) throws AlraNoException {
        // A TreeMap keyed by alias keeps at most one value per alias, and iterating it gives the
        // aliases in sorted order.
        Map<String,SearchableValue> searchableValues = new TreeMap<String,SearchableValue>();


        // get list of searchable fields with their diagrams
        List<BPDExecutionTreeNode> contextNodes = new LinkedList<BPDExecutionTreeNode>();
        // collect the nodes that own their own local symbol table, then iterate over them below.
        new BPDExecutionTreeNodeBreadthFirstTraversal(){
            protected void visitNode(BPDExecutionTreeNode node) {
                BPDExecutionTreeNode parent = node.getParent();
                // Only the root and nodes with a symbol table different from their parent's are
                // kept, so each symbol table is read once. Nodes that share a parent's table would
                // only repeat its values.
                if (parent == null || (node.getLocalSymbolTable() != parent.getLocalSymbolTable())) {
                    contextNodes.add(node);
                }
            }
        }.traverse(executionContext.getExecutionTree().getRoot());

        String localPrefix = "tw.local.";
        for (BPDExecutionTreeNode node : contextNodes) {
            VersioningContext context = node.getVersioningContext();
            BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl) node.getDiagramQuietly();
            // Nodes whose diagram cannot be loaded are skipped quietly.
            if (diagram != null) {
                // Searchable fields are read from the first pool of the diagram only.
                BPDPoolImpl pool = (BPDPoolImpl) diagram.getPools().get(0);
                List<BPDSearchableFieldImpl> searchableFields = (List<BPDSearchableFieldImpl>) GenericsUtils.toT( pool.getSearchableFields() );
                BusinessData businessData = BPDAPIDelegateFactory.getInstance().newInstance().getBusinessData( context, diagram.getId() );
                for(BPDSearchableFieldImpl searchableField : searchableFields){
                    String alias = searchableField.getName();
                    String valueExpression = searchableField.getValueExpression().getExpression();
                    // Every searchable expression must start with "tw.local.". Any other
                    // expression aborts the whole save with a AlraNoException.
                    if (!valueExpression.startsWith(localPrefix)) {
                        throw new AlraNoException("Invalid searchable field value expression: "  + valueExpression);
                    }

                    // determine if varibale still exists on diagram.
                    String businessDataVariableName = valueExpression.substring(localPrefix.length());
                    BusinessData.Variable variable = findBusinessDataVariable(businessData, businessDataVariableName);

                    //may be deleted
                    if ( variable == null ){
                        logger.warn("Variable marked as searchable has been deleted.  " +
                                    "To eliminate this warning, re-create this variable and deselect \"Available in Search\" in the authoring environment: " +
                                    valueExpression);
                        continue;
                    }

                    // strip off variable attributes
                    String localVariableName = businessDataVariableName;
                    // Only the top-level variable name is used to read the symbol table. For
                    // example, "customer.name" becomes "customer".
                    int pos = localVariableName.indexOf(".");
                    if (pos != -1) {
                        localVariableName = localVariableName.substring(0, pos);
                    }

                    Object value = null;

                    //if symTableMap is null, then this variable may have been an In/Out parameter and been removed from the stack
                    //a null modification time will also mean that any prior values for this variable will not be updated.
                    if (node.getLocalSymbolTable().get(localVariableName) != null) {
                        try {
                            value = node.evaluateExpression(valueExpression, "BPDInstanceDAO.getAliasValues");
                        } catch (AlraNoException ex) {
                            logger.warn("Evalutation failed for value expression:" + valueExpression + " for searchable field with alias: " + alias + " in Business Process Definition: " + diagram.getName(), ex);
                            // don't throw exception, just log warning
                        }
                    }

                    Long modificationTime = node.getLocalSymbolTable().getModificationTime(localVariableName);

                    // check if alias was previously added and keep most recent value with lower level node taking precedence if modtimes equal
                    boolean updateValue = false;

                    SearchableValue searchableValue = searchableValues.get(alias);
                    if (searchableValue != null) {
                        Long lastModificationTime = searchableValue.modificationTime;
                        // if modification times are the same, then only replace previous value with one non-null.
                        if (EqualityUtils.objectsEqual(modificationTime, lastModificationTime)) {
                            if (value != null && searchableValue.value == null) {
                                updateValue = true;
                            }
                        }
                        // if mod times are not the same, then update only if previous modification time is null or that of last searchableValue is less than new value.
                        else if (lastModificationTime == null || (modificationTime != null && modificationTime.compareTo(lastModificationTime) > 0)) {
                            updateValue = true;
                        }
                    } else {
                        updateValue = true;
                    }

                    if (updateValue) {
                        searchableValues.put( alias,
                                              new SearchableValue( searchableField,
                                                                   node,
                                                                   valueExpression,
                                                                   variable.getTwType(),
                                                                   value,
                                                                   modificationTime) );
                    }

                }
            }

        }
        return searchableValues;
    }
    

    /**
     * Returns the versioning context under which the (history snapshot) instance should execute.
     * @param instanceId instance id
     * @return versioning context
     */
    public static VersioningContext getVersioningContext(BigDecimal instanceId) throws AlraNoException {
       // Tip instances get a context that carries the tip flag together with their recorded
       // snapshot.
       BPDInstance instance =  BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
       return VersioningContext.forSnapshot(instance.getSnapshotId(), instance.getTip());
    }

    private static BusinessData.Variable findBusinessDataVariable(BusinessData businessData, String variableName) {
        for (BusinessData.Variable variable : businessData.getVariables()) {
            // Names are matched exactly. The first variable with that name is returned, and null
            // means it is not in the diagram's business data.
            if (variable.getName().equals(variableName))
                return variable;
        }
        return null;
    }

    /**
     * One searchable value per alias: its field, the node it came from, its value expression, its
     * type, the evaluated value (which may be null), and the symbol-table modification time used
     * to choose between nodes.
     */
    private static class SearchableValue {
        final BPDSearchableFieldImpl searchableField;
        final BPDExecutionTreeNode node;
        final String variableName;
        final TWClass variableType;
        final Object value;
        final Long modificationTime;
        public SearchableValue(BPDSearchableFieldImpl searchableField, BPDExecutionTreeNode node, String variableName, TWClass variableType, Object value, Long modificationTime) {
            this.searchableField = searchableField;
            this.node = node;
            this.variableName = variableName;
            this.variableType = variableType;
            this.value = value;
            this.modificationTime = modificationTime;
        }
    }

    /**
     * Returns the root diagram in the bpd execution tree as opposed
     * to the bpd instance (POD) which has a reference to the bpd
     * (BPD) but not the diagram
     *
     * @param instance instance
     * @return root bpd diagram model
     * @throws AlraNoException
     */
    public static BPDBusinessProcessDiagram getRootBPDExecutionTreeNodeDiagram(final BPDInstance instance) throws AlraNoException
    {
        // This loads and deserializes the full execution context just to reach the root node's
        // diagram.
        BPDExecutionContext executionContext = getBPDExecutionContext(instance);
        BPDExecutionTree treeNode = executionContext.getExecutionTree();

        return treeNode.getRoot().getDiagram();
    }
}
