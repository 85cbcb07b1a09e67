/*
 * Implements the client services delegate as one shared instance, reached through getInstance, and
 * each public method declares a SUPPORTS or REQUIRED transaction propagation. Library reads and
 * writes go through VersionedAccess: the work is handed to readAccess or writeAccess as an
 * AlraNoCallable, and inside the callable the thread's versioning or snapshot context is used.
 * Tracking queries on the performance server data first look up this server's system definition by
 * the configured process server name, and they fail with an AlraNoException when none is found.
 * The only in-memory state is the rendered-chart cache, guarded by synchronizing on it, and an
 * AtomicLong that supplies chart keys.
 */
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

    /**
     * Built when the class loads; getInstance always returns this object, so every caller shares
     * the chart cache and the key counter.
     */
    private static final ClientServicesCore instance = new ClientServicesCore();

    /** Rendered charts kept for the chart servlet, by key; the oldest go beyond MAX_RENDERED_CHARTS. */
    private static final int MAX_RENDERED_CHARTS = 500;

    /**
     * Starts at the class-load time in milliseconds; incrementAndGet gives each call a distinct
     * key, the first being that time plus one, even when calls run concurrently.
     */
    private final AtomicLong nextChartKey = new AtomicLong(System.currentTimeMillis());

    /**
     * An insertion-ordered LinkedHashMap that drops its eldest entry once a put takes it past 500
     * entries, so storing the 501st chart evicts the first one stored. Storing again under an
     * existing key keeps that key's old position. The map is not thread-safe by itself, so every
     * access synchronizes on it.
     */
    private final Map<Long, ChartDisplayData> renderedCharts = new LinkedHashMap<Long, ChartDisplayData>()
    {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<Long, ChartDisplayData> eldest)
        {
            // Checked after each insertion: when the size reaches 501 the eldest entry is removed,
            // which brings it back to 500.
            return size() > MAX_RENDERED_CHARTS;
        }
    };


    public static ClientServicesCore getInstance()
    {
        return instance;
    }

    // ------------------------------------------------------------------ configuration

    @TransactionType(propagation = Propagation.SUPPORTS)
    public AuthorEnvironmentConfig getAuthorEnvironmentConfig() throws AlraNoException
    {
        // Built from the local TWConfiguration singleton, giving the environment name and the
        // distributed-events flag.
        TWConfiguration config = TWConfiguration.getInstance();
        return new AuthorEnvironmentConfig(config.getCommon().getEnvironmentName(),
            config.getServer().isDistributedEventsEnabled());
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public TWConfiguration getConfiguration(String serverName) throws AlraNoException
    {
        // The named server's configuration comes from the common services delegate, not from the
        // local TWConfiguration.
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
        // A null user id from the security delegate means nobody is logged in; a non-null id lets
        // the method return normally.
        if (SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null) == null)
            throw new AlraNoException("Not logged in");
    }

    /**
     * The org management product is licensed separately. It is enabled only by an installed
     * licence, and UserOrgLicenseChecker accepts no key, so it stays disabled.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean isOrgManagementSKUEnabled() throws AlraNoException
    {
        return false;
    }

    /**
     * Enabling needs a licence this server cannot verify (the caller has checked the key with
     * UserOrgLicenseChecker, which accepts none), so the product stays disabled and false is
     * returned.
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public boolean enableOrgManagementSKU() throws AlraNoException
    {
        logger.warn("enableOrgManagementSKU(): no org management licence is installed; the product stays disabled");
        return false;
    }

    // ------------------------------------------------------------------ web services and ICs

    /** The WSDL's model; the password comes encrypted, as the clients store it. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public TWWSDLData getWSDLData(String wsdlLocation, TWWSDLDataOptions options, String username, String password)
        throws AlraNoException
    {
        try
        {
            // A null or empty password is passed on as it is, since there is nothing to decrypt;
            // any other value is decrypted with the Alrano cipher first.
            String plain = password == null || password.length() == 0 ? password : CipherHelper.getAlranoInstance().decrypt(password);
            return TWWSDLDataBuilder.getWSDLData(wsdlLocation, username, plain, options);
        }
        catch (AlraNoException e)
        {
            // AlraNoExceptions are rethrown unchanged, so only other exceptions are wrapped by the
            // catch below; sendTrackingDefinitions and importTypesFromWSDL follow the same
            // pattern.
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
        // Calls the four-argument form with test false, so complex outputs are not turned into
        // text.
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
        // The IC is looked up before the try, so a lookup failure propagates as the factory's own
        // AlraNoException; only failures from building or running the component are wrapped.
        IC ic = ICFactory.getInstance().findByPrimaryKey(versCtx, icRef);
        try
        {
            // A null args map is replaced by an empty IndexedMap, so the component runs with no
            // inputs instead of failing.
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
            // With initialize set to false, the class is loaded without running its static
            // initializers; the thread's context class loader is the one searched.
            Class<?> klass = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            return Connector2.class.isAssignableFrom(klass);
        }
        catch (ClassNotFoundException e)
        {
            // A name that matches no class gives false; other loading errors are not caught here.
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
        // The connector definition is read in the given context; the IntegrationComponent built
        // from it is used here only to read its declared properties.
        ConnectorDef connector = ConnectorDefFactory.getInstance().findByPrimaryKey(versCtx, connRef);
        IntegrationComponent component;
        try
        {
            component = new IntegrationComponent(connector);
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        // The IC comes from ICFactory but is not saved; the caller gets an unsaved object.
        IC ic = ICFactory.getInstance().createIC();
        ic.setConnectorRef(connRef);
        ic.setName(connector.getName());
        // Inputs are numbered 0, 1, 2 and so on in the order the component lists them, and seq is
        // reset before the outputs, so they start at 0 too. For a connector with two inputs and
        // one output, the inputs get seq 0 and 1 and the output gets seq 0.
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
        // The type is found by its export name, and its factory is then fetched, or loaded and
        // registered, through getFactoryForPOType.
        POType poType = POType.fromExportName(type);
        AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(poType);
        // findByName on the factory uses its cache; a name with no item gives a null id.
        AbstractPO po = factory.findByName(versCtx, name);
        return po == null ? null : po.getId();
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public XSImportResult importTypesFromWSDL(String wsdlURL, String pathName, String engineName, XSImportSpec importSpec)
        throws AlraNoException
    {
        // The isDebugEnabled check avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled())
            logger.debug("importTypesFromWSDL(), wsdl = " + wsdlURL + ", path = " + pathName + ", engine = " + engineName);
        try
        {
            // The WSDL is read from the absolute form of the URL, its schema is loaded into an
            // XSModel, and that model is imported as the spec describes, into the spec's own
            // import context.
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
        // The tree queries are answered by LibraryHandlerFactory for the given context, without a
        // VersionedAccess wrapper being opened here.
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
        // Only the context's branch id is used, so a snapshot context still gives the event
        // sequence of the branch tip.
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
        // The dependency check runs before any write access is opened; each node's check is its
        // own read access in that node's context.
        if (!deleteRecursively)
        {
            Map<TWTreeNode, List<Object>> problems = new LinkedHashMap<TWTreeNode, List<Object>>();
            for (TWTreeNode node : objectsToDelete)
            {
                // libraryGetDependsOn gives the PODependency entries in the node's context that
                // point at the node.
                Collection dependents = libraryGetDependsOn(node, null);
                for (Object dependent : dependents)
                {
                    // A dependent that is also in the delete list does not block the delete. For
                    // example, deleting A and B where only B depends on A raises nothing, while
                    // deleting A alone reports B under A.
                    if (!containsNode(objectsToDelete, dependent))
                    {
                        // A blocked node gets its list at its first conflict; the LinkedHashMap
                        // keeps blocked nodes in request order.
                        if (!problems.containsKey(node))
                            problems.put(node, new ArrayList<Object>());
                        problems.get(node).add(dependent);
                    }
                }
            }
            // One blocked node fails the whole request before any write access, so nothing is
            // deleted.
            if (!problems.isEmpty())
                throw new LibraryDependencyException(problems);
        }
        // Nodes are deleted in list order by the handler for each node's id type; a node whose
        // handler returns false is left out of the result but does not stop the others.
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

    /**
     * Matches a candidate by id: a tree node by its own id and a PODependency by its source id. A
     * candidate of any other type never matches, so it always counts as a dependent outside the
     * list.
     */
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
        // The write access is opened in the node's own versioning context; the handler's boolean
        // result is not passed back to the caller.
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
                // Every handler adds its problem messages to one shared list; they are logged as
                // warnings after all the copies and do not fail the call.
                List<String> problems = new ArrayList<String>();
                // copies gets one entry for each input node, in input order, whatever its handler
                // returns.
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
        // Nodes are grouped by versioning context in first-seen order, so each context gets one
        // write access for all its nodes. For example, nodes in contexts X, Y, X give two write
        // accesses: X with two nodes and Y with one.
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
            // A final local, so the anonymous callable can read this group's list.
            final List<TWTreeNode> nodes = entry.getValue();
            VersionedAccess.get().writeAccess(entry.getKey(), new AlraNoCallable<Void, AlraNoException>()
            {
                public Void call() throws AlraNoException
                {
                    for (TWTreeNode node : nodes)
                    {
                        // Null tags are written as the encoding of an empty list instead of being
                        // skipped.
                        List<String> tags = node.getTags() == null ? Collections.<String>emptyList() : node.getTags();
                        // The tags go into the item's metadata through the thread's mutable
                        // snapshot context, not into the PO itself.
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
                // Inside readAccess the reference is resolved against the thread's versioning
                // context.
                VersioningContext context = VersionedAccess.get().getThreadVersioningContext();
                ResolvedID<T> resolved = Reference.resolve(context, poRef);
                List<Pair<DependencyPath, PODependency>> result = new ArrayList<Pair<DependencyPath, PODependency>>();
                // A reference that resolves to nothing gives an empty list rather than an error.
                if (resolved == null)
                    return result;
                // Every dependency is paired with the same path, the one poRef carries.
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
                // Uses getDependsOn, the node's own dependencies, copied into a new list.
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
                // Uses getDependents rather than getDependsOn, so the direction is reversed from
                // libraryGetDependencies: it gives the dependencies that point at the node. The
                // result is copied into a new list.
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
        // A final copy of versCtx, so the anonymous callable can read it.
        final VersioningContext context = versCtx;
        return VersionedAccess.get().writeAccess(versCtx, new AlraNoCallable<VersionedSaveResult, AlraNoException>()
        {
            public VersionedSaveResult call() throws AlraNoException
            {
                // Each object is saved through the persistence services delegate inside the one
                // write access, and the update map that comes back is stored under the object's
                // id, so two objects with the same id keep only the later map.
                Map<ID, Map> updates = new HashMap<ID, Map>();
                for (VersionedPO po : saveObjects)
                {
                    // Every VersionedPO passed in must also be an AbstractPO, or this cast throws
                    // ClassCastException.
                    AbstractPO abstractPO = (AbstractPO) po;
                    Map update = PersistenceServicesDelegateFactory.getInstance().newInstance().save(context, abstractPO);
                    updates.put(abstractPO.getId(), update);
                }
                // The event is read after all the saves; an event that is not a
                // DetailedSnapshotCreatedEvent gives a result with a null event.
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
        // The first name found for an id wins. The current context is added first, then every
        // branch of each prior project read at its tip, then each prior snapshot, and addNames
        // never overwrites, so an item renamed since keeps its current name.
        Map<ID<T>, String> result = new LinkedHashMap<ID<T>, String>();
        addNames(result, LibraryHandlerFactory.getInstance().getLibraryElements(currentVersCtx, poType));
        if (priorProjects != null)
        {
            for (ID<POType.Project> projectId : priorProjects)
                for (com.alvilin.client.persistence.Branch branch : com.alvilin.client.persistence.BranchFactory.getInstance().findByProject(projectId))
                    addNames(result, LibraryHandlerFactory.getInstance().getLibraryElements(VersioningContext.forTipOfBranch(branch.getId()), poType));
        }
        if (priorSnapshots != null)
        {
            for (ID<POType.Snapshot> snapshotId : priorSnapshots)
                addNames(result, LibraryHandlerFactory.getInstance().getLibraryElements(VersioningContext.forSnapshot(snapshotId), poType));
        }
        return result;
    }

    /**
     * Adds an element's name only when its id is not yet a key, so later sources never replace an
     * earlier name.
     */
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
                com.alvilin.client.persistence.Snapshot snapshot =
                    com.alvilin.client.persistence.SnapshotFactory.getInstance().findByPrimaryKey(snapshotId, false);
                // A snapshot that is not found still contributes its items, with a null snapshot
                // name.
                String snapshotName = snapshot == null ? null : snapshot.getName();
                for (TWTreeElement<T> element : LibraryHandlerFactory.getInstance().getLibraryElements(context, poType))
                    result.add(new POSnapshotSummary<T>(element.getId(), element.getName(), snapshotId, snapshotName));
            }
        }
        catch (AlraNoException e)
        {
            // An AlraNoException from any snapshot ends the whole call as a
            // BusinessDelegateException, and the summaries gathered so far are dropped.
            throw com.alvilin.client.delegate.BusinessDelegateException.asBusinessDelegateException(e);
        }
        return result;
    }

    /** The BPD as the XML it is stored and exported as. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getBPDXML(VersioningContext versCtx, ID<POType.BPD> bpdID) throws AlraNoException
    {
        BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versCtx, bpdID);
        // A null from the factory gives null instead of an error.
        if (bpd == null)
            return null;
        try
        {
            // toXML gives a JDOM element, which XMLOutputter with its default format turns into
            // text.
            return new org.jdom.output.XMLOutputter().outputString(bpd.toXML());
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /** For each BPD of the context, the names of its activities by activity id. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getBPDActivitiesMap(VersioningContext versCtx) throws AlraNoException
    {
        Map<ID, Map<String, String>> result = new LinkedHashMap<ID, Map<String, String>>();
        // Each BPD of the context is loaded in full so its flow objects can be walked.
        for (TWTreeElement<POType.BPD> element : LibraryHandlerFactory.getInstance().getLibraryElements(versCtx, POType.BPD))
        {
            BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versCtx, element.getId());
            Map<String, String> activities = new LinkedHashMap<String, String>();
            for (Object flowObject : bpd.getAllFlowObjects())
            {
                // The cast expects every flow object to be a BpmnFlowObject; any other type would
                // throw ClassCastException.
                com.alvilin.bpd.model.bpmn.BpmnFlowObject bpmnObject = (com.alvilin.bpd.model.bpmn.BpmnFlowObject) flowObject;
                // Only runtime flow objects whose component is a BPDActivity are kept, keyed by
                // their BPMN id as text; any other flow object is skipped.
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
            // The definition is built from the context and then transferred, both within this one
            // call.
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
        // The system is matched by the process server name in the configuration, so every tracking
        // lookup fails until a system definition with that name exists.
        String name = TWConfiguration.getInstance().getCommon().getProcessServerId().getName();
        SystemDefinition system = SystemDefinitionFactory.getInstance().findByName(name);
        if (system == null)
            throw new AlraNoException("No tracking definitions were sent for system " + name);
        return system.getId();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List findTrackingPointsByExternalUniqueId(VersioningContext versCtx, String externalID) throws AlraNoException
    {
        // The single external id is wrapped in a list for the batch finder.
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

    /**
     * Searches all groups of the system in order; the first group whose name is exactly equal
     * wins, and null means there is none.
     */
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
        // An unknown group gives an empty map rather than an error.
        if (group != null)
        {
            for (TrackedField field : group.getTrackedFields())
                fields.put(field.getName(), fieldTypeName(field.getFieldType()));
        }
        return fields;
    }

    /**
     * Number and KPI number types become number, the datetime type becomes datetime, and anything
     * else, null included, becomes string. For example, KPI_NUMBER_TYPE gives number and a null
     * type gives string.
     */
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
        // tpName is looked up as a tracking group's name; an unknown group gives an empty list.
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
        // Walks every group's points until one has exactly this name and returns its group's
        // fields, looking the group up again by name. If names repeat, the first group in findAll
        // order wins; no match gives an empty map.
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
        // The keys are the same type names fieldTypeName gives, so each field's type can be paired
        // with its column limit.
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
        return com.alvilin.core.Registry.getInstance()
            .getObject(com.alvilin.server.RegistryConstants.JDBC_TEMPLATE).queryForInt("select count(*) from lsw_perf_data_transfer");
    }

    /** The names of the performance servers this process server sends to. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getPerformanceServerNames() throws AlraNoException
    {
        List<String> names = new ArrayList<String>();
        // Gives at most one name, the configured provider URL, and an empty list when it is not
        // set.
        String name = TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().getProviderUrl();
        if (name != null)
            names.add(name);
        return names;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public byte[] generatePerformanceServerSimulationData(SimulationScenarioContext scenarioContext, Object encryptedTWDate)
        throws AlraNoException
    {
        return new com.alvilin.bpd.simulation.GHDExecutor(scenarioContext, encryptedTWDate).run();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public TimingIntervalBound fillInTimingIntervalBoundData(VersioningContext versCtx, TimingIntervalBound bound) throws AlraNoException
    {
        // The single-bound form builds the whole tracking-point map for just one bound; the list
        // form builds it once and reuses it for every bound.
        return fillIn(versCtx, bound, getTrackingPoints(versCtx));
    }

    /**
     * Sets the names the client shows for the bound: the BPD's or service's name, and the name of
     * the tracking point (and its group) the bound's tracking point euid names.
     */
    private static TimingIntervalBound fillIn(VersioningContext versCtx, TimingIntervalBound bound,
        Map<ResolvedID, List<TrackingPointDescriptor>> trackingPoints) throws AlraNoException
    {
        // A BPD reference takes priority over a process reference; with neither set, the service
        // name is left unchanged.
        if (bound.getBpdRef() != null)
            bound.setServiceName(BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versCtx, bound.getBpdRef()).getName());
        else if (bound.getProcessRef() != null)
            bound.setServiceName(com.alvilin.client.persistence.TWProcessFactory.getInstance().findByPrimaryKey(versCtx, bound.getProcessRef()).getName());
        // Every descriptor is scanned and the loop does not stop at a match, so when several
        // descriptors share the euid, the last one seen sets the names; a bound with no matching
        // euid keeps the names it had.
        for (List<TrackingPointDescriptor> descriptors : trackingPoints.values())
        {
            for (TrackingPointDescriptor descriptor : descriptors)
            {
                // Descriptors without an euid are skipped, so a bound with a null euid never
                // matches.
                if (descriptor.getTrackingPointEuid() != null && descriptor.getTrackingPointEuid().equals(bound.getTrackingPointEuid()))
                {
                    bound.setTrackingPointName(descriptor.getTrackingPointName());
                    bound.setTrackingGroupName(descriptor.getTrackingGroupName());
                }
            }
        }
        return bound;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<TimingIntervalBound> fillInTimingIntervalBoundData(VersioningContext versCtx, List<TimingIntervalBound> bounds)
        throws AlraNoException
    {
        // Built once and shared by every bound, because building it loads every process of the
        // context.
        Map<ResolvedID, List<TrackingPointDescriptor>> trackingPoints = getTrackingPoints(versCtx);
        for (TimingIntervalBound bound : bounds)
            fillIn(versCtx, bound, trackingPoints);
        // The same list is returned, with its bounds changed in place.
        return bounds;
    }

    /** The tracking points of the BPDs of the context, by BPD. */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map<ResolvedID, List<TrackingPointDescriptor>> getTrackingPoints(VersioningContext versioningContext) throws AlraNoException
    {
        Map<ResolvedID, List<TrackingPointDescriptor>> result = new LinkedHashMap<ResolvedID, List<TrackingPointDescriptor>>();
        // Walks the context's TWProcess items, loading each process to read its items.
        for (TWTreeElement<POType.TWProcess> element : LibraryHandlerFactory.getInstance().getLibraryElements(versioningContext, POType.TWProcess))
        {
            TWProcess process = com.alvilin.client.persistence.TWProcessFactory.getInstance().findByPrimaryKey(versioningContext, element.getId());
            Reference<POType.TWProcess> processRef = Reference.fromID(element.getId());
            List<TrackingPointDescriptor> descriptors = new ArrayList<TrackingPointDescriptor>();
            for (Object item : process.getProcessItems())
            {
                com.alvilin.client.persistence.TWProcessItem processItem = (com.alvilin.client.persistence.TWProcessItem) item;
                // Only items whose component name is exactly TrackingPoint are kept, and the cast
                // below relies on that.
                if (!"TrackingPoint".equals(processItem.getTWComponentName()))
                    continue;
                com.alvilin.component.trackingpoint.persistence.TrackingPoint trackingPoint =
                    (com.alvilin.component.trackingpoint.persistence.TrackingPoint) processItem.getTWComponentPO();
                String groupName = null;
                // A tracking point with no group reference gets a null group name, and so does a
                // reference to a group that is not found.
                if (trackingPoint.getTrackingGroupRef() != null)
                {
                    com.alvilin.client.persistence.TrackingGroup group =
                        com.alvilin.client.persistence.TrackingGroupFactory.getInstance().findByPrimaryKey(versioningContext, trackingPoint.getTrackingGroupRef());
                    groupName = group == null ? null : group.getName();
                }
                descriptors.add(new TrackingPointDescriptor(processRef, process.getName(), processItem.getName(),
                    trackingPoint.getExternalUniqueId(), trackingPoint.getTrackingGroupRef(), groupName));
            }
            // Processes without tracking points are left out; the key is the process reference
            // resolved in this context.
            if (!descriptors.isEmpty())
                result.put(Reference.resolve(versioningContext, processRef), descriptors);
        }
        return result;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map<String, List<String>> getAutoTrackingGroupFields(Collection<HistoricalProcessAppFilter> filter) throws AlraNoException
    {
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        // Gives every group of the system with the names of its tracked fields, in findAll order.
        for (TrackingGroup group : TrackingGroupFactory.getInstance().findAll(getSystemId()))
        {
            List<String> fields = new ArrayList<String>();
            for (TrackedField field : group.getTrackedFields())
                fields.add(field.getName());
            result.put(group.getName(), fields);
        }
        return result;
    }

    // ------------------------------------------------------------------ charts and reports

    @TransactionType(propagation = Propagation.SUPPORTS)
    public long getNextRenderedChartDataKey() throws AlraNoException
    {
        // Each call gives a key one above the previous; storeRenderedChartData accepts any key, so
        // the two calls are independent.
        return nextChartKey.incrementAndGet();
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public long storeRenderedChartData(long chartKey, ChartDisplayData chartData) throws AlraNoException
    {
        // The LinkedHashMap and its eviction are not thread-safe, so this lock guards both writes
        // and reads.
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
            // Gives null for a key never stored or already evicted; reading neither removes the
            // chart nor changes the eviction order.
            return renderedCharts.get(Long.valueOf(chartKey));
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public CreateManualReportData createManualReportData(String reportName) throws AlraNoException
    {
        // The argument is the chart query the ad hoc report generated over the tracking group views
        // of the performance server, run on its data source; the first column gives the labels,
        // the second the values.
        final CreateManualReportData data = new CreateManualReportData();
        com.alvilin.core.Registry.getInstance().getObject("perfJdbcTemplate",
            org.springframework.jdbc.core.simple.SimpleJdbcTemplate.class).getJdbcOperations().query(reportName,
                new org.springframework.jdbc.core.RowCallbackHandler()
                {
                    public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException
                    {
                        // Rows are appended in result order, with label and value at matching
                        // positions: the third row's label is labels[2] and its value is data[2].
                        data.getLabels().add(rs.getObject(1));
                        data.getData().add(rs.getObject(2));
                    }
                });
        return data;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getTaskCustomColumns() throws AlraNoException
    {
        // The columns a task list can add: the searchable business data aliases.
        List<String> columns = new ArrayList<String>();
        for (com.alvilin.psapi.data.BusinessDataAlias alias : com.alvilin.core.script.js.helpers.TypeConverter.getBusinessDataAliases())
            columns.add(alias.getName());
        return columns;
    }

    /** The user names of the members of the group (nested groups included). */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getGroupMemberUserNames(BigDecimal userGroupId) throws AlraNoException
    {
        com.alvilin.client.persistence.UserGroup group = com.alvilin.server.core.GroupCore.getGroup(userGroupId);
        List<String> names = new ArrayList<String>();
        // An unknown group id gives an empty list.
        if (group == null)
            return names;
        // Only the user name in each pair is kept; the Boolean is not read.
        for (Pair<String, Boolean> member : com.alvilin.server.core.GroupCore.getAllAlranoUsernameInGroup(group.getGroupName()))
            names.add(member.getFirst());
        return names;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public Map getKnownCertificates() throws AlraNoException
    {
        Map<String, String> certificates = new LinkedHashMap<String, String>();
        java.security.KeyStore keyStore = loadWebServiceKeyStore();
        // When no key store is configured, the result is an empty map.
        if (keyStore == null)
            return certificates;
        try
        {
            for (java.util.Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
            {
                String alias = aliases.nextElement();
                java.security.cert.Certificate certificate = keyStore.getCertificate(alias);
                // X.509 certificates are described by their subject's distinguished name and other
                // certificates by their type; aliases with no certificate are left out.
                if (certificate instanceof java.security.cert.X509Certificate)
                    certificates.put(alias, ((java.security.cert.X509Certificate) certificate).getSubjectX500Principal().getName());
                else if (certificate != null)
                    certificates.put(alias, certificate.getType());
            }
        }
        catch (java.security.KeyStoreException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        return certificates;
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List getKnownKeyAliases() throws AlraNoException
    {
        List<String> aliasesWithKeys = new ArrayList<String>();
        java.security.KeyStore keyStore = loadWebServiceKeyStore();
        if (keyStore == null)
            return aliasesWithKeys;
        try
        {
            for (java.util.Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();)
            {
                String alias = aliases.nextElement();
                // Only aliases that hold a key entry are listed; aliases holding only a trusted
                // certificate are skipped.
                if (keyStore.isKeyEntry(alias))
                    aliasesWithKeys.add(alias);
            }
        }
        catch (java.security.KeyStoreException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        return aliasesWithKeys;
    }

    /** The key store of the web service security settings, or null when none is set. */
    private static java.security.KeyStore loadWebServiceKeyStore() throws AlraNoException
    {
        com.alvilin.core.config.server.WebserviceSecurityConfig config = TWConfiguration.getInstance().getServer().getWebserviceSecurity();
        if (config == null || config.getKeystoreFile() == null)
            return null;
        try
        {
            // The JVM's default key store type is used, whatever the format of the file.
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            java.io.InputStream in = new java.io.FileInputStream(config.getKeystoreFile());
            try
            {
                String password = config.getKeystorePasswordDecrypted();
                // A null password loads the store without checking its integrity, as KeyStore.load
                // does when given a null password.
                keyStore.load(in, password == null ? null : password.toCharArray());
            }
            finally
            {
                // The file is closed whether loading succeeds or throws.
                in.close();
            }
            return keyStore;
        }
        catch (Exception e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<BPDBusinessProcessDiagramImpl> getExposedBPDProcessPerformance() throws AlraNoException
    {
        List<BPDBusinessProcessDiagramImpl> result = new ArrayList<BPDBusinessProcessDiagramImpl>();
        // Each active favorite of a BPD exposed for performance metrics becomes its BPD, read in
        // the runtime context built from the favorite's snapshot id and tip flag.
        for (Favorite favorite : com.alvilin.client.delegate.RuntimeServicesDelegateFactory.getInstance().newInstance()
            .getActiveFavoritesWithFilter(new ExposedItemFilter(POType.BPD,
                Integer.valueOf(BPDBusinessProcessDiagramImpl.ExposedType.EXPOSE_PERF_METRIC.getDbValue()))))
        {
            VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip());
            result.add(BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(context, POType.BPD.cast(favorite.getItemRef())));
        }
        return result;
    }

    /** Keeps the favorites of one item type (and, when given, one exposed process type). */
    private static final class ExposedItemFilter implements com.gartaro.langutil.templates.UnaryPredicate<Favorite>, java.io.Serializable
    {
        private static final long serialVersionUID = 1L;
        private final POType type;
        private final Integer exposedProcessType;

        ExposedItemFilter(POType type, Integer exposedProcessType)
        {
            this.type = type;
            this.exposedProcessType = exposedProcessType;
        }

        public boolean execute(Favorite favorite)
        {
            // A null exposedProcessType matches every favorite of the type; otherwise the
            // favorite's exposed process type must equal it, so a favorite with none does not
            // match.
            return type.equals(favorite.getItemType())
                && (exposedProcessType == null || exposedProcessType.equals(favorite.getExposedProcessType()));
        }
    }

    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<SLA> getExposedSLAs() throws AlraNoException
    {
        List<SLA> result = new ArrayList<SLA>();
        // SLA favorites are filtered by item type only, with no exposed process type.
        for (Favorite favorite : com.alvilin.client.delegate.RuntimeServicesDelegateFactory.getInstance().newInstance()
            .getActiveFavoritesWithFilter(new ExposedItemFilter(POType.SLA, null)))
        {
            VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip());
            result.add(com.alvilin.client.persistence.SLAFactory.getInstance().findByPrimaryKey(context, POType.SLA.cast(favorite.getItemRef())));
        }
        return result;
    }

    // ------------------------------------------------------------------ playback and services

    @TransactionType(propagation = Propagation.REQUIRED)
    public void testUCA(VersioningContext versCtx, Reference<POType.UCA> ucaRef) throws AlraNoException
    {
        // Runs the under-cover agent now, as a timer or message would, with no event parameters.
        com.alvilin.server.eventmgr.UnderCoverAgentExecutor.get(versCtx, ucaRef, new HashMap<String, String>()).execute();
    }

    /**
     * Only a transient playback exposes anything; otherwise the call does nothing.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void preparePlayback(VersioningContext versCtx, boolean isTransient) throws AlraNoException
    {
        // A playback runs the items as the portal would: they are exposed (favorites made) first.
        if (isTransient)
            com.alvilin.client.delegate.RuntimeServicesDelegateFactory.getInstance().newInstance().expose(versCtx);
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void convertService(TWTreeNode service, TWProcess.ServiceType serviceType) throws AlraNoException
    {
        VersioningContext context = service.getVersioningContext();
        // Final copies, so the anonymous callable can read them.
        final TWTreeNode node = service;
        final TWProcess.ServiceType type = serviceType;
        VersionedAccess.get().writeAccess(context, new AlraNoCallable<Void, AlraNoException>()
        {
            public Void call() throws AlraNoException
            {
                // Inside the write access, the process is read for change in the thread's context
                // and saved in that same context.
                VersioningContext writeContext = VersionedAccess.get().getThreadVersioningContext();
                // The node's id is cast to a TWProcess id, so the node must be a service.
                TWProcess process = com.alvilin.client.persistence.TWProcessFactory.getInstance()
                    .findByPrimaryKeyToModify(writeContext, POType.TWProcess.cast(node.getId()));
                process.setProcessType(type.getType());
                com.alvilin.client.persistence.TWProcessFactory.getInstance().save(writeContext, process);
                return null;
            }
        });
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public Reference<POType.Participant> createCoachVisibilityParticipant(String name, VersioningContext context) throws AlraNoException
    {
        // A participant of the security group with the same name, as the coach's visibility rule.
        com.alvilin.client.persistence.Participant participant = com.alvilin.client.persistence.ParticipantFactory.getInstance().create();
        participant.setName(name);
        participant.setDefinitionType(Integer.valueOf(com.alvilin.client.persistence.Participant.PARTICIPANT_TYPE_STANDARD_MEMBERS));
        List<com.alvilin.client.persistence.ParticipantMember> members = new ArrayList<com.alvilin.client.persistence.ParticipantMember>();
        // The participant's single member is the group with the participant's own name.
        members.add(com.alvilin.client.persistence.ParticipantMember.group(name));
        participant.setStandardMembers(members);
        com.alvilin.client.persistence.ParticipantFactory.getInstance().save(context, participant);
        return Reference.fromID(participant.getId());
    }

    // ------------------------------------------------------------------ favorites

    @Deprecated
    @TransactionType(propagation = Propagation.SUPPORTS)
    public List<Favorite> getFavoritesByUser(UserPreference userPreference) throws AlraNoException
    {
        return com.alvilin.client.delegate.RuntimeServicesDelegateFactory.getInstance().newInstance()
            .getActiveFavoritesWithFilter(new com.gartaro.langutil.templates.UnaryPredicate<Favorite>()
            {
                // The predicate accepts every favorite, so every active favorite is returned.
                public boolean execute(Favorite favorite)
                {
                    return true;
                }
            });
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public TaskSummary runFavorite(ID<POType.Favorite> favoriteId, UserPreference userPreference) throws AlraNoException
    {
        // An unknown favorite id is an error, not a null result.
        Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(favoriteId);
        if (favorite == null)
            throw new AlraNoException("No favorite with id " + favoriteId);
        VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip());
        // A BPD favorite starts an instance; a favorite of any other item type is handled as a
        // service.
        if (POType.BPD.equals(favorite.getItemType()))
        {
            // A startable process: start it and give the first task it made.
            com.alvilin.bpd.runtime.BPDInstanceId instanceId = com.alvilin.server.ejb.bpd.BPDEngineServicesCore.getInstance()
                .startBPD(context, POType.BPD.cast(favorite.getItemRef()));
            if (instanceId == null)
                return null;
            // Uses the first task the collection's iterator gives; an instance with no active
            // tasks gives null.
            Collection<BigDecimal> tasks = com.alvilin.server.ejb.bpd.BPDEngineServicesCore.getInstance().findActiveTasks(instanceId);
            if (tasks.isEmpty())
                return null;
            TaskSummary summary = new TaskSummary();
            summary.setId(tasks.iterator().next().toString());
            summary.setSubject(favorite.getName());
            return summary;
        }
        // A startable service: a new task for the current user that runs it.
        com.alvilin.data.Task task = new com.alvilin.data.Task();
        task.setSubject(favorite.getName());
        Reference<POType.TWProcess> serviceRef = POType.TWProcess.cast(favorite.getItemRef());
        // The task runs the service against the favorite's runtime context.
        task.setStartProcessRef(com.alvilin.client.persistence.common.BasedReference.get(context, serviceRef));
        task.setRootVersioningContext(context);
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(userPreference);
        // The task is sent to the current user only, by user name.
        task.setSendTo(new String[] { com.alvilin.server.core.UserCore.getUserInfoObject(userId).getUsername() });
        com.alvilin.data.TaskCreationResult created = com.alvilin.client.delegate.TaskDelegateFactory.getInstance().newInstance()
            .newTask(task, Boolean.TRUE, userPreference);
        // The first task's id is preferred and the sent task's id is the fallback; when both are
        // null, the result is null.
        String taskId = created.getIdOfFirstTask() != null ? created.getIdOfFirstTask() : created.getIdOfSentTask();
        if (taskId == null)
            return null;
        TaskSummary summary = new TaskSummary();
        summary.setId(taskId);
        summary.setSubject(favorite.getName());
        summary.setStartProcessRef(serviceRef);
        return summary;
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
        // The display name starts equal to the item name; renameFavorites saves it when the two
        // differ.
        details.setDisplayName(favorite.getName());
        details.setType(favorite.getItemType() == null ? null : favorite.getItemType().getExternalTypeName());
        // A null tip flag counts as false.
        details.setTip(Boolean.TRUE.equals(favorite.getTip()));
        details.setExposedServiceType(favorite.getExposedServiceType());
        details.setExposedBPDType(favorite.getExposedProcessType());
        details.setSnapshotId(favorite.getSnapshotId());
        // The snapshot, branch and project are read with the quiet finders and each null result is
        // checked, so a missing one leaves its name null.
        com.alvilin.client.persistence.Snapshot snapshot = favorite.getSnapshotId() == null ? null
            : com.alvilin.client.persistence.SnapshotFactory.getInstance().findQuietlyByPrimaryKey(favorite.getSnapshotId());
        if (snapshot != null)
        {
            details.setSnapshotName(snapshot.getName());
            details.setBranchId(snapshot.getBranchId());
            com.alvilin.client.persistence.Branch branch = com.alvilin.client.persistence.BranchFactory.getInstance()
                .findQuietlyByPrimaryKey(snapshot.getBranchId());
            details.setBranchName(branch == null ? null : branch.getName());
            details.setProjectId(snapshot.getProjectId());
            com.alvilin.client.persistence.Project project = com.alvilin.client.persistence.ProjectFactory.getInstance()
                .findQuietlyByPrimaryKey(snapshot.getProjectId());
            details.setProjectName(project == null ? null : project.getName());
        }
        return details;
    }

    /** Gives each favorite its display name (FavoriteDetails.rename) and saves the new names. */
    @TransactionType(propagation = Propagation.REQUIRED)
    public List<FavoriteDetails> renameFavorites(List<FavoriteDetails> favorites) throws AlraNoException
    {
        List<Favorite> changed = new ArrayList<Favorite>();
        for (FavoriteDetails details : favorites)
        {
            // rename runs first, so the display name compared below is the renamed one.
            details.rename();
            Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(details.getId());
            // Only favorites whose display name is set and differs from the stored name are saved,
            // all together in one save call; unknown ids are skipped.
            if (favorite != null && details.getDisplayName() != null && !details.getDisplayName().equals(favorite.getName()))
            {
                favorite.setName(details.getDisplayName());
                changed.add(favorite);
            }
        }
        if (!changed.isEmpty())
            FavoriteFactory.getInstance().save(changed);
        // The same list is returned, with rename applied to every entry.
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
        // Everything below uses the snapshot context made from versCtx, not versCtx itself.
        VersioningContext snapshotContext = VersioningContext.toSnapshot(versCtx);
        ResolvedID<?> resolved = Reference.resolve(snapshotContext, (Reference) twTreeRef);
        TWTreeElement element = LibraryHandlerFactory.getInstance().getLibraryElement(snapshotContext, resolved.getId());
        List<Favorite> created = new ArrayList<Favorite>();
        Favorite favorite = newFavorite(userGroupID, snapshotContext, twTreeRef, exposedType, element, false);
        created.add(favorite);
        // With replicate set, a second favorite with tip true is added. Both share name, group and
        // snapshot and are saved together, and the non-tip favorite is the one returned.
        if (replicate)
            created.add(newFavorite(userGroupID, snapshotContext, twTreeRef, exposedType, element, true));
        FavoriteFactory.getInstance().save(created);
        return favorite;
    }

    /**
     * Builds an enabled, unsaved favorite named after the tree element and effective from the
     * current time; the service exposed type is set only when one is given.
     */
    private static Favorite newFavorite(ID<POType.UserGroup> groupId, VersioningContext context, Reference<?> itemRef,
        TWProcess.ExposedType exposedType, TWTreeElement element, boolean tip)
    {
        Favorite favorite = FavoriteFactory.getInstance().create();
        favorite.setName(element.getName());
        favorite.setGroupId(groupId);
        favorite.setSnapshotId(context.getSnapshotId());
        favorite.setBranchId(context.getBranchId());
        favorite.setTip(Boolean.valueOf(tip));
        favorite.setItem(itemRef);
        favorite.setEnabled(Boolean.TRUE);
        favorite.setEffectiveDate(new java.sql.Timestamp(System.currentTimeMillis()));
        if (exposedType != null)
            favorite.setExposedServiceType(Integer.valueOf(exposedType.getDbValue()));
        return favorite;
    }

    /**
     * Exposes the item of the id in the context's snapshot as its definition says (used after a
     * revert): a favorite for the group its exposed participant resolves to. Nothing is done when
     * the item is not exposed or already has a favorite there.
     */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createFavorite(VersioningContext versioningContext, ID id) throws AlraNoException
    {
        VersioningContext snapshotContext = VersioningContext.toSnapshot(versioningContext);
        Reference<?> itemRef = Reference.fromID(id);
        // An existing favorite for the item in this snapshot ends the call, so calling twice still
        // leaves one favorite.
        if (FavoriteFactory.getInstance().findByItemRef(itemRef, snapshotContext.getSnapshotId(), false) != null)
            return;
        TWTreeElement element = LibraryHandlerFactory.getInstance().getLibraryElement(snapshotContext, id);
        Reference<POType.Participant> participantRef = null;
        TWProcess.ExposedType serviceExposedType = null;
        // Only BPD, process, scoreboard, report and EPV tree elements supply an exposed
        // participant; any other element leaves it null and the call ends. Only a process element
        // also supplies a service exposed type.
        if (element instanceof com.alvilin.client.delegate.common.TWTreeBPDElement)
            participantRef = ((com.alvilin.client.delegate.common.TWTreeBPDElement) element).getExposedParticipantRef();
        else if (element instanceof com.alvilin.client.delegate.common.TWTreeProcessElement)
        {
            com.alvilin.client.delegate.common.TWTreeProcessElement process = (com.alvilin.client.delegate.common.TWTreeProcessElement) element;
            participantRef = process.getExposedParticipantRef();
            serviceExposedType = TWProcess.ExposedType.fromDbValue(process.getExposedType());
        }
        else if (element instanceof com.alvilin.client.delegate.common.TWScoreboardTreeElement)
            participantRef = ((com.alvilin.client.delegate.common.TWScoreboardTreeElement) element).getExposedParticipantRef();
        else if (element instanceof com.alvilin.client.delegate.common.TWReportTreeElement)
            participantRef = ((com.alvilin.client.delegate.common.TWReportTreeElement) element).getExposedParticipantRef();
        else if (element instanceof com.alvilin.client.delegate.common.TWEpvTreeElement)
            participantRef = ((com.alvilin.client.delegate.common.TWEpvTreeElement) element).getExposedParticipantRef();
        if (participantRef == null)
            return;
        com.alvilin.core.routing.Address address = com.alvilin.client.delegate.ParticipantGroupsDelegateFactory.getInstance().newInstance()
            .resolveAddress(snapshotContext, participantRef);
        // A participant that resolves to anything other than a group creates no favorite.
        if (!address.isToGroup())
            return;
        // The group is found by the address's name through getOrCreateGroup.
        ID<POType.UserGroup> groupId = com.alvilin.server.core.GroupCore.getOrCreateGroup(address.getName()).getId();
        Favorite favorite = newFavorite(groupId, snapshotContext, itemRef, serviceExposedType, element, false);
        // BPD favorites are marked as startable processes; favorites of other types get no exposed
        // process type.
        if (POType.BPD.equals(id.getType()))
            favorite.setExposedProcessType(Integer.valueOf(BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue()));
        FavoriteFactory.getInstance().save(favorite);
    }

    /** Removes the favorites of the item in the context's snapshot (and the tip's). */
    @TransactionType(propagation = Propagation.REQUIRED)
    public void removeFavoritesOfPO(ID id, VersioningContext versCtx) throws AlraNoException
    {
        Reference<?> ref = Reference.fromID(id);
        VersioningContext snapshotContext = VersioningContext.toSnapshot(versCtx);
        // At most one snapshot favorite is found and removed; then every tip favorite of the item
        // on the snapshot's branch is removed, whether or not a snapshot favorite was found.
        Favorite favorite = FavoriteFactory.getInstance().findByItemRef(ref, snapshotContext.getSnapshotId(), false);
        if (favorite != null)
            FavoriteFactory.getInstance().remove(favorite);
        for (Favorite tip : FavoriteFactory.getInstance().findTipByItemRef(ref, snapshotContext.getBranchId()))
            FavoriteFactory.getInstance().remove(tip);
    }

    /**
     * The URL that runs the favorite's item in the favorite's snapshot: process.lsw with the
     * item's reference and runtime context (and the favorite, for the controller to find its
     * snapshot).
     */
    @TransactionType(propagation = Propagation.SUPPORTS)
    public String getExposedURL(ID<POType.Favorite> favoriteId) throws AlraNoException
    {
        Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(favoriteId);
        if (favorite == null)
            throw new AlraNoException("No favorite with id " + favoriteId);
        // The result has the shape
        // /alrano/process.lsw?zWorkflowState=5&zProcessRef=R&zBaseContext=C&zProcessId=P&zNoTaskFav=true&zFavId=N,
        // where R, C and P are external strings and N is the number of the favorite's id.
        StringBuilder url = new StringBuilder("/alrano/process.lsw?zWorkflowState=5");
        url.append("&zProcessRef=").append(Reference.toExternalString(favorite.getItemRef()));
        url.append("&zBaseContext=").append(VersioningContext.toExternalString(
            VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip())));
        url.append("&zProcessId=").append(ID.toExternalString(Reference.getTargetId(favorite.getItemRef())));
        url.append("&zNoTaskFav=true&zFavId=").append(ID.getBigDecimal(favoriteId));
        return url.toString();
    }

    @TransactionType(propagation = Propagation.REQUIRED)
    public void setActive(String source, String loginUserId, String activeGroupName, boolean isActive) throws AlraNoException
    {
        // The user is made a member of the group (active) or taken out of it (inactive).
        if (logger.isDebugEnabled())
            logger.debug("setActive(), source = " + source + ", user = " + loginUserId + ", group = " + activeGroupName + ", active = " + isActive);
        // The user's id and the group's id are both taken from the getOrCreate lookups.
        ID<POType.User> userId = ID.get(POType.User, com.alvilin.server.core.UserCore.getOrCreateUserId(loginUserId));
        ID<POType.UserGroup> groupId = com.alvilin.server.core.GroupCore.getOrCreateGroup(activeGroupName).getGroupId();
        List<ID<POType.UserGroup>> groups = new ArrayList<ID<POType.UserGroup>>();
        // Keeps each membership whose second value is TRUE, except the target group, and drops
        // those whose value is false or null. When active, the target group is added at the end,
        // and the list goes to setUserGroupMembership. For example, memberships G1 (true) and G2
        // (false) with target G1 and isActive false give an empty list.
        for (Pair<ID<POType.UserGroup>, Boolean> membership : com.alvilin.server.core.GroupCore.getUserGroupMembershipIds(userId))
        {
            if (Boolean.TRUE.equals(membership.getSecond()) && !membership.getFirst().equals(groupId))
                groups.add(membership.getFirst());
        }
        if (isActive)
            groups.add(groupId);
        com.alvilin.server.core.GroupCore.setUserGroupMembership(userId, groups);
    }
}
