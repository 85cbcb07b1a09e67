/*
 * Caches, per process app short name, the UCAs reachable from that app's chosen snapshot and the
 * message events tied to them, and answers routing lookups by walking those entries with a
 * caller's Visitor. A lookup goes through getProcessAppInfo, which on a miss resolves a
 * VersioningContext (from loadCacheData, or from a snapshot found by name), walks the dependency
 * graph to index enabled UCAs into a ProcessAppInfo, and then runs one SQL query per visited
 * snapshot for start message events. Intermediate message events are read per UCA into a separate
 * UCAInfo map. In repository mode every lookup reloads and overwrites its entry; otherwise entries
 * stay until doResetCache swaps in fresh maps. The repository flag is set only in doInitCache and
 * is false until then.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.cache.ServerCoreCache;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The inherited cache maps a process app short name to the VersioningContext that loadCacheData
 * resolves for it; the maps below hold the derived routing data built on top of that context.
 */
public class DefaultMessageRoutingCache extends ServerCoreCache<String, VersioningContext> implements MessageRoutingCache
{
    private static final Logger log = Logger.getLogger(DefaultMessageRoutingCache.class);

    // cached information about the list of process app short names
    private volatile Collection<String> processAppShortNames = null;

    // cached information about the UCAs within the various process applications. Keyed by process app short name.
    private volatile ConcurrentHashMap<String, ProcessAppInfo> processAppInfo = CollectionsFactory.newConcurrentHashMap();

    // cached information about the contents of particular UCAs. Keyed by UCA ID.
    private volatile ConcurrentHashMap<ID<POType.UCA>, UCAInfo> ucaInfo = CollectionsFactory.newConcurrentHashMap();

    // cached infor on named snapshots. Keyed by process app short name + snapshot name Pair
    private volatile ConcurrentHashMap<Pair<String, String>, ProcessAppInfo> namedSnapshotInfo = CollectionsFactory.newConcurrentHashMap();

    /**
     * Set once per init by doInitCache and read by every lookup; when true, each get* method
     * reloads from the database instead of reusing its cached entry.
     */
    private volatile boolean repository;

    /**
     * Fetched from the Registry once, when the instance is constructed, and shared by both SQL
     * loaders.
     */
    private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    
    public DefaultMessageRoutingCache()
    {
        super("DefaultMessageRoutingCache", "Stores message routing information.");
    }

    /**
     * Visits every enabled UCA with the given name in the app's default snapshot, in the order
     * they were first indexed; the visitor returns true to stop early, and an unknown name yields
     * no calls at all.
     */
    public void visitByUCAName(String processAppShortName, String ucaName, Visitor visitor) throws AlraNoException
    {
        ProcessAppInfo appInfo = getProcessAppInfo(processAppShortName);

        for (Pair<VersioningContext, Reference<POType.UCA>> pair : appInfo.getUcasByName(ucaName))
        {
            if (visitor.visit(pair.getFirst(), pair.getSecond()))
                break;
        }
    }

    /**
     * At most one callback: ProcessAppInfo keeps only the first pair indexed for each UCA ID, and
     * the visitor's return value is ignored here.
     */
    public void visitByUCAID(String processAppShortName, ID<POType.UCA> ucaId, Visitor visitor) throws AlraNoException
    {
        ProcessAppInfo appInfo = getProcessAppInfo(processAppShortName);

        Pair<VersioningContext, Reference<POType.UCA>> pair = appInfo.getUcaById(ucaId);

        // Don't want to call back on a non-enabled UCA, this is covered in PAI
        if(null != pair)
            visitor.visit(pair.getFirst(), pair.getSecond());
    }

    /**
     * Unlike the other visit methods, this one can target a named snapshot; a null or empty
     * snapshotName falls back to the app's default context.
     */
    public void visitByEventName(String processAppShortName, String eventName, String snapshotName, Visitor visitor) throws AlraNoException
    {
        ProcessAppInfo appInfo = getProcessAppInfo(processAppShortName, snapshotName);

        for (Pair<VersioningContext, Reference<POType.UCA>> pair : appInfo.getUcasByEventName(eventName))
        {
            if (visitor.visit(pair.getFirst(), pair.getSecond()))
                break;
        }
    }

    /**
     * Walks every UCA that add put in the scheduled list (schedule type other than 2), stopping as
     * soon as the visitor returns true.
     */
    public void visitScheduled(String processAppShortName, Visitor visitor) throws AlraNoException
    {
        ProcessAppInfo appInfo = getProcessAppInfo(processAppShortName);
        for (Pair<VersioningContext, Reference<POType.UCA>> pair : appInfo.getScheduledUCAs())
        {
            if (visitor.visit(pair.getFirst(), pair.getSecond()))
            {
                break;
            }
        }
    }

    // private methods.

    private ProcessAppInfo getProcessAppInfo(String shortName)
    {
        // The get-check-put sequence is not atomic, so two threads missing at once may each load
        // and the last put wins; either result is a complete ProcessAppInfo.
        ProcessAppInfo rc = processAppInfo.get(shortName);
        // if null make sure to load and initialize the result
        if (isRepository() || (rc == null))
        {
            // Reached on every call in repository mode, so repository lookups always see the
            // current database state at the cost of a full reload.
            rc = loadProcessAppInfo(shortName);
            processAppInfo.put(shortName, rc);
        }
        return rc;
    }

    private ProcessAppInfo getProcessAppInfo(String shortName, String snapshotName)
    {
        // An empty name is treated like null, so "" and null both route to the default-context
        // lookup and its map rather than namedSnapshotInfo.
        if (snapshotName == null || snapshotName.length() <= 0)
            return getProcessAppInfo(shortName);
        // Keyed by the (short name, snapshot name) pair so the same snapshot name in two apps gets
        // separate entries.
        ProcessAppInfo rc = namedSnapshotInfo.get(Pair.create(shortName, snapshotName));
        // if null make sure to load and initialize the result
        if (isRepository() || (rc == null))
        {
            // If the snapshot cannot be found, the loaded result is an empty ProcessAppInfo, and
            // it is still stored, so later lookups outside repository mode return nothing until a
            // reset.
            rc = loadProcessAppInfo(shortName, snapshotName);
            namedSnapshotInfo.put(Pair.create(shortName, snapshotName), rc);
        }
        return rc;
    }

    private ProcessAppInfo loadProcessAppInfo(final String shortName)
    {
        // The period is closed in the finally block so the instrumentation timer ends even when
        // loading throws.
        final int period = ProcessServerInstrumentations.msgLoadAppInfo.begin(shortName);
        try
        {
            final ProcessAppInfo appInfo = new ProcessAppInfo();
            // The context comes from the inherited cache, keyed by short name, which can also be
            // null.
            VersioningContext  loadSnapshot = getCacheData(shortName);
            return loadProcessAppInfo(shortName, appInfo, loadSnapshot);
            
        }
        finally
        {
            ProcessServerInstrumentations.msgLoadAppInfo.end(period);
        }
    }

    private ProcessAppInfo loadProcessAppInfo(final String shortName, String tmpSnapshotName)
    {
        final int period = ProcessServerInstrumentations.msgLoadAppInfo.begin(shortName);
        try
        {
            final ProcessAppInfo appInfo = new ProcessAppInfo();

            // A lookup failure is only logged; loadSnapshot stays null and the shared loader then
            // returns an empty ProcessAppInfo.
            Snapshot loadSnapshot = null;
            try
            {
                loadSnapshot = SnapshotFactory.getInstance().findByNameInProject(shortName, tmpSnapshotName);
            }
            catch (AlraNoException e)
            {
                log.error("No snapshot for name: " + tmpSnapshotName + " for process app with short name '" + shortName + "' found");
            }
            
            return loadProcessAppInfo(shortName, appInfo, loadSnapshot != null ? VersioningContext.forSnapshot(loadSnapshot.getId()) : null);
            
        }
        finally
        {
            ProcessServerInstrumentations.msgLoadAppInfo.end(period);
        }
    }

	/**
	 * Fills appInfo in two passes over the dependency graph rooted at loadContext: first every UCA
	 * tree element is indexed, then each visited context's snapshot is queried for start message
	 * events. A null context leaves appInfo empty, and the same instance is returned either way,
	 * so callers never receive null.
	 */
	private ProcessAppInfo loadProcessAppInfo(final String shortName,
			final ProcessAppInfo appInfo, final VersioningContext loadContext) {
		// The copy into a final local lets both anonymous callbacks capture the context.
		final VersioningContext loadCtx = loadContext;
		if (loadCtx != null)
		{
		    ReferenceHelper.breadthFirstSearch(loadCtx, POType.UCA, new ReferenceHelper.ElementPredicate<POType.UCA>()
		    {
		        public boolean visit(DependencyPath pathFromRoot, TWTreeElement<POType.UCA> ucaElement)
		        {
		            // add itself skips UCAs that are not enabled for this context's snapshot, so
		            // not every element visited ends up in the index.
		            appInfo.add(loadCtx, pathFromRoot, (UCATreeElement)ucaElement);
		            // Returns false for every element, as does the context pass below.
		            return false;
		        }

		    });

		    // now load all of the starting message events
		    ReferenceHelper.breadthFirstVisit(loadCtx, new ReferenceHelper.ContextPredicate()
		    {
		        public boolean visit(DependencyPath path, VersioningContext context)
		        {
		            // Start events are queried per visited snapshot but tagged with the root
		            // context, so the stored info records which app's graph the event was found
		            // through.
		            loadStartMessageEvents(appInfo, loadCtx, path, context.getSnapshotId());
		            return false;
		        }
		    });
		}
		else
		{
		    log.error("Null versioning context passed for process app with short name '" + shortName + "'");
		}
		return appInfo;
	}

    /**
     * Keyed by UCA ID alone, independent of the process app or snapshot, and reloaded on every
     * call in repository mode, like the process-app maps.
     */
    private UCAInfo getUCAInfo(ID<POType.UCA> ucaId) throws AlraNoException
    {
        UCAInfo rc = ucaInfo.get(ucaId);
        if ((rc == null) || isRepository())
        {
            rc = loadUCAInfo(ucaId);
            ucaInfo.put(ucaId, rc);
        }
        return rc;
    }

    /**
     * Runs the configured intermediate-message query for one UCA and splits the rows into durable
     * and non-durable lists. A UCA with no rows gets two empty lists, which are still cached.
     */
    private UCAInfo loadUCAInfo(ID<POType.UCA> ucaId) throws AlraNoException
    {
        final List<UCAEventInfo> durableIntermediateMessageEvents = CollectionsFactory.newArrayList();
        final List<UCAEventInfo> nonDurableIntermediateMessageEvents = CollectionsFactory.newArrayList();

        {   // load the intermediate events
            int period = ProcessServerInstrumentations.msgGetIntermediateEventsPeriod.begin();
            try
            {
                // The UCA ID is bound as its UUID string; the extractor collects into the outer
                // lists and returns null because query's result is unused.
                jdbc.getJdbcOperations().query(TWConfiguration.getInstance().getServer().getBpdEngine().getFindIntermediateMessagesForUcaQuery(), new Object[] {ID.getUUID(ucaId)}, 
                		new ResultSetExtractor(){
						public Object extractData(ResultSet rs)throws SQLException, DataAccessException {
			                while (rs.next())
			                {
			                    // Column order expected from the configured query: event ID, flow
			                    // object ID, correlation parameter ID, then a durable flag held as
			                    // a character.
			                    ID<POType.BpdEvent> eventId = ID.get(POType.BpdEvent, rs.getString(1));
			                    String flowObjectId = rs.getString(2);
			                    ID<POType.ProcessParameter> correlationParameterId = ID.get(POType.ProcessParameter, rs.getString(3));
			                    boolean durable = DAOHelper.charToBoolean(rs.getString(4));
			                    UCAEventInfo info = new UCAEventInfo(eventId, flowObjectId, correlationParameterId);
			                    if (durable)
			                        durableIntermediateMessageEvents.add(info);
			                    else
			                        nonDurableIntermediateMessageEvents.add(info);
			                }
							return null;
						}});
            }
            finally
            {
                ProcessServerInstrumentations.msgGetIntermediateEventsPeriod.end(period);
            }
        }

        // UCAInfo wraps the two lists as unmodifiable views; nothing else keeps a reference to
        // them after this returns.
        return new UCAInfo(durableIntermediateMessageEvents, nonDurableIntermediateMessageEvents);
    }

    // adds all the start message events to the UCA cache data
    private void loadStartMessageEvents(final ProcessAppInfo appInfo, final VersioningContext rootContext, final DependencyPath depPath, ID<POType.Snapshot> snapshotId)
    {
        int period = ProcessServerInstrumentations.msgGetStartEventsPeriod.begin();
        try
        {
            // Bound to the snapshot ID's UUID string; each row becomes a UCAStartEventInfo grouped
            // under its UCA ID in appInfo.
            jdbc.getJdbcOperations().query(TWConfiguration.getInstance().getServer().getBpdEngine().getFindStartMessagesForSnapshotQuery(), new Object[] {ID.getUUID(snapshotId)},
                	new ResultSetExtractor(){
						public Object extractData(ResultSet rs)throws SQLException, DataAccessException {
					           while (rs.next())
				                {
				                    // Expected columns: event ID, UCA ID, BPD ID, flow object ID,
				                    // correlation parameter ID.
				                    ID<POType.BpdEvent> eventId = ID.get(POType.BpdEvent, rs.getString(1));
				                    ID<POType.UCA> ucaId = ID.get(POType.UCA, rs.getString(2));
				                    ID<POType.BPD> bpdId = ID.get(POType.BPD, rs.getString(3));
				                    String flowObjectId = rs.getString(4);
				                    ID<POType.ProcessParameter> correlationParameterId = ID.get(POType.ProcessParameter, rs.getString(5));
				                    UCAStartEventInfo info = new UCAStartEventInfo(eventId, rootContext, depPath, bpdId, flowObjectId, correlationParameterId);
				                    appInfo.add(ucaId, info);
				                }
				                return null;
							}});
        }
        finally
        {
            ProcessServerInstrumentations.msgGetStartEventsPeriod.end(period);
        }
    }

    /**
     * Picks, across all branches of the project, the tip snapshot with the newest creation time,
     * e.g. tips created at times 100, 300 and 200 yield the one at 300. Because after is strict,
     * equal times keep the earlier branch's tip. Lookup failures for the branch list or a single
     * tip are swallowed, so the result is null when nothing could be read.
     */
    private static Snapshot getLatestSnapshot(Project project)
    {
        List<Branch> branches = null;
        try
        {
            branches = BranchFactory.getInstance().findByProject(project.getId());
        }
        catch (AlraNoException e)
        {
        }

        Timestamp latest = null;
        Snapshot rc = null;
        if (branches != null)
        {
            for (Branch branch : branches)
            {
                Snapshot snapshot = null;
                try
                {
                    snapshot = SnapshotFactory.getInstance().getTipOfBranch(branch.getId());
                }
                catch (AlraNoException e)
                {
                }
                if (snapshot != null)
                {
                    if ((latest == null) || snapshot.getCreatedOn().after(latest))
                    {
                        latest = snapshot.getCreatedOn();
                        rc = snapshot;
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Collects start events for this UCA ID from every active process app's default context, so
     * the same UCA can contribute events from several apps; each app's entry may be loaded on the
     * way.
     */
    public List<UCAStartEventInfo> getStartMessageEventsForUCA(ID<POType.UCA> ucaId) throws AlraNoException
    {
        List<UCAStartEventInfo> startMessageEvents = CollectionsFactory.newArrayList();
        Collection<String> processAppShortNames = getProcessAppShortNames();
        for (String shortName : processAppShortNames)
        {
            ProcessAppInfo appInfo = getProcessAppInfo(shortName);
            startMessageEvents.addAll(appInfo.getStartMessageEventsForUCA(ucaId));
        }
        return startMessageEvents;
    }

    private Collection<String> getProcessAppShortNames() throws AlraNoException
    {
        // The volatile field is replaced, never mutated, so a concurrent reader sees either the
        // old set or the new one.
        if (isRepository() || (processAppShortNames == null))
        {
            processAppShortNames = loadProcessAppShortNames();
        }
        return processAppShortNames;
    }

    /**
     * Keeps only apps that are neither toolkits nor archived and have a non-empty short name; the
     * set drops duplicate short names.
     */
    private Collection<String> loadProcessAppShortNames() throws AlraNoException
    {
        Set<String> rc = CollectionsFactory.newHashSet();
        List<Project> projects = ProjectFactory.getInstance().findAll();
        for (Project proj : projects)
        {
            if (!proj.getIsToolkit() && !proj.getIsArchived())
            {
                if ((proj.getShortName() != null) && (proj.getShortName().length() > 0))
                {
                    rc.add(proj.getShortName());
                }
            }
        }
        return rc;
    }

    public List<UCAEventInfo> getDurableIntermediateEventsForUCA(ID<POType.UCA> ucaId) throws AlraNoException
    {
        return getUCAInfo(ucaId).getDurableIntermediateMessageEvents();
    }

    public List<UCAEventInfo> getNonDurableIntermediateEventsForUCA(ID<POType.UCA> ucaId) throws AlraNoException
    {
        return getUCAInfo(ucaId).getNonDurableIntermediateMessageEvents();
    }

    /**
     * Resolves which context routing uses for the app whose short name is the key. Outside
     * repository mode it takes the project's default versioning context, falling back to the
     * newest branch tip. In repository mode it takes the tip of the default branch, with the same
     * newest-tip fallback. An unknown short name, or a project with no readable tips, gives null,
     * which the loaders treat as an empty app.
     */
    @Override
    public VersioningContext loadCacheData(String cacheName, String key)
    {
        VersioningContext loadSnapshot = null;
        // The project is looked up before the mode check because both branches need it.
        Project project = ProjectFactory.getInstance().findQuietlyByShortName(key);
        if (isRepository() != true)
        {
            if (project != null)
            {
                VersioningContext context = null;
                try
                {
                    context = SnapshotFactory.getInstance().findDefaultVCInProject(key);
                }
                catch (AlraNoException e)
                {
                	log.warn("No default snapshot for process app with short name '" + key + "' found, will use lastest deployed instead.");
                }
                if(context!=null){
                	loadSnapshot=context;
                }else{
                	// getLatestSnapshot returns null when the project has no branches or no branch
                	// has a tip, and the context is then left null.
                	Snapshot latestSnapshot = getLatestSnapshot(project);
                	loadSnapshot = latestSnapshot != null ? VersioningContext.forSnapshot(latestSnapshot.getId()) : null;
                }
            }
            else
            {
                log.warn("No process app with short name '" + key + "' found");
            }
        }
        else
        {
        	Snapshot defSnapshot=null;
        	if (project != null)
            {
	            defSnapshot=getSnapshotForDefaultBranch(project);
	            if(null!=defSnapshot)
	            	loadSnapshot = VersioningContext.forSnapshot(defSnapshot.getId(), isRepository());
	            else{
	            	// Same fallback as the non-repository path; a project with no branch tips
	            	// makes getLatestSnapshot return null and the context is then left null.
	            	Snapshot latestSnapshot = getLatestSnapshot(project);
	            	loadSnapshot = latestSnapshot != null ? VersioningContext.forSnapshot(latestSnapshot.getId()) : null;
	            }
            }
            else
            {
                log.warn("No process app with short name '" + key + "' found");
            }
        }
        return loadSnapshot;
    }

    /**
     * Returns the tip of the project's default branch, or null when there is no default branch or
     * either lookup fails; failures are logged, not thrown.
     */
    private Snapshot getSnapshotForDefaultBranch(Project project){
		Branch defaultBranch = null;
		Snapshot snapshot=null;
		try {
			defaultBranch = BranchFactory.getInstance().findDefaultBranchInProject(project.getShortName());
		} catch (AlraNoException e){
			log.error("Error occurred looking up for default branch with project name "+project.getShortName());
			return null;
		}
		if(null!=defaultBranch){
			try {
				snapshot = SnapshotFactory.getInstance().getTipOfBranch(defaultBranch.getId());
				return snapshot;
			} catch (AlraNoException e) {
				log.error("Error occurred looking up for snapshot with branch ID "+defaultBranch.getId());
				return null;
			}
		}else{
			return null;
		}
	}

    /**
     * Swaps in new maps instead of clearing the old ones, so a lookup already holding the previous
     * map finishes against it while later lookups start empty.
     */
    protected synchronized void doResetCache()
    {
        super.doResetCache();
        processAppShortNames = null;
        processAppInfo = CollectionsFactory.newConcurrentHashMap();
        ucaInfo = CollectionsFactory.newConcurrentHashMap();
        namedSnapshotInfo = CollectionsFactory.newConcurrentHashMap();
    }

    @Override
    protected synchronized void doInitCache()
    {
        super.doInitCache();
        // Starts as true so that, if asking the environment service fails, the cache runs in
        // repository mode and reloads on every lookup.
        boolean isRepository = true;
        try
        {
        isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
        }
        catch(AlraNoException e)
        {
        
        }
        repository = isRepository;    
    }
    
    private boolean isRepository()
    {
    	return repository;
    }
    
    /**
     * Per-app index built by the loaders and read by the visit methods. Its plain maps and lists
     * are filled only while the instance is being loaded, before it is published to the shared
     * maps.
     */
    private static class ProcessAppInfo
    {
        private Map<ID<POType.UCA>, Pair<VersioningContext, Reference<POType.UCA>>> ucaById = CollectionsFactory.newHashMap();
        private Map<String, Collection<Pair<VersioningContext, Reference<POType.UCA>>>> ucasByName = CollectionsFactory.newHashMap();
        private Map<String, Collection<Pair<VersioningContext, Reference<POType.UCA>>>> ucasByEventName = CollectionsFactory.newHashMap();
        private Map<ID<POType.UCA>, Collection<UCAStartEventInfo>> startEventsByUCA = CollectionsFactory.newHashMap();
        private Collection<Pair<VersioningContext, Reference<POType.UCA>>> scheduledUCAs = CollectionsFactory.newArrayList();

        /**
         * Indexes one UCA reached at path under context. A UCA that the runtime reports as not
         * enabled is dropped; if the check itself fails, the error is logged and the UCA is still
         * indexed.
         */
        private void add(VersioningContext context, DependencyPath path, UCATreeElement element)
        {
            try
            {
                if(!RuntimeServicesDelegateFactory.getInstance().newInstance().isUCAFavoriteEnabled(element.getId(), context.getSnapshotId()))
                    return;
            }
            catch(AlraNoException e)
            {
                log.error("Error occurred checking runtime enablement for UCA: " + element.getName());
            }
            
            // The first path reaching a UCA ID wins; later paths to the same ID are ignored here
            // and in the name and event-name lists.
            if (!ucaById.containsKey(element.getId()))
            {
                ucaById.put(element.getId(), createPair(context, path, element));
            }
            Collection<Pair<VersioningContext, Reference<POType.UCA>>> ucasForName = ucasByName.get(element.getName());
            if (ucasForName == null)
            {
                ucasForName = CollectionsFactory.newArrayList();
                ucasByName.put(element.getName(), ucasForName);
            }
            if (!containsId(ucasForName, element.getId()))
                ucasForName.add(createPair(context, path, element));
            // Only UCAs with a non-empty schedule event name are reachable through
            // visitByEventName.
            String schedEventName = element.getSchedEventName();
            if ((schedEventName != null) && (schedEventName.length() > 0))
            {
                Collection<Pair<VersioningContext, Reference<POType.UCA>>> ucasForEventName = ucasByEventName.get(schedEventName);
                if (ucasForEventName == null)
                {
                    ucasForEventName = CollectionsFactory.newArrayList();
                    ucasByEventName.put(schedEventName, ucasForEventName);
                }
                if (!containsId(ucasForEventName, element.getId()))
                {
                    ucasForEventName.add(createPair(context, path, element));
                }
            }
            // Every schedule type other than 2 lands in the scheduled list, and this list is
            // appended without an ID check.
            if (2 != element.getSchedType().intValue())
            {
                scheduledUCAs.add(createPair(context, path, element));
            }
        }

        /**
         * Start events are appended without any duplicate check, one entry per query row.
         */
        private void add(ID<POType.UCA> ucaId, UCAStartEventInfo startEventInfo)
        {
            Collection<UCAStartEventInfo> startEvents = startEventsByUCA.get(ucaId);
            if (startEvents == null)
            {
                startEvents = CollectionsFactory.newArrayList();
                startEventsByUCA.put(ucaId, startEvents);
            }
            startEvents.add(startEventInfo);
        }

        /**
         * Linear scan by target ID, used to keep each name or event list to one pair per UCA.
         */
        private boolean containsId(Collection<Pair<VersioningContext, Reference<POType.UCA>>> pairs, ID<POType.UCA> ucaId)
        {
            for (Pair<VersioningContext, Reference<POType.UCA>> pair : pairs)
            {
                if (ucaId.equals(Reference.getTargetId(pair.getSecond())))
                    return true;
            }
            return false;
        }

        private Pair<VersioningContext, Reference<POType.UCA>> createPair(VersioningContext context, DependencyPath path, TWTreeElement<POType.UCA> element)
        {
            // Each call builds a new Reference, so the pairs stored in the different indexes are
            // separate objects.
            return new Pair<VersioningContext, Reference<POType.UCA>>(context, new Reference<POType.UCA>(path, element.getId()));
        }

        public Pair<VersioningContext, Reference<POType.UCA>> getUcaById(ID<POType.UCA> ucaId)
        {
            return ucaById.get(ucaId);
        }

        /**
         * Returns the live internal list when the name is known, and an immutable empty set
         * otherwise, never null.
         */
        public Collection<Pair<VersioningContext, Reference<POType.UCA>>> getUcasByName(String name)
        {
            Collection<Pair<VersioningContext, Reference<POType.UCA>>> rc = ucasByName.get(name);
            if (rc == null)
            {
                rc = Collections.emptySet();
            }
            return rc;
        }

        public Collection<Pair<VersioningContext, Reference<POType.UCA>>> getUcasByEventName(String eventName)
        {
            Collection<Pair<VersioningContext, Reference<POType.UCA>>> rc = ucasByEventName.get(eventName);
            if (rc == null)
            {
                rc = Collections.emptySet();
            }
            return rc;
        }

        public Collection<UCAStartEventInfo> getStartMessageEventsForUCA(ID<POType.UCA> ucaId)
        {
            Collection<UCAStartEventInfo> rc = startEventsByUCA.get(ucaId);
            if (rc == null)
            {
                rc = Collections.emptySet();
            }
            return rc;
        }

        /**
         * Returns the internal list itself rather than a copy.
         */
        public Collection<Pair<VersioningContext, Reference<POType.UCA>>> getScheduledUCAs()
        {
            return scheduledUCAs;
        }
    }

    /**
     * Holds the two intermediate event lists for one UCA; both are unmodifiable, so callers of the
     * public getters cannot alter cached data.
     */
    private static class UCAInfo
    {
        private final List<UCAEventInfo> durableIntermediateMessageEvents;
        private final List<UCAEventInfo> nonDurableIntermediateMessageEvents;

        public UCAInfo(List<UCAEventInfo> durableIntermediateMessageEvents, List<UCAEventInfo> nonDurableIntermediateMessageEvents)
        {
            this.durableIntermediateMessageEvents = Collections.unmodifiableList(durableIntermediateMessageEvents);
            this.nonDurableIntermediateMessageEvents = Collections.unmodifiableList(nonDurableIntermediateMessageEvents);
        }

        public List<UCAEventInfo> getDurableIntermediateMessageEvents()
        {
            return durableIntermediateMessageEvents;
        }

        public List<UCAEventInfo> getNonDurableIntermediateMessageEvents()
        {
            return nonDurableIntermediateMessageEvents;
        }

    }
}
