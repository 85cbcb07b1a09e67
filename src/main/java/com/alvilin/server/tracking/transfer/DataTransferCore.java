package com.alvilin.server.tracking.transfer;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.client.delegate.APIServicesDelegate;
import com.alvilin.client.delegate.APIServicesDelegateFactory;
import com.alvilin.client.delegate.DataTransferDelegate;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.core.GUID;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.DataTransferConfig;
import com.alvilin.core.config.performanceserver.PerformanceServerConfig;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.TsRegistryConstants;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;
import com.alvilin.server.tracking.loader.LockHolder;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.DbUtils.ConnectionExecuteFunction;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SpringConnectionFactory;
import com.alvilin.utility.spring.TransactionType;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * The DataTransferCore takes data (in raw blocks) out of the Process Server
 * database and moves them to the Performance Server.
 * <p/>
 * Rows are claimed in blocks under a generated claim id, then selected, loaded
 * and deleted while the claim is held, so a processor that dies in the middle
 * of a transfer leaves its rows in place. Claims that have expired are released
 * so other processors can claim the rows again.
 * <p/>
 * If a block fails, its records are processed again one at a time. A record
 * that still fails is recorded, with its exception, in the error table so that
 * an admin can diagnose the problem.
 * <p/>
 * Rows in the error table are retried on each transfer.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.tracking.DataTransferBean")
public class DataTransferCore implements DataTransferDelegate
{


    private static final Logger logger = Logger.getLogger("com.alvilin.server.tracking.loadlog");
    private Random random = new Random();


    private static final DataTransferCore instance = new DataTransferCore();


    public static DataTransferCore getInstance()
    {
        return instance;
    }


    /**
     * Transfer data from the Process Server to the Performance Server.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void transferData()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Data transfer from Process Server to Performance Server started.");
        }
        // Only identifies this run in the logs. Every call shares the same singleton, so this
        // value is the same each time.
        int identifier = this.hashCode();
        try
        {
            // If the lock fails, the failure is only logged and the transfer goes ahead anyway.
            LockHolder.lockSystemTable();
        }
        catch (AlraNoException e)
        {
            logger.error("Could not lock system table.", e);
        }
        try
        {
            // If representation actions are pending, nothing is claimed and nothing is
            // reprocessed. The next transfer picks up the rows.
            if (APIServicesDelegateFactory.getInstance().newInstance().areRepresentationActionsPending())
            {
                if (logger.isInfoEnabled())
                    logger.info("Modifications are pending. Data transfer deferred until later.");
                return;
            }
        }
        catch (AlraNoException e)
        {
            logger.error("Exception occured checking for pending modifications.", e);
            return; //If pending modifications can't be checked, skip this transfer.
        }
        // The decrement is not in a finally, so an unchecked exception from either step leaves
        // this counter raised.
        PerformanceServerInstrumentations.runningProcessors.increment();
        transferFromProcessServers(identifier);
        // Runs after the main transfer, so error-table rows are retried in the same transaction
        // scope as that transfer.
        reprocessErrors(identifier);
        PerformanceServerInstrumentations.runningProcessors.decrement();
        if (logger.isInfoEnabled())
        {
            logger.info("Data transfer from Process Server to Performance Server completed.");
        }
    }


    /**
     * Transfer the normal data in the process server.
     */
    private void transferFromProcessServers(int identifier)
    {
        PerformanceServerConfig performanceServerConfig = TWConfiguration.getInstance().getPerformanceServer();
        int transferBlockSize = performanceServerConfig.getTransferBlockSize();
        DataTransferConfig
            dataTransferConfig = performanceServerConfig.getDataTransfer();
        int timeToLive = dataTransferConfig.getClaimTimeToLive();
        SqlStrings sql = new SqlStrings(dataTransferConfig.getClaimBlockStatement(),
                                        dataTransferConfig.getSelectBlockStatement(),
                                        dataTransferConfig.getDeleteBlockStatement(),
                                        dataTransferConfig.getDeleteOneRowStatement(),
                                        dataTransferConfig.getReleaseBlockStatement());
        final String errorInsertSql = dataTransferConfig.getErrorInsertStatement();
        ErrorProcessorFactory transferFactory = new ErrorProcessorFactory()
        {
            @Override
            public ConnectionExecuteFunction<Void> getErrorRecorder(TrackingData trackingData, Exception e,
                                                                     String claimId)
            {
                // New errors are inserted into the error table, and then the source row is deleted
                // under the claim. The record therefore moves out of the source table and into the
                // error table.
                return new RecordOneError(trackingData, e, claimId, errorInsertSql, sql.getDeleteOneRowSql());
            }
        };
        int totalCount = processByClaim(TsRegistryConstants.PROC_DB,
                                              sql,
                                              transferFactory,
                                              transferBlockSize,
                                              timeToLive,
                                              identifier);
        if (logger.isInfoEnabled())
            logger.info("Transferred " + totalCount + " records to Performance Server.");
    }


    /**
     * Retry the records that were previously recorded in the error table.
     */
    private void reprocessErrors(int identifier)
    {
        PerformanceServerConfig performanceServerConfig = TWConfiguration.getInstance().getPerformanceServer();
        int transferBlockSize = performanceServerConfig.getTransferBlockSize();
        DataTransferConfig dataTransferConfig = performanceServerConfig.getDataTransfer();
        int timeToLive = dataTransferConfig.getClaimTimeToLive();
        SqlStrings sql = new SqlStrings(dataTransferConfig.getClaimErrorBlockStatement(),
                                        dataTransferConfig.getSelectErrorBlockStatement(),
                                        dataTransferConfig.getDeleteErrorBlockStatement(),
                                        dataTransferConfig.getDeleteOneErrorRowStatement(),
                                        dataTransferConfig.getReleaseErrorBlockStatement());

        final String errorUpdateSql = dataTransferConfig.getErrorUpdateStatement();
        ErrorProcessorFactory processFactory = new ErrorProcessorFactory()
        {

            @Override
            public ConnectionExecuteFunction<Void> getErrorRecorder(TrackingData trackingData, Exception e,
                                                                    String claimId)
            {
                // A record in the error table that fails again is updated in place with the newer
                // exception, and the row stays in that table.
                return new UpdateOneError(trackingData, e, claimId, errorUpdateSql);
            }
        };
        // Uses the default JDBC data source, which holds the error table, whereas the main
        // transfer reads from PROC_DB.
        int totalCount = processByClaim(sql, processFactory, transferBlockSize, timeToLive, identifier);
        if (totalCount > 0 && logger.isInfoEnabled())
            logger.info("Data transfer processed " + totalCount + " records that were previously in error.");
    }


    /**
     * Claim and process a block of tracking data to transfer to the Performance
     * Server.
     *
     * @param identifier       just used for logging
     * @param processBlockSize the size of the group to actually process
     *                         everything.
     * @param timeToLive       The amount of time a claim is 'alive' in the Process Server.
     *                         If a claim has not completed after that amount of time, we will assume it is dead
     *                         and release it for other processors
     */
    private int processByClaim(SqlStrings sql, ErrorProcessorFactory factory, int processBlockSize, int timeToLive,
                               int identifier)
    {
        return processByClaim(RegistryConstants.JDBC_DATASOURCE, sql, factory, processBlockSize, timeToLive, identifier);
    }


    /**
     * Claim and process a block of tracking data to transfer to the Performance
     * Server.
     *
     * @param dataSource       The data source for the process server that we're taking the data out of
     * @param identifier       just used for logging
     * @param processBlockSize the size of the group to actually process
     *                         everything.
     * @param timeToLive       The amount of time a claim is 'alive' in the Process Server.
     *                         If a claim has not completed after that amount of time, we will assume it is dead
     *                         and release it for other processors
     */
    private int processByClaim(Registry.Key<DataSource> dataSource, SqlStrings sql, ErrorProcessorFactory factory,
                               int processBlockSize, int timeToLive, int identifier)
    {
        if (logger.isDebugEnabled())
            logger.debug("processByClaim(...) " + identifier);
        ConnectionFactory connectionFactory = new SpringConnectionFactory(dataSource);
        int recordsRead = 0;
        int countThisTime = 0;
        // Reused for every block: ProcessClaimedBlock fills it and it is cleared only after a
        // block succeeds. When a block fails it still holds that block's records, and
        // processSingly retries exactly those.
        List<TrackingData> trackingDataRecords = CollectionsFactory.newArrayList(processBlockSize);
        ClaimBlock.ClaimAndCount claim = null;
        try
        {
            do
            {
                int period = PerformanceServerInstrumentations.dataLoads.begin("By Claim");
                try
                {
                    int claimPeriod = PerformanceServerInstrumentations.claimData.begin("By Claim");
                    try
                    {
                        claim =  DbUtils.executeInTransaction(connectionFactory,
                               new ClaimBlock(sql.getClaimBlockSql(), processBlockSize, identifier));
                    }
                    finally
                    {
                        PerformanceServerInstrumentations.claimData.end(claimPeriod);
                    }

                    if (claim.getCount() > 0)
                    {
                        int loadPeriod = PerformanceServerInstrumentations.loadData.begin("By Claim");
                        try
                        {
                            countThisTime = DbUtils.executeInTransaction(connectionFactory,
                                                                         new ProcessClaimedBlock(claim.getClaimId(),
                                                                                                 trackingDataRecords,
                                                                                                 sql.getSelectBlockSql(),
                                                                                                 sql.getDeleteBlockSql(),
                                                                                                 processBlockSize,
                                                                                                 identifier));
                            trackingDataRecords.clear();
                            // Cleared after success so a later failure does not retry this block's
                            // records one at a time; a non-null claim in the catch below means a
                            // claimed block did not complete.
                            claim = null;
                            recordsRead += countThisTime;
                        }
                        finally
                        {
                            PerformanceServerInstrumentations.loadData.end(loadPeriod);
                        }
                    }
                    else
                        countThisTime = 0;
                    PerformanceServerInstrumentations.recordsProcessed.delta(countThisTime);
                }
                finally
                {
                    PerformanceServerInstrumentations.dataLoads.end(period);
                }
            }
            while (countThisTime > random.nextInt(processBlockSize));
        }
        catch (ClaimExpiredException e)
        {
            // Returns at once and skips the release step for this run. Records counted in earlier
            // successful blocks are not reported.
            return 0; //We're done. Somebody else already took records from
            // our claim block.
        }
        catch (AlraNoException e)
        {
            logger.error("AlraNoException", e);
            // A AlraNoException thrown by the claim step itself leaves claim as either null or
            // the last completed block's value, which has already been set to null.
            if (claim != null)
                processSingly(connectionFactory, trackingDataRecords, claim, sql.getDeleteOneRowSql(), factory);
        }
        try
        {
            // Runs after both success and failure. It releases every claim older than timeToLive,
            // including claims left by processors that died, not only this processor's own claims.
            DbUtils.executeInTransaction(connectionFactory,
                                         new ReleaseBlock(sql.getReleaseBlockSql(), timeToLive, identifier));
        }
        catch (AlraNoException e1)
        {
            logger.error("Exception while releasing blocks", e1);
        }
        if (logger.isDebugEnabled())
            logger.debug("processByClaim(...) " + identifier + " transferred " + recordsRead);
        return recordsRead;
    }


    /**
     * Try to process the records one at a time after processing the whole
     * block failed.
     *
     * @param connectionFactory    connection factory for db.
     * @param trackingDataRecords  records we'd like to process.
     * @param claim                information about our claim.
     * @param deleteOneRowSql      sql for deleting a row.
     * @param errorRecorderFactory a factory that  returns a function that records errors
     *                             that happen during processing.
     */
    private void processSingly(ConnectionFactory connectionFactory, List<TrackingData> trackingDataRecords,
                               ClaimBlock.ClaimAndCount claim, String deleteOneRowSql, ErrorProcessorFactory errorRecorderFactory)
    {
        if (logger.isDebugEnabled())
            logger.debug("processSingly(...)");
        int period = PerformanceServerInstrumentations.dataLoads.begin("Singly");
        try
        {
            // Each record runs in its own transaction, so one bad record cannot roll back the
            // others.
            for (TrackingData trackingData : trackingDataRecords)
            {
                int loadPeriod = PerformanceServerInstrumentations.loadData.begin("Singly");
                try
                {
                    DbUtils.executeInTransaction(connectionFactory,
                                                 new ProcessOneRecord(trackingData,
                                                                      deleteOneRowSql,
                                                                      claim.getClaimId()));
                    PerformanceServerInstrumentations.recordsProcessed.increment();
                    // Moves to the next record without running the error-recording path below.
                    continue;
                }
                catch (ClaimExpiredException e)
                {
                    // A claim collision on one row means the claim has expired and another
                    // processor may already own the remaining rows, so the loop stops.
                    return; //Our claim is gone; leave the remaining records to
                    // whoever holds them now.
                }
                catch (Exception e)
                {
                    try
                    {
                        if (logger.isDebugEnabled())
                            logger.debug("Caught exception while processing single record. " + trackingData, e);
                        // Failing to record the error is only logged. The row keeps its claim
                        // until ReleaseBlock frees it, and it is tried again on a later transfer.
                        DbUtils.executeInTransaction(connectionFactory,
                                                     errorRecorderFactory.getErrorRecorder(trackingData, e,
                                                                                                   claim.getClaimId()));
                        PerformanceServerInstrumentations.recordsInError.increment();
                    }
                    catch (AlraNoException e1)
                    {
                        logger.error("Exception while recording error", e1);
                    }
                }
                finally
                {
                    PerformanceServerInstrumentations.loadData.end(loadPeriod);
                }
            }
        }
        finally
        {
            PerformanceServerInstrumentations.dataLoads.end(period);
        }
    }


    /**
     * Select the TrackingData rows claimed under the given claim id, load them
     * into the Performance Server and delete them from the source table.
     */
    private class ProcessClaimedBlock implements ConnectionExecuteFunction<Integer>
    {

        private int transferBlockSize;
        private int identifier;
        private String selectBlockSql;
        private String deleteBlockSql;
        private String claimId;
        private List<TrackingData> trackingDataRecords;
        /**
         * Caps the number of ids in each delete statement. For example, 250 ids are deleted as
         * chunks of 100, 100 and 50.
         */
        private static final int MAX_IN_CLAUSE_LENGTH = 100;


        protected ProcessClaimedBlock(String claimId,
                                      List<TrackingData> trackingDataRecords, String selectBlockSql,
                                      String deleteBlockSql,
                                      int transferBlockSize, int identifier)
        {
            this.claimId = claimId;
            this.trackingDataRecords = trackingDataRecords;
            this.transferBlockSize = transferBlockSize;
            this.identifier = identifier;
            this.selectBlockSql = selectBlockSql;
            this.deleteBlockSql = deleteBlockSql;
        }


        public Integer execute(Connection c) throws SQLException, AlraNoException
        {
            if (logger.isDebugEnabled())
                logger.debug("ProcessClaimedBlock.execute()");
            int countThisTime = 0;
            List<String> idsToDelete = CollectionsFactory.newArrayList(transferBlockSize);
            TrackingData accumulatedData = null;
            int instId = PerformanceServerInstrumentations.pullData.begin("By Claim");
            try
            {

               PreparedStatement selectStatement = null;
               ResultSet rs = null;
               try
               {
                   if (logger.isDebugEnabled())
                       logger.debug("ProcessClaimedBlock.execute selectBlockSql is " + selectBlockSql);
                   selectStatement = c.prepareStatement(selectBlockSql);
                   selectStatement.setString(1, claimId);
                   //Select by claim identifier, so that we only get the rows
                   //in our block.
                   rs = selectStatement.executeQuery();
                   while (rs.next())
                   {
                       ++countThisTime;
                       // Column 2 holds the serialized record; 16 * 1024 = 16384 is passed to the
                       // loader together with the stream. Column 1 is the row id used for the
                       // delete.
                       TrackingData td = (TrackingData)
                           DAOHelper.loadObject(rs.getBinaryStream(2), false, 16 * 1024);
                       trackingDataRecords.add(td);
                       // A copy of the first record becomes the container, and it is changed in
                       // place when later records are added. The list keeps the records as read,
                       // so a per-record retry loads each with its own task.
                       if (accumulatedData == null)
                       {
                           accumulatedData = (TrackingData) DAOHelper.loadObject(DAOHelper.serializeObject(td));
                       }
                       else
                       {
                           //Add this record's task to the accumulated data.
                           accumulatedData.getSystemData(0).addTask(td.getSystemData(0).getTask(0));
                       }
                       idsToDelete.add(rs.getString(1));
                   }
               }
               finally
               {
                   if (rs != null)
                       rs.close();
                   if (selectStatement != null)
                       selectStatement.close();
               }
            }
            finally
            {
               PerformanceServerInstrumentations.pullData.end(instId);
            }
            if (logger.isDebugEnabled())
                logger.debug("execute() " + identifier + " loading " +
                    countThisTime + " records");
            if (countThisTime > 0)
            {
                APIServicesDelegate api = APIServicesDelegateFactory.getInstance().newInstance();
                // The whole block is sent in a single load call before any rows are deleted. If
                // the delete fails, the transaction rolls back the delete, while the load has
                // already been sent.
                api.loadTrackingData(accumulatedData);
                deleteRecords(c, idsToDelete);
            }
            return countThisTime;
        }


        /**
         * Delete records that we've already transferred.
         */
        protected void deleteRecords(Connection c, List<String> idsToDelete) throws SQLException, ClaimExpiredException
        {
            int instId = PerformanceServerInstrumentations.deleteTransferRows.begin("By Claim");
            try
            {
               Statement deleteStatement = null;
               try
               {
                   deleteStatement = c.createStatement();
                   MessageFormat deleteBlockFormat = new MessageFormat(deleteBlockSql);

                   Iterator<List<String>> itChunks = BatchListIterator.wrapIterator(idsToDelete.iterator(), MAX_IN_CLAUSE_LENGTH);
                   while (itChunks.hasNext())
                   {
                       List<String> chunk = itChunks.next();
                       // Format argument {0} is the quoted id list and {1} is the claim id.
                       // MessageFormat treats single quotes in the configured SQL as escape
                       // characters.
                       String sql = deleteBlockFormat.format(new Object[]{QueryUtil.safeLiteralGroup(chunk), claimId});
                       if (logger.isDebugEnabled())
                           logger.debug("ProcessClaimedBlock.deleteRecords() deleteBlockSql is " + deleteBlockSql);
                       int numberDeleted = deleteStatement.executeUpdate(sql);
                       // Fewer rows deleted than ids means some rows are no longer under this
                       // claim id; the claim is treated as expired, and the transaction is rolled
                       // back.
                       if (numberDeleted != chunk.size())
                       {
                           PerformanceServerInstrumentations.claimCollisions.delta(chunk.size() - numberDeleted);
                           throw new ClaimExpiredException("Tried to delete " + chunk.size() + " but only deleted " + numberDeleted);
                       }
                   }
               }
               finally
               {
                   if (deleteStatement != null)
                       deleteStatement.close();
               }
            }
            finally
            {
                PerformanceServerInstrumentations.deleteTransferRows.end(instId);
            }
        }
    }


    /**
     * Claim a block of rows for transfer to the Performance Server. This function
     * computes a GUID and then updates the rows in the database that are yet to
     * be claimed and stamps the claim groups they are assigned to.
     */
    private class ClaimBlock implements ConnectionExecuteFunction<ClaimBlock.ClaimAndCount>
    {


        private String claimBlockSql;
        private int identifier;
        /**
         * A new GUID for each ClaimBlock instance, so every loop iteration claims under a
         * different id.
         */
        private String claimId = GUID.generateGUID();


        public ClaimBlock(String claimBlockSql, int claimBlockSize, int identifier)
        {
            // The block size is put into the SQL text as format argument {0}, while the claim id
            // is bound as parameter 1. MessageFormat formats numbers with locale grouping, so
            // sizes of 1000 or more would come out with a separator.
            this.claimBlockSql = new MessageFormat(claimBlockSql).format(new Object[]{claimBlockSize});
            this.identifier = identifier;
        }


        public ClaimAndCount execute(Connection c) throws SQLException, AlraNoException
        {
            if (logger.isDebugEnabled())
                logger.debug("ClaimBlock.execute()");
            PreparedStatement claimStatement = null;
            try
            {
                if (logger.isDebugEnabled())
                    logger.debug("ClaimBlock.execute claimBlockSql is " + claimBlockSql);
                claimStatement = c.prepareStatement(claimBlockSql);
                claimStatement.setString(1, claimId);
                int numberClaimed = claimStatement.executeUpdate();
                if (logger.isDebugEnabled())
                    logger.debug("ClaimBlock(...) " + identifier + " claimed " + numberClaimed + " with id " + claimId);
                if (numberClaimed > 0) PerformanceServerInstrumentations.recordsClaimed.delta(numberClaimed);
                return new ClaimAndCount(claimId, numberClaimed);
            }
            finally
            {
               if (claimStatement != null)
                   claimStatement.close();
            }
        }


        /**
         * Holds the claim id and the number of rows claimed under it.
         */
        private class ClaimAndCount
        {

            private String claimId;

            private int count;


            public ClaimAndCount(String claimId, int count)
            {
                this.claimId = claimId;
                this.count = count;
            }


            public String getClaimId()
            {
                return claimId;
            }


            public int getCount()
            {
                return count;
            }
        }

    }


    /**
     * If things went bad when we were transferring the data, some of the
     * records still have expired claim IDs. Regardless of success or failure
     * of this call, we release those claim IDs so they can be reclaimed.
     */
    private class ReleaseBlock implements ConnectionExecuteFunction<Void>
    {

        private String releaseBlockSql;
        private int timeToLive;
        private int identifier;


        public ReleaseBlock(String releaseBlockSql, int timeToLive, int identifier)
        {
            this.releaseBlockSql = releaseBlockSql;
            this.timeToLive = timeToLive;
            this.identifier = identifier;
        }


        public Void execute(Connection c) throws SQLException, AlraNoException
        {
            if (logger.isDebugEnabled())
                logger.debug("ReleaseBlock.execute()");
            // timeToLive becomes format argument {0} in the release SQL, with the same
            // MessageFormat number formatting as the claim SQL.
            String releaseBlock = new MessageFormat(releaseBlockSql).format(new Object[]{timeToLive});
            Statement claimStatement = c.createStatement();
            try
            {
                if (logger.isDebugEnabled())
                    logger.debug("ReleaseBlock.execute() releaseBlockSql is " + releaseBlock);
                int numberReleased = claimStatement.executeUpdate(releaseBlock);
                if (numberReleased > 0)
                {
                    PerformanceServerInstrumentations.recordsReleased.delta(numberReleased);
                    logger.warn("ReleaseBlock(...) " + identifier + " released " + numberReleased + " because their claims had expired");
                }
            }
            finally
            {
                if (claimStatement != null) claimStatement.close();
            }
            return null;
        }
    }


    /**
     * Loads one record and deletes its source row under the claim, all in the caller's
     * transaction.
     */
    private class ProcessOneRecord implements ConnectionExecuteFunction<Void>
    {


        protected TrackingData trackingData;
        protected String claimId;
        protected String deleteOneRowSql;


        public ProcessOneRecord(TrackingData trackingData, String deleteOneRowSql, String claimId)
        {
            this.trackingData = trackingData;
            this.claimId = claimId;
            this.deleteOneRowSql = deleteOneRowSql;
        }


        public Void execute(Connection processServerDbConnection) throws SQLException, AlraNoException
        {
            if (logger.isDebugEnabled())
                logger.debug("ProcessOneRecord.execute()");
            APIServicesDelegate api = APIServicesDelegateFactory.getInstance().newInstance();
            api.loadTrackingData(trackingData);
            deleteOneRow(processServerDbConnection);
            return null;
        }


        protected void deleteOneRow(Connection processServerDbConnection) throws SQLException, ClaimExpiredException
        {
            int instId = PerformanceServerInstrumentations.deleteTransferRows.begin("Singly");
            try
            {
                PreparedStatement deleteStatement = null;
                try
                {
                    if (logger.isDebugEnabled())
                        logger.debug("ProcessOneRecord.execute() deleteOneRowSql is " + deleteOneRowSql);
                    deleteStatement = processServerDbConnection.prepareStatement(deleteOneRowSql);
                    deleteStatement.setString(1, trackingData.getSynchronizationId());
                    deleteStatement.setString(2, claimId);
                    int numberDeleted = deleteStatement.executeUpdate();
                    // Not exactly one row deleted means the row is gone or was reclaimed under
                    // another id; this is treated as an expired claim.
                    if (numberDeleted != 1)
                    {
                        PerformanceServerInstrumentations.claimCollisions.increment();
                        throw new ClaimExpiredException("Tried to delete 1 but deleted " + numberDeleted);
                    }
                }
                finally
                {
                    if (deleteStatement != null)
                        deleteStatement.close();
                }
            }
            finally
            {
                PerformanceServerInstrumentations.deleteTransferRows.end(instId);
            }
        }
    }


    /**
     * Record one error in the DB.
     */
    private class RecordOneError extends ProcessOneRecord
    {
        private Exception e;
        private String insertErrorSql;


        public RecordOneError(TrackingData trackingData, Exception e,
                              String claimId, String insertErrorSql, String deleteOneRowSql)
        {
            super(trackingData, deleteOneRowSql, claimId);
            this.e = e;
            this.insertErrorSql = insertErrorSql;
        }


        public Void execute(Connection processServerDbConnection) throws SQLException, AlraNoException
        {
            if (logger.isDebugEnabled())
                logger.debug("RecordOneError.execute()");

            //Record the error with the Performance Server connection.
            DbUtils.executeWithConnection(new SpringConnectionFactory(),
                                          new ConnectionExecuteFunction<Void>()
        {


            public Void execute(Connection performanceServerDbConnection) throws SQLException, AlraNoException
            {
                PreparedStatement errorInsertStatement = null;
                try
                {
                    if (logger.isDebugEnabled())
                        logger.debug("RecordOneError.execute() insertErrorSql is " + insertErrorSql);
                    errorInsertStatement = performanceServerDbConnection.prepareStatement(insertErrorSql);
                    errorInsertStatement.setString(1, trackingData.getSynchronizationId());
                    String exceptionInfo = formatExceptionInfo(e);
                    logger.warn("Error " + exceptionInfo + " loading tracking data with id " + trackingData.getSynchronizationId());
                    errorInsertStatement.setString(2, exceptionInfo);
                    byte[] serializedValuesRecord = DAOHelper.serializeObject(trackingData);
                    errorInsertStatement.setBytes(3, serializedValuesRecord);
                    errorInsertStatement.executeUpdate();
                }
                finally
                {
                    if (errorInsertStatement != null)
                        errorInsertStatement.close();
                }
                return null;
            }
        });
            // The delete runs after the error insert. If it finds the claim expired, the error row
            // has already been written.
            deleteOneRow(processServerDbConnection);
            return null;
        }
    }

    /**
     * Record one error in the DB.
     */
    private class UpdateOneError implements ConnectionExecuteFunction<Void>
    {
        private TrackingData trackingData;
        private Exception e;
        private String claimId;
        private String updateErrorSql;


        public UpdateOneError(TrackingData trackingData, Exception e,
                              String claimId, String updateErrorSql)
        {
            this.trackingData = trackingData;
            this.e = e;
            this.claimId = claimId;
            this.updateErrorSql = updateErrorSql;
        }


        public Void execute(Connection performanceServerDbConnection) throws SQLException, AlraNoException
        {
            if (logger.isDebugEnabled())
                logger.debug("UpdateOneError.execute()");
            PreparedStatement errorUpdateStatement = null;
            try
            {
                if (logger.isDebugEnabled())
                    logger.debug("UpdateOneError.execute() updateErrorSql is " + updateErrorSql);
                errorUpdateStatement = performanceServerDbConnection.prepareStatement(updateErrorSql);
                String exceptionInfo = formatExceptionInfo(e);
                logger.warn("Error " + exceptionInfo + " loading tracking data with id " + trackingData.getSynchronizationId());
                errorUpdateStatement.setString(1, exceptionInfo);
                byte[] serializedValuesRecord = DAOHelper.serializeObject(trackingData);
                errorUpdateStatement.setBytes(2, serializedValuesRecord);
                errorUpdateStatement.setString(3, trackingData.getSynchronizationId());
                errorUpdateStatement.setString(4, claimId);
                errorUpdateStatement.execute();
                // Parameters bind by position: 1 is the exception text, 2 the serialized record, 3
                // the synchronization id and 4 the claim id. Exactly one updated row is expected.
                if (errorUpdateStatement.getUpdateCount() != 1)
                {
                    PerformanceServerInstrumentations.claimCollisions.increment();
                    throw new ClaimExpiredException("Failed to update error row");
                }
            }
            finally
            {
                if (errorUpdateStatement != null)
                    errorUpdateStatement.close();
            }
            return null;
        }
    }


    /**
     * Format the exception's message and stack trace, cut to at most 2000
     * characters.
     *
     * @param e the exception to format
     * @return the formatted exception information
     */
    private String formatExceptionInfo(Exception e)
    {
        StringWriter sw = new StringWriter(2000);
        PrintWriter pw = new PrintWriter(new BufferedWriter(sw));
        pw.println(e.getMessage());
        e.printStackTrace(pw);
        pw.flush();
        String s = sw.toString();
        //This is returned to the db as a string, and we want the stack trace to
        // fit into the db field.
        return s.substring(0, Math.min(2000, s.length()));
    }


    /**
     * Marks that this claim no longer owns its rows. It is caught separately from other
     * AlraNoExceptions to stop processing rather than retry.
     */
    private class ClaimExpiredException extends AlraNoException
    {
        public ClaimExpiredException(String string)
        {
            super(string);
        }
    }


    /**
     * Groups the five statements used by processByClaim, so the same loop can run against either
     * the source table or the error table.
     */
    private class SqlStrings
    {


        private String claimBlockSql;
        private String selectBlockSql;
        private String deleteBlockSql;
        private String deleteOneRowSql;
        private String releaseBlockSql;


        private SqlStrings(String claimBlockSql, String selectBlockSql, String deleteBlockSql, String deleteOneRowSql,
                           String releaseBlockSql)
        {
            this.claimBlockSql = claimBlockSql;
            this.selectBlockSql = selectBlockSql;
            this.deleteBlockSql = deleteBlockSql;
            this.deleteOneRowSql = deleteOneRowSql;
            this.releaseBlockSql = releaseBlockSql;
        }


        private String getClaimBlockSql()
        {
            return claimBlockSql;
        }


        private String getSelectBlockSql()
        {
            return selectBlockSql;
        }


        private String getDeleteBlockSql()
        {
            return deleteBlockSql;
        }


        private String getDeleteOneRowSql()
        {
            return deleteOneRowSql;
        }


        private String getReleaseBlockSql()
        {
            return releaseBlockSql;
        }
    }


    /**
     * Chooses how a record that still fails on its own is recorded: inserted as a new error row or
     * updated in the existing one.
     */
    private interface ErrorProcessorFactory
    {
        ConnectionExecuteFunction<Void> getErrorRecorder(TrackingData trackingData, Exception e,
                                                         String claimId);
    }
}
