/*
 * Defines the process server's instrumentation as a fixed tree of public static final folders,
 * points, periods and values. Top-level folders take only a label. Each nested entry takes its
 * parent (a folder, point or period) as its first constructor argument, followed by a display
 * label. Java runs these initializers in textual order when the class is first initialized, so
 * each parent exists before any child that refers to it, and the ProcessMonitor singleton is
 * fetched last in that same pass. register() hands off to the common server and scheduler
 * registration, and calling it forces all of these fields to be built first.
 */
package com.alvilin.instrumentation;

import com.alvilin.bpd.runtime.engine.BPDInstanceInstrumentationPeriod;
import com.alvilin.bpd.runtime.engine.BPDInstanceInstrumentationPoint;
import com.alvilin.instrumentation.core.InstrumentationFolder;
import com.alvilin.instrumentation.core.InstrumentationRecord;
import com.alvilin.instrumentation.records.PORecord;
import com.alvilin.server.processmonitor.ProcessMonitor;
import com.alvilin.server.scheduler.SchedulerInstrumentations;

/**
 * holds all the instrumentation for the TWProcessServer Module
 */
public class ProcessServerInstrumentations {

    /**
     * Registers the common server and scheduler instrumentations.
     */
    public static void register() {
        // Calling this static method first triggers initialization of this class, so every folder
        // and instrument field below, and the processMonitor lookup, is in place before the common
        // server instrumentations register.
        CommonServerInstrumentations.register();
        // Scheduler registration runs only after the common server call returns, so an exception
        // thrown there keeps the scheduler instrumentations from being registered.
        SchedulerInstrumentations.register();
    }

    // general users can ignore this switch
    private static final boolean uberClassifications = false;

    /************************************* BPD  FOLDER *************************************/
    public static final InstrumentationFolder bpdFolder = new InstrumentationFolder("BPD");

    /**
     * Nested folders pass their parent as the first argument; Java rejects a simple-name forward
     * reference in a static initializer, so a child definition must stay below its parent's.
     */
    public static final InstrumentationFolder bpdInstancesFolder = new InstrumentationFolder(bpdFolder, "Instances");
    /**
     * The third argument is a name string here, and the fourth is the label "BPD name"; the later
     * GenericStringInstrumentationPoint fields under this folder that pass null as the third
     * argument skip that name.
     */
    public static final GenericStringInstrumentationPoint bpdInstancesStarted = new GenericStringInstrumentationPoint(bpdInstancesFolder, "BPD Instances Started", "BpdInstancesStarted", "BPD name");

    /**
     * Passes null for the third argument and InstrumentationRecord.PROPERTY_ID_NONE instead of a
     * label string for the fourth, unlike the started, completed and terminated points.
     */
    public static final GenericStringInstrumentationPoint bpdInstancesStartedByMessage = new GenericStringInstrumentationPoint(bpdInstancesFolder, "BPD Instances Started By Message", null, InstrumentationRecord.PROPERTY_ID_NONE);
    /**
     * Its parent is a point rather than a folder, so "Inline" sits beneath the started-by-message
     * point; it copies that parent's null third argument and PROPERTY_ID_NONE fourth argument.
     */
    public static final GenericStringInstrumentationPoint bpdInstancesStartedByMessageInline =
            new GenericStringInstrumentationPoint(bpdInstancesStartedByMessage, "Inline", null, InstrumentationRecord.PROPERTY_ID_NONE);

    /**
     * Built with the same argument pattern as bpdInstancesStarted, a name string plus the "BPD
     * name" label.
     */
    public static final GenericStringInstrumentationPoint bpdInstancesCompleted = new GenericStringInstrumentationPoint(bpdInstancesFolder, "BPD Instances Completed", "BpdInstancesCompleted", "BPD name");
    /**
     * A BPDInstanceInstrumentationPoint takes only a parent, a label and a name string, with no
     * fourth label argument as the generic string points have; bpdInstancesResumed below follows
     * the same form.
     */
    public static final BPDInstanceInstrumentationPoint bpdInstancesFailed = new BPDInstanceInstrumentationPoint(bpdInstancesFolder, "BPD Instances Failed", "BpdInstancesFailed");
    public static final BPDInstanceInstrumentationPoint bpdInstancesResumed = new BPDInstanceInstrumentationPoint(bpdInstancesFolder, "BPD Instances Resumed", "BpdInstancesResumed");
    /**
     * One of three GenericStringInstrumentationPeriod fields (with workflowEngineDoJob and
     * lockAcquirePeriod) that pass an extra trailing false; copy that argument when basing a new
     * definition on one of these.
     */
    public static final GenericStringInstrumentationPeriod bpdExecuteTreeNode =
        new GenericStringInstrumentationPeriod(bpdInstancesFolder, "Execute Tree Node", null, "Flow Object", false);
    public static final GenericStringInstrumentationPoint bpdInstancesTerminated = new GenericStringInstrumentationPoint(bpdInstancesFolder, "BPD Instances Terminated", "BpdInstancesTerminated", "BPD name");
    public static final GenericStringInstrumentationPoint bpdInstancesStartedByUCA = new GenericStringInstrumentationPoint(bpdInstancesFolder, "BPD Instances Started by UCA", null, "UCA name");
    /**
     * The engine subfolder is declared after the instance entries, but both take bpdFolder as
     * their parent, so this ordering does not change the nesting.
     */
    public static final InstrumentationFolder bpdEngineFolder = new InstrumentationFolder(bpdFolder, "Engine");

    /**
     * The four engine periods pass only a parent and a label, with no name string as the instance
     * points have.
     */
    public static final BPDInstanceInstrumentationPeriod bpdLoadExecutionContext = new BPDInstanceInstrumentationPeriod(bpdEngineFolder, "Load execution context");
    /**
     * Acquire and hold are separate periods for the same BPD instance lock; a caller would reach
     * each one through its own field.
     */
    public static final BPDInstanceInstrumentationPeriod acquireBpdInstanceLock = new BPDInstanceInstrumentationPeriod(bpdEngineFolder, "Acquire BPD Instance lock");
    public static final BPDInstanceInstrumentationPeriod holdBpdInstanceLock = new BPDInstanceInstrumentationPeriod(bpdEngineFolder, "Hold BPD Instance lock");
    public static final BPDInstanceInstrumentationPeriod bpdEngineExecution = new BPDInstanceInstrumentationPeriod(bpdEngineFolder, "Invoke BPD Engine");

    /**
     * The four engine points, for notification loads, retries and task complete sends and
     * receives, all share bpdEngineFolder as their parent.
     */
    public static final BPDInstanceInstrumentationPoint bpdFailedNotificationLoads = new BPDInstanceInstrumentationPoint(bpdEngineFolder, "Failed Notification Load");
    public static final BPDInstanceInstrumentationPoint bpdNotificationLoadRetries = new BPDInstanceInstrumentationPoint(bpdEngineFolder, "dbNotification Load Retries");
    public static final BPDInstanceInstrumentationPoint bpdTaskCompleteSends = new BPDInstanceInstrumentationPoint(bpdEngineFolder, "Task complete notifications sent");
    public static final BPDInstanceInstrumentationPoint bpdTaskCompleteReceives = new BPDInstanceInstrumentationPoint(bpdEngineFolder, "Task complete notifications received");

    /************************************* MSG PROCESSING FOLDER **************************************/
    public static final InstrumentationFolder msgProcessingFolder = new InstrumentationFolder("New Message Processing");

    /**
     * A plain InstrumentationPoint with no name string; it also serves as the parent of
     * msgSlipperyDurableMessages on the next line.
     */
    public static final InstrumentationPoint msgSlipperyMessageCheck = new InstrumentationPoint(msgProcessingFolder, "Slippery Message Check");
    /**
     * Uses the label "Caught", which msgSlipperyDurableMessages2 reuses; the two differ by parent
     * and field, not by label.
     */
    public static final InstrumentationPoint msgSlipperyDurableMessages = new InstrumentationPoint(msgSlipperyMessageCheck, "Caught");

    /**
     * A BPDInstanceInstrumentationPoint version of the slippery message check, kept as a separate
     * field and label from the plain point above.
     */
    public static final BPDInstanceInstrumentationPoint msgSlipperyMessageCheck2 = new BPDInstanceInstrumentationPoint(msgProcessingFolder, "Slippery Message Check 2");
    /**
     * An InstrumentationValue hung under a BPD instance point, so value types accept a point as
     * parent just as points and periods do.
     */
    public static final InstrumentationValue msgSlipperyDurableMessages2 = new InstrumentationValue(msgSlipperyMessageCheck2, "Caught");

    /**
     * A plain InstrumentationPeriod under the message processing folder, built from only a parent
     * and a label.
     */
    public static final InstrumentationPeriod msgRecordForDurableEvent = new InstrumentationPeriod(msgProcessingFolder, "Record For Durable Event");

    /**
     * A BPD instance period acts as the parent of the durable and non-durable points that follow,
     * so a period can carry children too.
     */
    public static final BPDInstanceInstrumentationPeriod msgIntermediateWait = new BPDInstanceInstrumentationPeriod(msgProcessingFolder, "Event Marked Waiting");
    public static final BPDInstanceInstrumentationPoint msgIntermediateDurableWait = new BPDInstanceInstrumentationPoint(msgIntermediateWait, "Durable");
    public static final BPDInstanceInstrumentationPoint msgIntermediateNonDurableWait = new BPDInstanceInstrumentationPoint(msgIntermediateWait, "Non Durable");

    /**
     * Delivery, cancel and delete-wait entries are siblings directly under msgProcessingFolder;
     * only msgDeleteWait is a plain InstrumentationPeriod, the other two are BPD instance points.
     */
    public static final BPDInstanceInstrumentationPoint msgDeliveryComplete = new BPDInstanceInstrumentationPoint(msgProcessingFolder, "Message Delivered To Waiting Event");
    public static final BPDInstanceInstrumentationPoint msgCancelWait = new BPDInstanceInstrumentationPoint(msgProcessingFolder, "Event Cancelled Waiting");
    public static final InstrumentationPeriod msgDeleteWait = new InstrumentationPeriod(msgProcessingFolder, "Delete Wait");

    /**
     * Clean-up is tracked as a BPD instance period, the same type as the consumption check and
     * record periods below.
     */
    public static final BPDInstanceInstrumentationPeriod msgCleanUp = new BPDInstanceInstrumentationPeriod(msgProcessingFolder, "Instance Clean-up");

    public static final InstrumentationPeriod msgCheckSpecificWaits = new InstrumentationPeriod(msgProcessingFolder, "Check Specific Waiters");

    public static final BPDInstanceInstrumentationPeriod msgConsumedCheck = new BPDInstanceInstrumentationPeriod(msgProcessingFolder, "Check Message Consumption");
    public static final BPDInstanceInstrumentationPeriod msgRecordMessageConsumed = new BPDInstanceInstrumentationPeriod(msgProcessingFolder, "Record Message Consumption");

    /**
     * A plain InstrumentationPeriod for messages received from a UCA, parented straight on the
     * message processing folder.
     */
    public static final InstrumentationPeriod msgProcessingMsgReceived = new InstrumentationPeriod(msgProcessingFolder, "Message Received from UCA");

    /**
     * The wake-up point is the parent of msgInstanceWakeupsShortcircuited, so the short-circuited
     * case is nested under the wake-up entry.
     */
    public static final BPDInstanceInstrumentationPoint msgInstanceWakeups = new BPDInstanceInstrumentationPoint(msgProcessingFolder, "BPD Instance Wake Up");
    /**
     * Short-circuited wake-ups form their own child point beneath msgInstanceWakeups instead of a
     * sibling entry in the folder.
     */
    public static final BPDInstanceInstrumentationPoint msgInstanceWakeupsShortcircuited = new BPDInstanceInstrumentationPoint(msgInstanceWakeups, "Short-circuited");    
    /**
     * Passes null as the third argument and "Process App" as the fourth label, following the
     * four-argument GenericStringInstrumentationPeriod form.
     */
    public static final GenericStringInstrumentationPeriod msgLoadAppInfo = new GenericStringInstrumentationPeriod(msgProcessingFolder, "BPD Load Process App Info", null, "Process App");

    /**
     * The intermediate-event and start-event loads are two separate plain periods in the same
     * folder.
     */
    public static final InstrumentationPeriod msgGetIntermediateEventsPeriod = new InstrumentationPeriod(msgProcessingFolder, "BPD Intermediate Event Load");
    public static final InstrumentationPeriod msgGetStartEventsPeriod = new InstrumentationPeriod(msgProcessingFolder, "BPD Start Event Load");

    /**
     * Querying waiting instances is a plain period, while finding messages for an event on the
     * next line is per BPD instance.
     */
    public static final InstrumentationPeriod msgFindInstancesForNewMessagesPeriod = new InstrumentationPeriod(msgProcessingFolder, "Query Waiting Instances");
    public static final BPDInstanceInstrumentationPeriod msgFindMessagesForEventPeriod = new BPDInstanceInstrumentationPeriod(msgProcessingFolder, "Find Messages For Event");

    /****************************************** CONNECTORS FOLDER ********************************************/

    public static final InstrumentationFolder connectorsFolder = new InstrumentationFolder("Connectors");

    /**
     * Connector subfolders (webservices, reflection, integration components, Java and WS
     * connectors) all take connectorsFolder as their parent.
     */
    public static final InstrumentationFolder webservicesFolder = new InstrumentationFolder(connectorsFolder, "Webservices");

    /**
     * Inbound and outbound are sibling folders under webservicesFolder, and each holds a
     * "WebService Call" entry.
     */
    public static final InstrumentationFolder inboundWsFolder = new InstrumentationFolder(webservicesFolder, "Inbound");
    public static final InstrumentationFolder outboundWsFolder = new InstrumentationFolder(webservicesFolder, "Outbound");
    /**
     * The PO types take PORecord.PROPERTY_ID_PO_NAME as their fourth argument instead of a label
     * string.
     */
    public static final POInstrumentationPeriod wsdlBuilt = new POInstrumentationPeriod(inboundWsFolder, "WSDL Built", null, PORecord.PROPERTY_ID_PO_NAME );
    public static final POInstrumentationPoint wsdlRequested = new POInstrumentationPoint(inboundWsFolder, "WSDL Requested", null, PORecord.PROPERTY_ID_PO_NAME );
    /**
     * Unlike wsdlBuilt and wsdlRequested, this period passes a name string as its third argument
     * rather than null.
     */
    public static final POInstrumentationPeriod inboundWsCall = new POInstrumentationPeriod(inboundWsFolder, "WebService Call", "InboundWebserviceCall", PORecord.PROPERTY_ID_PO_NAME);

    /**
     * Shares the label "WebService Call" with inboundWsCall but is a
     * GenericStringInstrumentationPeriod labelled "WebService" under the outbound folder, so the
     * two entries differ by type and parent.
     */
    public static final GenericStringInstrumentationPeriod outboundWsCall = new GenericStringInstrumentationPeriod(outboundWsFolder, "WebService Call", "OutboundWebserviceCall", "WebService");

    /**
     * Reflection connectors get their own folder holding a single plain period.
     */
    public static final InstrumentationFolder reflConnectorsFolder = new InstrumentationFolder(connectorsFolder, "Reflection Connectors");
    public static final InstrumentationPeriod reflectionConnectorCall = new InstrumentationPeriod(reflConnectorsFolder, "Call Reflection Connector");

    /**
     * The integration components folder holds five GenericStringInstrumentationPeriod fields
     * labelled "Name", followed by four plain periods.
     */
    public static final InstrumentationFolder icFolder = new InstrumentationFolder(connectorsFolder, "Integration Components");
    /**
     * "Call IC" sits beside the resolve, bind and invoke periods in the same folder rather than
     * above them.
     */
    public static final GenericStringInstrumentationPeriod icTotalCall = new GenericStringInstrumentationPeriod(icFolder, "Call IC", null, "Name");
    public static final GenericStringInstrumentationPeriod icResolveInputs = new GenericStringInstrumentationPeriod(icFolder, "Resolve Inputs", null, "Name");
    public static final GenericStringInstrumentationPeriod icBindInputs = new GenericStringInstrumentationPeriod(icFolder, "Bind Inputs", null, "Name");
    public static final GenericStringInstrumentationPeriod icInvoke = new GenericStringInstrumentationPeriod(icFolder, "Invoke IC", null, "Name");
    public static final GenericStringInstrumentationPeriod icBindOutputs = new GenericStringInstrumentationPeriod(icFolder, "Bind Outputs", null, "Name");
    /**
     * The last four integration component entries are plain InstrumentationPeriod fields without a
     * name label.
     */
    public static final InstrumentationPeriod icResolve = new InstrumentationPeriod(icFolder, "Resolve");
    public static final InstrumentationPeriod icParseComponentValue = new InstrumentationPeriod(icFolder, "Parse Component Value");
    public static final InstrumentationPeriod icBindOutputBuildXML = new InstrumentationPeriod(icFolder, "Build XML");
    public static final InstrumentationPeriod icBindOutputXPath = new InstrumentationPeriod(icFolder, "XPath search");


    /**
     * The Java connector folder holds three "Name" periods, for input resolution, execution and
     * output binding.
     */
    public static final InstrumentationFolder javaConnectorFolder = new InstrumentationFolder(connectorsFolder, "Java Connector");
    public static final GenericStringInstrumentationPeriod javaConnectorInput = new GenericStringInstrumentationPeriod(javaConnectorFolder, "Resolving Inputs", null, "Name");
    public static final GenericStringInstrumentationPeriod javaConnectorExecution = new GenericStringInstrumentationPeriod(javaConnectorFolder, "Java Execution", null, "Name");
    public static final GenericStringInstrumentationPeriod javaConnectorOutput = new GenericStringInstrumentationPeriod(javaConnectorFolder, "Binding Outputs", null, "Name");

    /**
     * Built like the Java connector folder, with execution labelled "SOAP Execution"; both reuse
     * the labels "Resolving Inputs" and "Binding Outputs".
     */
    public static final InstrumentationFolder wsConnectorFolder = new InstrumentationFolder(connectorsFolder, "WS Connector");
    public static final GenericStringInstrumentationPeriod wsConnectorInput = new GenericStringInstrumentationPeriod(wsConnectorFolder, "Resolving Inputs", null, "Name");
    public static final GenericStringInstrumentationPeriod wsConnectorExecution = new GenericStringInstrumentationPeriod(wsConnectorFolder, "SOAP Execution", null, "Name");
    public static final GenericStringInstrumentationPeriod wsConnectorOutput = new GenericStringInstrumentationPeriod(wsConnectorFolder, "Binding Outputs", null, "Name");


    /************************************************* MANAGED ASSETS FOLDER **************************************/
    public static final InstrumentationFolder assetFolder = new InstrumentationFolder("Managed Assets");

    /**
     * The classloader folder is nested under assetFolder and holds two ID values and three ID
     * periods.
     */
    public static final InstrumentationFolder assetClassloaderFolder = new InstrumentationFolder(assetFolder, "Classloader");
    /**
     * Created instances and the current instance count are two separate IDInstrumentationValue
     * fields.
     */
    public static final IDInstrumentationValue assetClassloaderCreated =
            new IDInstrumentationValue(assetClassloaderFolder, "Classloader instances created");
    public static final IDInstrumentationValue assetClassloaderCount =
            new IDInstrumentationValue(assetClassloaderFolder, "Classloader instances");

    /**
     * Asset, resource and class loads are three separate ID periods, side by side in the
     * classloader folder.
     */
    public static final IDInstrumentationPeriod assetClassloaderAssetLoad = new IDInstrumentationPeriod(assetClassloaderFolder, "Asset load");
    public static final IDInstrumentationPeriod assetClassloaderResourceLoad = new IDInstrumentationPeriod(assetClassloaderFolder, "Resource load");
    public static final IDInstrumentationPeriod assetClassloaderClassLoad = new IDInstrumentationPeriod(assetClassloaderFolder, "Class load");

    /************************************************* INSTALLATION FOLDER **************************************/
    public static final InstrumentationFolder installationFolder = new InstrumentationFolder("Installation");
    /**
     * Install artifact steps are plain periods under their own subfolder of installationFolder.
     */
    public static final InstrumentationFolder installArtifactFolder = new InstrumentationFolder(installationFolder,"Install Artifact");
    public static final InstrumentationPeriod prepareDeploymentPackage = new InstrumentationPeriod(installArtifactFolder, "prepare deployment package");
    public static final InstrumentationPeriod importSnapshotContents = new InstrumentationPeriod(installArtifactFolder, "importing snapshot content");
    public static final InstrumentationPeriod exposingSnapshot = new InstrumentationPeriod(installArtifactFolder, "exposing snapshot");
    public static final InstrumentationPeriod participantGroupCreation = new InstrumentationPeriod(installArtifactFolder, "creating participant group");
    public static final InstrumentationPeriod sendTrackingDefnition = new InstrumentationPeriod(installArtifactFolder, "send tracking definition");
    /**
     * The installation service folder pairs an execution period with an ID value labelled "service
     * count".
     */
    public static final InstrumentationFolder installationServiceFolder = new InstrumentationFolder(installationFolder, "Installation Service");
    public static final InstrumentationPeriod installationServiceExecution = new InstrumentationPeriod(installationServiceFolder, "executing installation service");
    /**
     * An IDInstrumentationValue sitting next to the execution period in installationServiceFolder.
     */
    public static final IDInstrumentationValue installationServiceExecutionCount = new IDInstrumentationValue(installationServiceFolder, "service count");
    /**
     * The two migration periods take installationFolder as their parent directly, not either
     * subfolder.
     */
    public static final InstrumentationPeriod globalMigration = new InstrumentationPeriod(installationFolder, "global migration");
    public static final InstrumentationPeriod instanceMigration = new InstrumentationPeriod(installationFolder, "instance migration");

    /*************************************************** WORKFLOW ENGINE FOLDER **************************************/
    public static final InstrumentationFolder workflowEngine = new InstrumentationFolder("Workflow Engine");
    /**
     * Every workflow engine entry is a plain InstrumentationPeriod except workflowEngineDoJob.
     */
    public static final InstrumentationPeriod workflowEngineResume = new InstrumentationPeriod(workflowEngine, "Resume Workflow Engine");
    public static final InstrumentationPeriod callWorkflowResumeTask = new InstrumentationPeriod(workflowEngine,"Call Bean to Resume Task");
    public static final InstrumentationPeriod workflowEngineLoadTask = new InstrumentationPeriod(workflowEngine,"Load Task");
    public static final InstrumentationPeriod workflowEngineCreateTask = new InstrumentationPeriod(workflowEngine, "Create Task");
    /**
     * Labelled by "Worker" and passes the extra trailing false, as bpdExecuteTreeNode does.
     */
    public static final GenericStringInstrumentationPeriod workflowEngineDoJob = new GenericStringInstrumentationPeriod(workflowEngine, "Do Job", null, "Worker", false);
    public static final InstrumentationPeriod workflowEngineSaveTaskMap = new InstrumentationPeriod(workflowEngine, "Save Task Map");
    public static final InstrumentationPeriod workflowManagerLoadExecutionContext = new InstrumentationPeriod(workflowEngine, "Load Execution Context");
    public static final InstrumentationPeriod workflowManagerSaveExecutionContext = new InstrumentationPeriod(workflowEngine, "Save Execution Context");
    public static final InstrumentationPeriod workflowEngineGetCompiledScript = new InstrumentationPeriod(workflowEngine, "Get Compiled Script");
    public static final InstrumentationPeriod workflowEngineEvalScript = new InstrumentationPeriod(workflowEngine, "Eval Script");

    /************************************* REPOSITORY FOLDER **************************************/
    public static final InstrumentationFolder repository = new InstrumentationFolder("Repository");
    /**
     * The third GenericStringInstrumentationPeriod with the trailing false argument, labelled by
     * "Lock ID".
     */
    public static final GenericStringInstrumentationPeriod lockAcquirePeriod = new GenericStringInstrumentationPeriod(repository,
            "Acquire lock", null, "Lock ID", false);
    /**
     * The repository folder holds nine IDInstrumentationPeriod fields, from snapshot read access
     * through validate snapshot.
     */
    public static final IDInstrumentationPeriod repositoryReadAccess = new IDInstrumentationPeriod(repository, "Snapshot read access");

    /**
     * Branch locks have both VM and DB variants, each with separate acquire and hold periods, four
     * fields in total.
     */
    public static final IDInstrumentationPeriod acquireBranchVMLockPeriod = new IDInstrumentationPeriod(repository, "Acquire branch VM lock");
    public static final IDInstrumentationPeriod acquireBranchDBLockPeriod = new IDInstrumentationPeriod(repository, "Acquire branch DB lock");
    public static final IDInstrumentationPeriod holdBranchVMLock = new IDInstrumentationPeriod(repository, "Hold branch VM lock");
    public static final IDInstrumentationPeriod holdBranchDBLock = new IDInstrumentationPeriod(repository, "Hold branch DB lock");
    public static final IDInstrumentationPeriod loadTipSnapshot  = new IDInstrumentationPeriod(repository, "Load tip snapshot");
    public static final IDInstrumentationPeriod loadSnapshot  = new IDInstrumentationPeriod(repository, "Load snapshot");
    public static final IDInstrumentationPeriod writeSnapshot = new IDInstrumentationPeriod(repository, "Write snapshot");
    public static final IDInstrumentationPeriod validateSnapshot = new IDInstrumentationPeriod(repository, "Validate snapshot");
    /**
     * The already-cached, not-cached and clone counts for validation are plain
     * InstrumentationValue fields.
     */
    public static final InstrumentationValue validationAlreadyCached = new InstrumentationValue(repository, "Validation already cached POs");
    public static final InstrumentationValue validationNotAlreadyCached= new InstrumentationValue(repository, "Validation not already cached POs");
    public static final InstrumentationValue validationClones = new InstrumentationValue(repository, "Validation clones");
    public static final InstrumentationPeriod repositoryReadMetadata = new InstrumentationPeriod(repository, "Read metadata");
    public static final InstrumentationPeriod repositoryReadSummaries = new InstrumentationPeriod(repository, "Read version summaries");
    public static final InstrumentationPeriod repositoryReadReferences = new InstrumentationPeriod(repository, "Read references");
    public static final InstrumentationPeriod repositoryReadDependencies = new InstrumentationPeriod(repository, "Read dependencies");
    /**
     * A plain value, whereas the snapshot context count below is split by a "Type" label.
     */
    public static final InstrumentationValue branchCount = new InstrumentationValue(repository, "Branch context count");
    /**
     * The only GenericStringInstrumentationValue here; it passes null as the third argument and
     * "Type" as the fourth.
     */
    public static final GenericStringInstrumentationValue snapshotCount =
            new GenericStringInstrumentationValue(repository, "Snapshot context count", null, "Type");


    /************************************* PINGS FOLDER *****************************************/
    public static final InstrumentationFolder pingsFolder = new InstrumentationFolder("Pings");

    /**
     * The three ping periods, for AE status and the two heartbeat steps, share pingsFolder.
     */
    public static final InstrumentationPeriod aeStatusPingPeriod = new InstrumentationPeriod(pingsFolder, "AE Status");

    public static final InstrumentationPeriod heartbeatGetDataPeriod = new InstrumentationPeriod(pingsFolder, "Heartbeat Get Data");

    public static final InstrumentationPeriod heartbeatContactRepositoryPeriod = new InstrumentationPeriod(pingsFolder, "Heartbeat Contact Repository");

    /************************************* VERSIONED DAO FOLDER *****************************************/
    public static final InstrumentationFolder versionedDAOFolder = new InstrumentationFolder("Versioned DAO");
    /**
     * A GenericStringInstrumentationPeriod labelled by "Table".
     */
    public static final GenericStringInstrumentationPeriod versionedFindOrdered = new GenericStringInstrumentationPeriod(versionedDAOFolder, "findOrdered", null, "Table");

    /************************************* LIBRARY FOLDER ****************************************************************/
    public static final InstrumentationFolder libraryFolder = new InstrumentationFolder("AlraNo Library");
    /**
     * The library folder holds a single plain refresh period.
     */
    public static final InstrumentationPeriod libraryRefreshPeriod = new InstrumentationPeriod(libraryFolder, "Library Refresh");

    /************************************* RESOURCE BUNDLE GROUP DAO FOLDER **************************************************/
    public static final InstrumentationFolder rbgFolder = new InstrumentationFolder("Resource Bundle Group DAO");
    /**
     * A single period labelled by "Step".
     */
    public static final GenericStringInstrumentationPeriod rbgPeriod = new GenericStringInstrumentationPeriod(rbgFolder, "DAO Timings", null, "Step");

    /************************************* USER ORG FOLDER *******************************************************************/
    public static final InstrumentationFolder userOrgFolder = new InstrumentationFolder("UserOrgModule");
    /**
     * A single period labelled by "Call", under the user org folder.
     */
    public static final GenericStringInstrumentationPeriod userOrgMethodCall = new GenericStringInstrumentationPeriod(userOrgFolder, "Method Calls", null, "Call");

    /***************************************** PROCESS MONITOR **********************************************************/
    static final public ProcessMonitor processMonitor = ProcessMonitor.getInstance();

}
