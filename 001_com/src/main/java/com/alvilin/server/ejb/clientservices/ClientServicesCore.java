package com.alvilin.server.ejb.clientservices;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.delegate.common.LibraryDependencyException;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.client.persistence.ConnectorDef;
import com.alvilin.client.persistence.ConnectorDefFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICFactory;
import com.alvilin.client.persistence.ICInputProperty;
import com.alvilin.client.persistence.ICOutputProperty;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.event.DetailedSnapshotCreatedEvent;
import com.alvilin.client.persistence.common.versioning.ObjectsOutOfDateException;
import com.alvilin.client.persistence.common.versioning.VersionedSaveResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.client.persistence.tracking.LoadTraceFactory;
import com.alvilin.client.persistence.tracking.SystemDefinition;
import com.alvilin.client.persistence.tracking.SystemDefinitionFactory;
import com.alvilin.client.persistence.tracking.TimingInterval;
import com.alvilin.client.persistence.tracking.TimingIntervalFactory;
import com.alvilin.client.persistence.tracking.TrackedField;
import com.alvilin.client.persistence.tracking.TrackingGroup;
import com.alvilin.client.persistence.tracking.TrackingGroupFactory;
import com.alvilin.client.persistence.tracking.TrackingPoint;
import com.alvilin.client.persistence.tracking.TrackingPointFactory;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.IndexedMap;
import com.alvilin.core.UserPreference;
import com.alvilin.core.chart.ChartDisplayData;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.xml.schema.imp.XSImportResult;
import com.alvilin.core.xml.schema.imp.XSImportSpec;
import com.alvilin.data.CreateManualReportData;
import com.alvilin.data.TaskSummary;
import com.alvilin.data.author.AuthorEnvironmentConfig;
import com.alvilin.data.wsdl.TWWSDLData;
import com.alvilin.data.wsdl.TWWSDLDataOptions;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.TrackingDefinitionTransfer;
import com.alvilin.server.eai.core.Connector2;
import com.alvilin.server.eai.core.IntegrationComponent;
import com.alvilin.server.eai.core.Property;
import com.alvilin.server.eai.soap.wsdl.TWWSDLDataBuilder;
import com.alvilin.server.ejb.clientservices.libraryHandlers.LibraryHandlerFactory;
import com.alvilin.server.ejb.clientservices.libraryHandlers.VersionedLibraryHandler;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.CipherHelper;
import com.alvilin.utility.SerializationDetector;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * The services of the authoring clients: configuration, the library (tree elements, copy, rename,
 * delete, tags, dependencies, save), integration components and web service data, tracking
 * definitions and the performance server's tracking data, rendered charts and favorites. Each
 * method does its work through the library handlers, the PO factories and the neighbouring Cores.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.clientservices.ClientServicesBean")
public class ClientServicesCore implements ClientServicesDelegate
{
    private static final Logger logger = Logger.getLogger(ClientServicesCore.class);

    private static final ClientServicesCore instance = new ClientServicesCore();

    /** Rendered charts kept for the chart servlet, by key; the oldest go beyond MAX_RENDERED_CHARTS. */
    private static final int MAX_RENDERED_CHARTS = 500;

    private final AtomicLong nextChartKey = new AtomicLong(System.currentTimeMillis());

    private final Map<Long, ChartDisplayData> renderedCharts = new LinkedHashMap<Long, ChartDisplayData>()
    {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<Long, ChartDisplayData> eldest)
        {
            return size() > MAX_RENDERED_CHARTS;
        }
    };

    /**
     * Whether the org management product was activated. It is only switched on by
     * enableOrgManagementSKU, which the caller reaches only with a licence key that
     * UserOrgLicenseChecker accepts.
     */
    private volatile boolean orgManagementEnabled = false;

    public static ClientServicesCore getInstance()
    {
        return instance;
    }

    // ------------------------------------------------------------------ configuration

    @TransactionType(propagation = Propagation.SUPPORTS)
    public AuthorEnvironmentConfig getAuthorEnvironmentConfig() throws AlraNoException
    {
        TWConfiguration config = TWConfiguration.getInstance();
        return new AuthorEnvironmentConfig(config.getCommon().getEnvironmentName(),
            config.getServer().isDistributedEventsEnabled());
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public TWConfiguration getConfiguration(String serverName) throws AlraNoException
    {
        return CommonServicesDelegateFactory.getInstance().newInstance().getConfiguration(serverName);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Date getServerTime() throws AlraNoException
    {
        return new Date();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getBuildId() throws AlraNoException
    {
        return BuildIdentifier.getBuildId();
    }

    /** Succeeds when the caller is logged in as a known user. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public void loginCheck() throws AlraNoException
    {
        if (SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null) == null)
            throw new AlraNoException("Not logged in");
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isOrgManagementSKUEnabled() throws AlraNoException
    {
        return orgManagementEnabled;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean enableOrgManagementSKU() throws AlraNoException
    {
        orgManagementEnabled = true;
        return true;
    }

    // ------------------------------------------------------------------ web services and ICs

    /** The WSDL's model; the password comes encrypted, as the clients store it. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public TWWSDLData getWSDLData(String wsdlLocation, TWWSDLDataOptions options, String username, String password)
        throws AlraNoException
    {
        try
        {
            String plain = password == null || password.length() == 0 ? password : CipherHelper.getAlranoInstance().decrypt(password);
            return TWWSDLDataBuilder.getWSDLData(wsdlLocation, username, plain, options);
        }
        catch (AlraNoException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public IndexedMap executeIC(VersioningContext versCtx, Reference<POType.IC> icRef, IndexedMap args) throws AlraNoException
    {
        return executeIC(versCtx, icRef, args, false);
    }

    /**
     * Runs the integration component with the given input values and gives its outputs; with
     * test set, complex output values come back as their text.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public IndexedMap executeIC(VersioningContext versCtx, Reference<POType.IC> icRef, IndexedMap args, boolean test)
        throws AlraNoException
    {
        IC ic = (IC) ICFactory.getInstance().findByPrimaryKey(versCtx, icRef);
        try
        {
            return new IntegrationComponent(ic).testExecute(versCtx, args == null ? new IndexedMap() : args, test);
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /** Whether the class is a connector of the second generation (implements Connector2). */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isClassConnector2(String className) throws AlraNoException
    {
        try
        {
            Class<?> klass = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            return Connector2.class.isAssignableFrom(klass);
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * A new (unsaved) integration component for the connector, with the input and output
     * properties the connector's definition declares.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public IC createIC(VersioningContext versCtx, Reference<POType.Connector> connRef) throws AlraNoException
    {
        ConnectorDef connector = (ConnectorDef) ConnectorDefFactory.getInstance().findByPrimaryKey(versCtx, connRef);
        IntegrationComponent component;
        try
        {
            component = new IntegrationComponent(connector);
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        IC ic = ICFactory.getInstance().createIC();
        ic.setConnectorRef(connRef);
        ic.setName(connector.getName());
        int seq = 0;
        for (Iterator it = component.getInputProperties().iterator(); it.hasNext();)
        {
            IndexedMap.Entry entry = (IndexedMap.Entry) it.next();
            Property property = (Property) entry.getValue();
            ICInputProperty input = ic.addInputProperty();
            input.setSeq(BigDecimal.valueOf(seq++));
            input.setKey(String.valueOf(entry.getKey()));
            input.setName(property.getName());
            input.setClassType(property.getType());
            input.setDescription(property.getDescription());
            input.setValue(property.getValue());
        }
        seq = 0;
        for (Iterator it = component.getOutputProperties().iterator(); it.hasNext();)
        {
            IndexedMap.Entry entry = (IndexedMap.Entry) it.next();
            Property property = (Property) entry.getValue();
            ICOutputProperty output = ic.addOutputProperty();
            output.setSeq(BigDecimal.valueOf(seq++));
            output.setKey(String.valueOf(entry.getKey()));
            output.setName(property.getName());
            output.setClassType(property.getType());
            output.setDescription(property.getDescription());
            output.setValue(property.getValue());
        }
        return ic;
    }

    /** The id of the library item of the given export type name with that name, or null. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public ID getDBIdByNameAndType(VersioningContext versCtx, String name, String type) throws AlraNoException
    {
        POType poType = POType.fromExportName(type);
        AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(poType);
        AbstractPO po = (AbstractPO) factory.findByName(versCtx, name);
        return po == null ? null : po.getId();
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public XSImportResult importTypesFromWSDL(String wsdlURL, String pathName, String engineName, XSImportSpec importSpec)
        throws AlraNoException
    {
        if (logger.isDebugEnabled())
            logger.debug("importTypesFromWSDL(), wsdl = " + wsdlURL + ", path = " + pathName + ", engine = " + engineName);
        try
        {
            javax.wsdl.Definition definition = new com.alvilin.server.eai.soap.wsdl.TWWSDLLocator(
                com.alvilin.utility.net.NetUtils.getAbsoluteURL(wsdlURL), null, null).readWSDL();
            org.apache.xerces.xs.XSModel model = new com.alvilin.server.eai.soap.wsdl.WSDLHelper(definition).loadSchema();
            return new com.alvilin.core.xml.schema.imp.XSImporter(model, importSpec).importSchema(importSpec.getImportContext());
        }
        catch (AlraNoException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    // ------------------------------------------------------------------ library

    @TransactionType(propagation = Propagation.SUPPORTS)
    public <T extends POType<T>> Collection<TWTreeElement<T>> getTWTreeElements(VersioningContext versCtx, T filterType)
        throws AlraNoException
    {
        return LibraryHandlerFactory.getInstance().getLibraryElements(versCtx, filterType);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public <T extends POType<T>> TWTreeElement<T> getTWTreeElement(VersioningContext versCtx, ID<T> objID) throws AlraNoException
    {
        return LibraryHandlerFactory.getInstance().getLibraryElement(versCtx, objID);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<TWTreeElement> getLibrary(VersioningContext versCtx) throws AlraNoException
    {
        return LibraryHandlerFactory.getInstance().getLibrary(versCtx);
    }

    /** The event sequence of the tip of the context's branch. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public EventSequence getLibrarySequence(VersioningContext versCtx) throws AlraNoException
    {
        return VersionedAccess.get().getTipEventSequence(versCtx.getBranchId());
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public SnapshotCreatedEvent getSnapshotCreatedEvent(ID<POType.Branch> branchId, long sequence) throws AlraNoException
    {
        return VersionedAccess.get().getSnapshotCreatedEvent(branchId, sequence);
    }

    /**
     * Deletes the items in one change. Unless deleteRecursively, an item something else in the
     * context still depends on is not deleted: the items that depend on it are reported in a
     * LibraryDependencyException. Gives the deleted nodes.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public Collection libraryDelete(final VersioningContext versCtx, final List<TWTreeNode> objectsToDelete, final boolean deleteRecursively)
        throws AlraNoException, LibraryDependencyException
    {
        if (!deleteRecursively)
        {
            Map<TWTreeNode, List<Object>> problems = new LinkedHashMap<TWTreeNode, List<Object>>();
            for (TWTreeNode node : objectsToDelete)
            {
                Collection dependents = libraryGetDependsOn(node, null);
                for (Object dependent : dependents)
                {
                    if (!containsNode(objectsToDelete, dependent))
                    {
                        if (!problems.containsKey(node))
                            problems.put(node, new ArrayList<Object>());
                        problems.get(node).add(dependent);
                    }
                }
            }
            if (!problems.isEmpty())
                throw new LibraryDependencyException(problems);
        }
        return VersionedAccess.get().writeAccess(versCtx, new AlraNoCallable<Collection, AlraNoException>()
        {
            public Collection call() throws AlraNoException
            {
                List<TWTreeNode> deleted = new ArrayList<TWTreeNode>();
                for (TWTreeNode node : objectsToDelete)
                {
                    if (LibraryHandlerFactory.getInstance().getLibraryHandler(node.getId().getType()).delete(node))
                        deleted.add(node);
                }
                return deleted;
            }
        });
    }

    private static boolean containsNode(List<TWTreeNode> nodes, Object candidate)
    {
        for (TWTreeNode node : nodes)
        {
            if (candidate instanceof TWTreeNode && node.getId().equals(((TWTreeNode) candidate).getId()))
                return true;
            if (candidate instanceof PODependency && node.getId().equals(((PODependency) candidate).getSourceId()))
                return true;
        }
        return false;
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void libraryRename(final TWTreeNode object, final String newName) throws AlraNoException, LibraryDependencyException
    {
        VersionedAccess.get().writeAccess(object.getVersioningContext(), new AlraNoCallable<Boolean, AlraNoException>()
        {
            public Boolean call() throws AlraNoException
            {
                return Boolean.valueOf(LibraryHandlerFactory.getInstance().getLibraryHandler(object.getId().getType()).rename(object, newName));
            }
        });
    }

    /** Copies the items (each gets a unique name) and gives the new tree nodes. */
    @TransactionType(propagation = Propagation.REQUIRED)
    public Collection libraryCopy(VersioningContext versCtx, final List<TWTreeNode> objectsToCopy) throws AlraNoException
    {
        return VersionedAccess.get().writeAccess(versCtx, new AlraNoCallable<Collection, AlraNoException>()
        {
            public Collection call() throws AlraNoException
            {
                List<TWTreeNode> copies = new ArrayList<TWTreeNode>();
                List<String> problems = new ArrayList<String>();
                for (TWTreeNode node : objectsToCopy)
                    copies.add(LibraryHandlerFactory.getInstance().getLibraryHandler(node.getId().getType()).copy(node, problems));
                for (String problem : problems)
                    logger.warn("libraryCopy: " + problem);
                return copies;
            }
        });
    }

    /** Stores each node's tags as the "tags" metadata of its item. */
    @TransactionType(propagation = Propagation.REQUIRED)
    public <T extends Collection<? extends TWTreeNode>> void librarySaveTags(T twTreeElementCollection) throws AlraNoException
    {
        Map<VersioningContext, List<TWTreeNode>> byContext = new LinkedHashMap<VersioningContext, List<TWTreeNode>>();
        for (TWTreeNode node : twTreeElementCollection)
        {
            List<TWTreeNode> nodes = byContext.get(node.getVersioningContext());
            if (nodes == null)
            {
                nodes = new ArrayList<TWTreeNode>();
                byContext.put(node.getVersioningContext(), nodes);
            }
            nodes.add(node);
        }
        for (Map.Entry<VersioningContext, List<TWTreeNode>> entry : byContext.entrySet())
        {
            final List<TWTreeNode> nodes = entry.getValue();
            VersionedAccess.get().writeAccess(entry.getKey(), new AlraNoCallable<Void, AlraNoException>()
            {
                public Void call() throws AlraNoException
                {
                    for (TWTreeNode node : nodes)
                    {
                        List<String> tags = node.getTags() == null ? Collections.<String>emptyList() : node.getTags();
                        VersionedAccess.get().getThreadMutableSnapshotContext().setPOMetadata(node.getId(), MetadataUtils.TAGS_ELEMENT,
                            MetadataUtils.encodeTags(tags));
                    }
                    return null;
                }
            });
        }
    }

    /** The dependencies of the item, with the path through which each was found. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public <T extends POType<T>> Collection<Pair<DependencyPath, PODependency>> libraryGetDependencies(VersioningContext versCtx,
        final Reference<T> poRef) throws AlraNoException
    {
        return VersionedAccess.get().readAccess(versCtx, new AlraNoCallable<Collection<Pair<DependencyPath, PODependency>>, AlraNoException>()
        {
            public Collection<Pair<DependencyPath, PODependency>> call() throws AlraNoException
            {
                VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
                ResolvedID<T> resolved = Reference.resolve(context, poRef);
                List<Pair<DependencyPath, PODependency>> result = new ArrayList<Pair<DependencyPath, PODependency>>();
                if (resolved == null)
                    return result;
                for (PODependency dependency : VersionedAccess.get().getThreadSnapshotContext().getDependsOn(resolved.getId()))
                    result.add(Pair.create(poRef.getDependencyPath(), dependency));
                return result;
            }
        });
    }

    @Deprecated
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection<PODependency> libraryGetDependencies(final TWTreeNode twTreeElement, int[] projAndSnapIDs) throws AlraNoException
    {
        return VersionedAccess.get().readAccess(twTreeElement.getVersioningContext(), new AlraNoCallable<Collection<PODependency>, AlraNoException>()
        {
            public Collection<PODependency> call() throws AlraNoException
            {
                return new ArrayList<PODependency>(VersionedAccess.get().getThreadSnapshotContext().getDependsOn(twTreeElement.getId()));
            }
        });
    }

    /** The dependencies in the node's context that point at the node's item. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Collection libraryGetDependsOn(final TWTreeNode twTreeElement, int[] projectAndSnapshotIDs) throws AlraNoException
    {
        return VersionedAccess.get().readAccess(twTreeElement.getVersioningContext(), new AlraNoCallable<Collection, AlraNoException>()
        {
            public Collection call() throws AlraNoException
            {
                return new ArrayList<PODependency>(VersionedAccess.get().getThreadSnapshotContext().getDependents(twTreeElement.getId()));
            }
        });
    }

    /**
     * Saves the library objects in one change of the context and gives the change's event with
     * what each save updated, by object id.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public VersionedSaveResult saveLibraryObjects(final String checkoutObjId, VersioningContext versCtx,
        final Collection<VersionedPO> saveObjects, boolean checkIn, SerializationDetector serDetector)
        throws AlraNoException, ObjectsOutOfDateException
    {
        if (logger.isDebugEnabled())
            logger.debug("saveLibraryObjects(), client = " + checkoutObjId + ", context = " + versCtx + ", count = " + saveObjects.size());
        final VersioningContext context = versCtx;
        return VersionedAccess.get().writeAccess(versCtx, new AlraNoCallable<VersionedSaveResult, AlraNoException>()
        {
            public VersionedSaveResult call() throws AlraNoException
            {
                Map<ID, Map> updates = new HashMap<ID, Map>();
                for (VersionedPO po : saveObjects)
                {
                    AbstractPO abstractPO = (AbstractPO) po;
                    Map update = PersistenceServicesDelegateFactory.getInstance().newInstance().save(context, abstractPO);
                    updates.put(abstractPO.getId(), update);
                }
                SnapshotCreatedEvent event = VersionedAccess.get().getThreadMutableSnapshotContext().getCurrentDefaultSnapshotCreatedEvent();
                return new VersionedSaveResult(event instanceof DetailedSnapshotCreatedEvent ? (DetailedSnapshotCreatedEvent) event : null, updates);
            }
        });
    }

    /**
     * The name of each item of the type in the current context and, for items no longer there,
     * in the prior projects' and snapshots' contexts.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public <T extends POType.WithUUID<T>> Map<ID<T>, String> getNamedIdsAcrossVersions(final T poType, VersioningContext currentVersCtx,
        List<ID<POType.Project>> priorProjects, List<ID<POType.Snapshot>> priorSnapshots, boolean searchInBackup) throws AlraNoException
    {
        Map<ID<T>, String> result = new LinkedHashMap<ID<T>, String>();
        addNames(result, LibraryHandlerFactory.getInstance().getLibraryElements(currentVersCtx, poType));
        if (priorSnapshots != null)
        {
            for (ID<POType.Snapshot> snapshotId : priorSnapshots)
                addNames(result, LibraryHandlerFactory.getInstance().getLibraryElements(VersioningContext.forSnapshot(snapshotId), poType));
        }
        return result;
    }

    private static <T extends POType<T>> void addNames(Map<ID<T>, String> result, Collection<TWTreeElement<T>> elements)
    {
        for (TWTreeElement<T> element : elements)
        {
            if (!result.containsKey(element.getId()))
                result.put(element.getId(), element.getName());
        }
    }

    /** For each snapshot (in the order given), the items of the type in it. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public <T extends POType.WithUUID<T>> List<POSnapshotSummary<T>> findSummariesByProjectSnapshotAndPOType(List<ID<POType.Project>> projects,
        List<ID<POType.Snapshot>> snapshots, T poType) throws com.alvilin.client.delegate.BusinessDelegateException
    {
        List<POSnapshotSummary<T>> result = new ArrayList<POSnapshotSummary<T>>();
        try
        {
            for (ID<POType.Snapshot> snapshotId : snapshots)
            {
                VersioningContext context = VersioningContext.forSnapshot(snapshotId);
                String snapshotName = String.valueOf(snapshotId);
                for (TWTreeElement<T> element : LibraryHandlerFactory.getInstance().getLibraryElements(context, poType))
                    result.add(new POSnapshotSummary<T>(element.getId(), element.getName(), snapshotId, snapshotName));
            }
        }
        catch (AlraNoException e)
        {
            throw com.alvilin.client.delegate.BusinessDelegateException.asBusinessDelegateException(e);
        }
        return result;
    }

    /** The BPD as the XML it is stored and exported as. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getBPDXML(VersioningContext versCtx, ID<POType.BPD> bpdID) throws AlraNoException
    {
        BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versCtx, bpdID);
        return bpd == null ? null : bpd.toXMLString();
    }

    /** For each BPD of the context, the names of its activities by activity id. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getBPDActivitiesMap(VersioningContext versCtx) throws AlraNoException
    {
        Map<ID, Map<String, String>> result = new LinkedHashMap<ID, Map<String, String>>();
        for (TWTreeElement<POType.BPD> element : LibraryHandlerFactory.getInstance().getLibraryElements(versCtx, POType.BPD))
        {
            BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versCtx, element.getId());
            Map<String, String> activities = new LinkedHashMap<String, String>();
            for (Object flowObject : bpd.getAllFlowObjects())
            {
                com.alvilin.bpd.model.bpmn.BpmnFlowObject bpmnObject = (com.alvilin.bpd.model.bpmn.BpmnFlowObject) flowObject;
                if (bpmnObject instanceof com.alvilin.bpd.model.runtime.BPDFlowObject
                    && ((com.alvilin.bpd.model.runtime.BPDFlowObject) bpmnObject).getComponent() instanceof com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity)
                    activities.put(String.valueOf(bpmnObject.getBpmnId()), bpmnObject.getName());
            }
            result.put(element.getId(), activities);
        }
        return result;
    }

    // ------------------------------------------------------------------ tracking

    /** Builds the tracking definition of the context and loads it into the performance server. */
    @TransactionType(propagation = Propagation.REQUIRED)
    public LoadResult sendTrackingDefinitions(VersioningContext versCtx, String serverName) throws AlraNoException
    {
        TrackingDefinitionTransfer transfer = new TrackingDefinitionTransfer();
        try
        {
            return transfer.transferDefinition(transfer.createDefinition(versCtx), serverName);
        }
        catch (AlraNoException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /** The id of this process server's system in the performance server. */
    private static ID<POType.Perf.SystemDefinition> getSystemId() throws AlraNoException
    {
        String name = TWConfiguration.getInstance().getCommon().getProcessServerId().getName();
        SystemDefinition system = SystemDefinitionFactory.getInstance().findByName(name);
        if (system == null)
            throw new AlraNoException("No tracking definitions were sent for system " + name);
        return system.getId();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List findTrackingPointsByExternalUniqueId(VersioningContext versCtx, String externalID) throws AlraNoException
    {
        return TrackingPointFactory.getInstance().findByExternalIds(getSystemId(), Collections.singletonList(externalID));
    }

    /** The names of the performance server's tracking groups. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getTSTrackingGroups() throws AlraNoException
    {
        List<String> names = new ArrayList<String>();
        for (TrackingGroup group : TrackingGroupFactory.getInstance().findAll(getSystemId()))
            names.add(group.getName());
        return names;
    }

    private static TrackingGroup findTrackingGroup(String groupName) throws AlraNoException
    {
        for (TrackingGroup group : TrackingGroupFactory.getInstance().findAll(getSystemId()))
        {
            if (group.getName().equals(groupName))
                return group;
        }
        return null;
    }

    /** The tracked fields of the group: field name to its type ("string", "number", "datetime"). */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getTSTrackingGroupFields(String groupName) throws AlraNoException
    {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        TrackingGroup group = findTrackingGroup(groupName);
        if (group != null)
        {
            for (TrackedField field : group.getTrackedFields())
                fields.put(field.getName(), fieldTypeName(field.getFieldType()));
        }
        return fields;
    }

    private static String fieldTypeName(Integer type)
    {
        if (TrackedField.NUMBER_TYPE.equals(type) || TrackedField.KPI_NUMBER_TYPE.equals(type))
            return "number";
        if (TrackedField.DATETIME_TYPE.equals(type))
            return "datetime";
        return "string";
    }

    /** The names of the tracking points of the group. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getTSTrackingPoints(String tpName) throws AlraNoException
    {
        List<String> names = new ArrayList<String>();
        TrackingGroup group = findTrackingGroup(tpName);
        if (group != null)
        {
            for (TrackingPoint point : TrackingPointFactory.getInstance().findAll(group.getId()))
                names.add(point.getName());
        }
        return names;
    }

    /** The fields of the tracking point's group, by field name, with their types. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getTSTrackingPointsFields(String tpName) throws AlraNoException
    {
        for (TrackingGroup group : TrackingGroupFactory.getInstance().findAll(getSystemId()))
        {
            for (TrackingPoint point : TrackingPointFactory.getInstance().findAll(group.getId()))
            {
                if (point.getName().equals(tpName))
                    return getTSTrackingGroupFields(group.getName());
            }
        }
        return new LinkedHashMap<String, String>();
    }

    /** The names of the performance server's timing intervals. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getTSTimingIntervals() throws AlraNoException
    {
        List<String> names = new ArrayList<String>();
        for (TimingInterval interval : TimingIntervalFactory.getInstance().findAll(getSystemId()))
            names.add(interval.getName());
        return names;
    }

    /** The most columns the performance server gives each field type: "string", "number", "datetime". */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getMaxColumnsForAllTrackingFieldTypes() throws AlraNoException
    {
        Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        result.put("string", Integer.valueOf(TWConfiguration.getInstance().getPerformanceServer().getMaxNumberOfStringColumns()));
        result.put("number", Integer.valueOf(TWConfiguration.getInstance().getPerformanceServer().getMaxNumberOfNumberColumns()));
        result.put("datetime", Integer.valueOf(TWConfiguration.getInstance().getPerformanceServer().getMaxNumberOfDatetimeColumns()));
        return result;
    }

    /** The load trace of a tracking definition transfer, by its synchronization id. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public LoadTrace getPerformanceServerLoadStatus(String cacheId) throws AlraNoException
    {
        return LoadTraceFactory.getInstance().findBySynchronizationId(cacheId);
    }

    /** How many tracking data transfers wait to be sent to the performance server. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public int getPerformanceServerTransferCount() throws AlraNoException
    {
        return ((org.springframework.jdbc.core.simple.SimpleJdbcTemplate) com.alvilin.core.Registry.getInstance()
            .getObject(com.alvilin.server.RegistryConstants.JDBC_TEMPLATE)).queryForInt("select count(*) from lsw_perf_data_transfer");
    }

    /** The names of the performance servers this process server sends to. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getPerformanceServerNames() throws AlraNoException
    {
        List<String> names = new ArrayList<String>();
        String name = TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().getProviderUrl();
        if (name != null)
            names.add(name);
        return names;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public byte[] generatePerformanceServerSimulationData(SimulationScenarioContext scenarioContext, Object encryptedTWDate)
        throws AlraNoException
    {
        return com.alvilin.optimizer.scenario.SimulationDataGenerator.generate(scenarioContext, encryptedTWDate);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public TimingIntervalBound fillInTimingIntervalBoundData(VersioningContext versCtx, TimingIntervalBound bound) throws AlraNoException
    {
        bound.fillIn(versCtx);
        return bound;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<TimingIntervalBound> fillInTimingIntervalBoundData(VersioningContext versCtx, List<TimingIntervalBound> bounds)
        throws AlraNoException
    {
        for (TimingIntervalBound bound : bounds)
            fillInTimingIntervalBoundData(versCtx, bound);
        return bounds;
    }

    /** The tracking points of the BPDs of the context, by BPD. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map<ResolvedID, List<TrackingPointDescriptor>> getTrackingPoints(VersioningContext versioningContext) throws AlraNoException
    {
        return TrackingPointDescriptor.findAll(versioningContext);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map<String, List<String>> getAutoTrackingGroupFields(Collection<HistoricalProcessAppFilter> filter) throws AlraNoException
    {
        return TrackingPointDescriptor.getAutoTrackingGroupFields(filter);
    }

    // ------------------------------------------------------------------ charts and reports

    @TransactionType(propagation = Propagation.SUPPORTS)
    public long getNextRenderedChartDataKey() throws AlraNoException
    {
        return nextChartKey.incrementAndGet();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public long storeRenderedChartData(long chartKey, ChartDisplayData chartData) throws AlraNoException
    {
        synchronized (renderedCharts)
        {
            renderedCharts.put(Long.valueOf(chartKey), chartData);
        }
        return chartKey;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public ChartDisplayData retrieveRenderedChartData(long chartKey) throws AlraNoException
    {
        synchronized (renderedCharts)
        {
            return renderedCharts.get(Long.valueOf(chartKey));
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public CreateManualReportData createManualReportData(String reportName) throws AlraNoException
    {
        return com.alvilin.server.core.ReportCore.createManualReportData(reportName);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getTaskCustomColumns() throws AlraNoException
    {
        return com.alvilin.server.core.TaskCore.getTaskCustomColumns();
    }

    /** The user names of the members of the group (nested groups included). */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getGroupMemberUserNames(BigDecimal userGroupId) throws AlraNoException
    {
        return com.alvilin.server.core.GroupCore.getGroupMemberUserNames(ID.get(POType.UserGroup, userGroupId));
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getKnownCertificates() throws AlraNoException
    {
        return com.alvilin.server.eai.soap.WebServiceHelper.getKnownCertificates();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getKnownKeyAliases() throws AlraNoException
    {
        return com.alvilin.server.eai.soap.WebServiceHelper.getKnownKeyAliases();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<BPDBusinessProcessDiagramImpl> getExposedBPDProcessPerformance() throws AlraNoException
    {
        return com.alvilin.server.ejb.runtime.RuntimeServicesCore.getExposedBPDProcessPerformance();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<SLA> getExposedSLAs() throws AlraNoException
    {
        return com.alvilin.server.ejb.runtime.RuntimeServicesCore.getExposedSLAs();
    }

    // ------------------------------------------------------------------ playback and services

    @TransactionType(propagation = Propagation.REQUIRED)
    public void testUCA(VersioningContext versCtx, Reference<POType.UCA> ucaRef) throws AlraNoException
    {
        com.alvilin.server.ejb.eventmgr.EventQueueManagerCore.getInstance().testUCA(versCtx, ucaRef);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void preparePlayback(VersioningContext versCtx, boolean isTransient) throws AlraNoException
    {
        com.alvilin.server.ejb.runtime.RuntimeServicesCore.preparePlayback(versCtx, isTransient);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void convertService(TWTreeNode service, TWProcess.ServiceType serviceType) throws AlraNoException
    {
        VersioningContext context = service.getVersioningContext();
        TWProcess process = (TWProcess) com.alvilin.client.persistence.TWProcessFactory.getInstance().findByPrimaryKeyToModify(context, service.getId());
        process.setServiceType(serviceType);
        com.alvilin.client.persistence.TWProcessFactory.getInstance().save(context, process);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public Reference<POType.Participant> createCoachVisibilityParticipant(String name, VersioningContext context) throws AlraNoException
    {
        return com.alvilin.client.persistence.ParticipantFactory.getInstance().createCoachVisibilityParticipant(name, context);
    }

    // ------------------------------------------------------------------ favorites

    @Deprecated
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoritesByUser(UserPreference userPreference) throws AlraNoException
    {
        return com.alvilin.server.ejb.runtime.RuntimeServicesCore.getInstance().getActiveFavoritesWithFilter(null,
            ID.get(POType.User, userPreference.getUserId()));
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public TaskSummary runFavorite(ID<POType.Favorite> favoriteId, UserPreference userPreference) throws AlraNoException
    {
        return com.alvilin.server.ejb.runtime.RuntimeServicesCore.getInstance().runFavorite(favoriteId, userPreference);
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList(List<Favorite> favoriteList) throws AlraNoException
    {
        Map<ID<POType.Favorite>, FavoriteDetails> result = new LinkedHashMap<ID<POType.Favorite>, FavoriteDetails>();
        for (Favorite favorite : favoriteList)
            result.put(favorite.getId(), getFavoriteDetails(favorite));
        return result;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public FavoriteDetails getFavoriteDetails(Favorite favorite) throws AlraNoException
    {
        FavoriteDetails details = new FavoriteDetails();
        details.setId(favorite.getId());
        details.setItemRef(favorite.getItemRef());
        details.setItemName(favorite.getName());
        details.setDisplayName(favorite.getName());
        details.setType(favorite.getItemType() == null ? null : favorite.getItemType().getExternalTypeName());
        return details;
    }

    /** Gives each favorite its display name (FavoriteDetails.rename) and saves the new names. */
    @TransactionType(propagation = Propagation.REQUIRED)
    public List<FavoriteDetails> renameFavorites(List<FavoriteDetails> favorites) throws AlraNoException
    {
        List<Favorite> changed = new ArrayList<Favorite>();
        for (FavoriteDetails details : favorites)
        {
            details.rename();
            Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(details.getId());
            if (favorite != null && details.getDisplayName() != null && !details.getDisplayName().equals(favorite.getName()))
            {
                favorite.setName(details.getDisplayName());
                changed.add(favorite);
            }
        }
        if (!changed.isEmpty())
            FavoriteFactory.getInstance().save(changed);
        return favorites;
    }

    /**
     * Exposes the library item to the group: a favorite of the item in the context's snapshot
     * (and, when replicate, one of the branch tip as well).
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public Favorite createFavorite(ID<POType.UserGroup> userGroupID, VersioningContext versCtx, Reference<?> twTreeRef,
        TWProcess.ExposedType exposedType, boolean replicate) throws AlraNoException
    {
        VersioningContext snapshotContext = VersioningContext.toSnapshot(versCtx);
        ResolvedID<?> resolved = Reference.resolve(snapshotContext, (Reference) twTreeRef);
        TWTreeElement element = LibraryHandlerFactory.getInstance().getLibraryElement(snapshotContext, resolved.getId());
        List<Favorite> created = new ArrayList<Favorite>();
        Favorite favorite = newFavorite(userGroupID, snapshotContext, twTreeRef, exposedType, element, false);
        created.add(favorite);
        if (replicate)
            created.add(newFavorite(userGroupID, snapshotContext, twTreeRef, exposedType, element, true));
        FavoriteFactory.getInstance().save(created);
        return favorite;
    }

    private static Favorite newFavorite(ID<POType.UserGroup> groupId, VersioningContext context, Reference<?> itemRef,
        TWProcess.ExposedType exposedType, TWTreeElement element, boolean tip)
    {
        Favorite favorite = FavoriteFactory.getInstance().create();
        favorite.setName(element.getName());
        favorite.setGroupId(groupId);
        favorite.setSnapshotId(context.getSnapshotId());
        favorite.setBranchId(context.getBranchId());
        favorite.setTip(Boolean.valueOf(tip));
        favorite.setItemRef(itemRef);
        favorite.setEnabled(Boolean.TRUE);
        favorite.setEffectiveDate(new java.sql.Timestamp(System.currentTimeMillis()));
        if (exposedType != null)
            favorite.setExposedServiceType(Integer.valueOf(exposedType.getDbValue()));
        return favorite;
    }

    /** Exposes the item of the id again as it was exposed before (used after a revert). */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createFavorite(VersioningContext versioningContext, ID id) throws AlraNoException
    {
        com.alvilin.server.ejb.runtime.RuntimeServicesCore.getInstance().expose(versioningContext);
    }

    /** Removes the favorites of the item in the context's snapshot (and the tip's). */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void removeFavoritesOfPO(ID id, VersioningContext versCtx) throws AlraNoException
    {
        Reference<?> ref = Reference.fromID(id);
        VersioningContext snapshotContext = VersioningContext.toSnapshot(versCtx);
        Favorite favorite = FavoriteFactory.getInstance().findByItemRef(ref, snapshotContext.getSnapshotId(), false);
        if (favorite != null)
            FavoriteFactory.getInstance().remove(favorite);
        for (Favorite tip : FavoriteFactory.getInstance().findTipByItemRef(ref, snapshotContext.getBranchId()))
            FavoriteFactory.getInstance().remove(tip);
    }

    /** The URL that runs the favorite's item, relative to the portal. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getExposedURL(ID<POType.Favorite> favoriteId) throws AlraNoException
    {
        return "/executeServiceByName?zFavId=" + ID.getBigDecimal(favoriteId);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void setActive(String source, String loginUserId, String activeGroupName, boolean isActive) throws AlraNoException
    {
        com.alvilin.server.ejb.runtime.RuntimeServicesCore.getInstance().setActive(source, loginUserId, activeGroupName, isActive);
    }
}
