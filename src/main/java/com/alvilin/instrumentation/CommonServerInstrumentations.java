/*
 * Declares, as static final fields, the instrumentations the server code shares, each under a
 * named folder. Static initializers run in textual order, so every folder must stay declared above
 * the instrumentations that take it as parent, and upToDateFolder above its own children.
 * register() has an empty body: calling it only forces the class to initialize, which builds all
 * these fields once. The last constructor argument used here names the property a label stands
 * for, such as "Type", "ID" or "Cache".
 */
package com.alvilin.instrumentation;

import com.alvilin.instrumentation.core.InstrumentationFolder;

/**
 * The instrumentations shared by every server module: EJB calls, persistence, transactions,
 * scripts, serialization, caches, KPIs and SLAs.
 */
public class CommonServerInstrumentations
{
    /**
     * Calling this initializes the class, which builds and registers every instrumentation below.
     */
    public static void register()
    {
    }

    /************************************* EJB FOLDER *************************************/
    public static final InstrumentationFolder ejbFolder = new InstrumentationFolder("EJB");
    /**
     * The only instrumentation here given a key ("EJBCall"); every other one passes null. Its
     * labels fall under the "Method" property.
     */
    public static final GenericStringInstrumentationPeriod ejbCall =
            new GenericStringInstrumentationPeriod(ejbFolder, "EJB Call", "EJBCall", "Method");

    /************************************* PERSISTENCE FOLDER *************************************/
    public static final InstrumentationFolder persistenceFolder = new InstrumentationFolder("Persistence");
    /**
     * Labelled by "ID", while findAllPeriod and the save periods use "Type", so code calling these
     * must pass the matching kind of label.
     */
    public static final POInstrumentationPeriod findByPrimaryKeyPeriod =
            new POInstrumentationPeriod(persistenceFolder, "Find by primary key", null, "ID");
    /**
     * No key and no property: the two-argument constructor defaults both to null, so a label given
     * to begin carries no property name.
     */
    public static final InstrumentationPeriod bulkFindByPrimaryKeyPeriod =
            new InstrumentationPeriod(persistenceFolder, "Bulk find by primary key");
    public static final POInstrumentationPeriod findAllPeriod =
            new POInstrumentationPeriod(persistenceFolder, "Find all", null, "Type");
    public static final GenericStringInstrumentationPeriod findByFilterPeriod =
            new GenericStringInstrumentationPeriod(persistenceFolder, "Find by filter", null, "Type");
    public static final POInstrumentationPeriod poSavePeriod =
            new POInstrumentationPeriod(persistenceFolder, "Save", null, "Type");
    public static final GenericStringInstrumentationPeriod poSaveMultiplePeriod =
            new GenericStringInstrumentationPeriod(persistenceFolder, "Save multiple", null, "Type");
    /**
     * Recorded beside poSaveMultiplePeriod under the same "Type" property.
     */
    public static final GenericStringInstrumentationValue poSaveMultipleChunkSize =
            new GenericStringInstrumentationValue(persistenceFolder, "Save multiple chunk size", null, "Type");
    public static final GenericStringInstrumentationValue poCacheSize =
            new GenericStringInstrumentationValue(persistenceFolder, "PO cache size", null, "Type");
    /**
     * A folder nested in persistenceFolder, built with the folder constructor that takes the
     * parent first.
     */
    public static final InstrumentationFolder upToDateFolder = new InstrumentationFolder(persistenceFolder, "Up-to-date checks");
    /**
     * Single-object checks; the bulk variants below repeat the same three outcomes, all labelled
     * by "ID".
     */
    public static final POInstrumentationPoint upToDateCheckSucceeded =
            new POInstrumentationPoint(upToDateFolder, "Succeeded", null, "ID");
    public static final POInstrumentationPoint upToDateCheckFailed =
            new POInstrumentationPoint(upToDateFolder, "Failed", null, "ID");
    public static final POInstrumentationPoint upToDateCheckSkipped =
            new POInstrumentationPoint(upToDateFolder, "Skipped", null, "ID");
    public static final POInstrumentationPoint bulkUpToDateCheckSucceeded =
            new POInstrumentationPoint(upToDateFolder, "Bulk succeeded", null, "ID");
    public static final POInstrumentationPoint bulkUpToDateCheckFailed =
            new POInstrumentationPoint(upToDateFolder, "Bulk failed", null, "ID");
    public static final POInstrumentationPoint bulkUpToDateCheckSkipped =
            new POInstrumentationPoint(upToDateFolder, "Bulk skipped", null, "ID");
    /**
     * Unlike the points in this folder, the batch size is labelled by "Type".
     */
    public static final GenericStringInstrumentationValue bulkUpToDateCheckBatchSize =
            new GenericStringInstrumentationValue(upToDateFolder, "Bulk batch size", null, "Type");

    /************************************* TRANSACTION FOLDER *************************************/
    public static final InstrumentationFolder transactionFolder = new InstrumentationFolder("Database Transactions");
    /**
     * None of the transaction instrumentations carries a property, so their labels, if any, have
     * no property name.
     */
    public static final InstrumentationPeriod dbTransaction = new InstrumentationPeriod(transactionFolder, "Transaction");
    public static final InstrumentationPoint dbTransactionCommit = new InstrumentationPoint(transactionFolder, "Commit");
    public static final InstrumentationPoint dbTransactionRollback = new InstrumentationPoint(transactionFolder, "Rollback");
    public static final InstrumentationPoint dbTransactionWithRetry = new InstrumentationPoint(transactionFolder, "With retry");
    public static final InstrumentationPoint dbTransactionWithoutRetry = new InstrumentationPoint(transactionFolder, "Without retry");
    /**
     * The deadlock-retry points are plain points beside the commit and rollback counts, so each
     * record() call adds one record while recording.
     */
    public static final InstrumentationPoint deadlockRetryPoint = new InstrumentationPoint(transactionFolder, "Deadlock retry");
    public static final InstrumentationPoint deadlockRetryLimitReachedPoint =
            new InstrumentationPoint(transactionFolder, "Deadlock retry limit reached");
    public static final InstrumentationPoint invalidDeadlockRetryRequestPoint =
            new InstrumentationPoint(transactionFolder, "Invalid deadlock retry request");

    /************************************* SCRIPT FOLDER *************************************/
    public static final InstrumentationFolder scriptFolder = new InstrumentationFolder("Scripts");
    /**
     * Values with no property, built with the two-argument InstrumentationValue constructor.
     */
    public static final InstrumentationValue scriptCaches = new InstrumentationValue(scriptFolder, "Script caches");
    public static final InstrumentationValue optimizedScripts = new InstrumentationValue(scriptFolder, "Optimized scripts");
    public static final InstrumentationValue unoptimizedScripts = new InstrumentationValue(scriptFolder, "Unoptimized scripts");

    /************************************* SERIALIZATION FOLDER *************************************/
    public static final InstrumentationFolder serializationFolder = new InstrumentationFolder("Serialization");
    /**
     * A pair of periods; each begin must be matched by an end with the id that begin returned.
     */
    public static final InstrumentationPeriod serializeCall = new InstrumentationPeriod(serializationFolder, "Serialize");
    public static final InstrumentationPeriod deserializeCall = new InstrumentationPeriod(serializationFolder, "Deserialize");

    /************************************* CACHE FOLDER *************************************/
    public static final InstrumentationFolder cacheFolder = new InstrumentationFolder("Caches");
    /**
     * Both cache instrumentations are labelled under the "Cache" property.
     */
    public static final GenericStringInstrumentationPoint genericCacheRemove =
            new GenericStringInstrumentationPoint(cacheFolder, "Remove", null, "Cache");
    public static final GenericStringInstrumentationPeriod fifoAddModifyServerLookupPeriod =
            new GenericStringInstrumentationPeriod(cacheFolder, "FIFO add/modify server lookup", null, "Cache");

    /************************************* KPI AND SLA FOLDER *************************************/
    public static final InstrumentationFolder kpiFolder = new InstrumentationFolder("KPIs and SLAs");
    /**
     * Plain periods with no property; in this folder only slaTrackUpdate is labelled, by "SLA".
     */
    public static final InstrumentationPeriod kpiInitializeMetricEnvironment =
            new InstrumentationPeriod(kpiFolder, "Initialize metric environment");
    public static final InstrumentationPeriod kpiEvaluateTraversalMetrics =
            new InstrumentationPeriod(kpiFolder, "Evaluate traversal metrics");
    public static final InstrumentationPeriod slaInitializeSLAEnvironment =
            new InstrumentationPeriod(kpiFolder, "Initialize SLA environment");
    public static final GenericStringInstrumentationPeriod slaTrackUpdate =
            new GenericStringInstrumentationPeriod(kpiFolder, "SLA track update", null, "SLA");
    /**
     * Built last; a field added after it is still created when register() forces initialization.
     */
    public static final InstrumentationPeriod slaTrackUpdateAll = new InstrumentationPeriod(kpiFolder, "SLA track update all");
}
