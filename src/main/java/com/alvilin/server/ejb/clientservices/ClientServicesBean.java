/*
 * Exposes a remote session-bean facade whose business methods each forward their arguments to the
 * ClientServicesCore fetched from the Registry and return its result. Every method follows one
 * path: open an instrumentation period named after the core method, wrap the core call in an
 * anonymous EjbServerUtils.EjbCallExecutor, run it through handleEjbCall, and end the period in a
 * finally block. The only shared state is the static logger and the container-supplied
 * sessionContext, and handleEjbCall passes both to EjbServerUtils. The container must therefore
 * call setSessionContext before any business method. Methods with primitive results unbox the
 * boxed value the executor returns, and void methods use Void executors that return null.
 */
package com.alvilin.server.ejb.clientservices;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.ObjectsOutOfDateException;
import com.alvilin.client.persistence.common.versioning.VersionedSaveResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.IndexedMap;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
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
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.utility.SerializationDetector;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/** 
 * Provides general services (get configuration info, reports, etc.) to
 * clients. 
 */
public class ClientServicesBean implements SessionBean
{

    /**
     * Static, so one category serves every bean instance. handleEjbCall hands it to
     * EjbServerUtils.handleEjbCall on each forwarded call, and it is named after this bean's
     * class.
     */
    protected final static Category logger = Category.getInstance(ClientServicesBean.class.getName());

    /**
     * Left empty because the bean has no setup of its own. Its only instance field,
     * sessionContext, is filled in later by the container through setSessionContext.
     */
    public ClientServicesBean()
    {
    }

    /**
     * The container calls this before any business method. The stored context is what
     * handleEjbCall passes to EjbServerUtils, so until this runs the field still holds null.
     */
    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
    {
        // Overwrites any earlier context, so the latest one the container supplies is the one
        // every later call uses.
        this.sessionContext = sessionContext;
    }

    /**
     * Nothing to initialise, because the core is looked up inside each executor rather than cached
     * on the bean.
     */
    public void ejbCreate() throws CreateException
    {
    }

    /**
     * Nothing to release, because the bean holds no resources beyond the static logger and the
     * context reference.
     */
    public void ejbRemove() throws EJBException
    {
    }

    /**
     * No state to rebuild after activation, because the only instance field is the
     * container-supplied context.
     */
    public void ejbActivate() throws EJBException, RemoteException
    {
    }

    /**
     * Nothing to save before passivation, for the same reason activation needs no work.
     */
    public void ejbPassivate() throws EJBException, RemoteException
    {
    }

    /**
     * Single funnel for every business method. Each method passes an executor whose execute() does
     * the real work, and EjbServerUtils.handleEjbCall runs it with this bean's logger and session
     * context. This method declares only AlraNoException, so any other checked exception from
     * execute() cannot leave it as a checked exception. The result comes back typed by the
     * executor's T.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> ejbCallExecutor) throws AlraNoException
    {
        // The sessionContext read here is the one set by setSessionContext, so calls made before
        // the container sets it pass null.
        return EjbServerUtils.handleEjbCall(ejbCallExecutor, logger, sessionContext);
    }

    /**
     * Takes no input and returns the AuthorEnvironmentConfig the core produces, without changing
     * it.
     */
    public AuthorEnvironmentConfig getAuthorEnvironmentConfig() throws RemoteException, AlraNoException
    {
        // The period opens before the try, so the finally block only ever ends a period that
        // really began. The label names the core method rather than this bean.
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getAuthorEnvironmentConfig");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<AuthorEnvironmentConfig>()
            {
                public AuthorEnvironmentConfig execute() throws Exception
                {
                    // The core is fetched from the Registry singleton by the ClientServicesCore
                    // and ClientServicesDelegate classes, inside execute() on every call. A failed
                    // lookup therefore surfaces through handleEjbCall, just like a failed core
                    // call.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getAuthorEnvironmentConfig();
                }
            });
        }
        finally
        {
              // Runs on success and on any exception, so each begun period is ended exactly once.
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * environment is final so the anonymous executor can capture it, and it reaches the core
     * unchanged.
     */
    public TWConfiguration getConfiguration( final String environment ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getConfiguration");
        try
        {
             return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWConfiguration>()
            {
                public TWConfiguration execute() throws Exception
                {
                    // The captured environment string is the same reference the caller passed;
                    // nothing here reads or alters it.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getConfiguration(environment);
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * All four arguments are captured by the executor and passed to the core in the same order.
     * This layer does not read or transform the url, the options or either credential string.
     */
    public TWWSDLData getWSDLData( final String url, final TWWSDLDataOptions options, final String user,
                                  final String encryptedPassword )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getWSDLData");
        try
        {
            // The executor's type argument matches the core's return type, so the TWWSDLData comes
            // back without a cast.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWWSDLData>()
            {
                public TWWSDLData execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getWSDLData(url, options, user, encryptedPassword);
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The result is a raw Map because the executor is typed EjbCallExecutor<Map>. Key and value
     * types are not checked here, and callers must cast the entries themselves.
     */
    public Map getMaxColumnsForAllTrackingFieldTypes() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getMaxColumnsForAllTrackingFieldTypes");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>()
            {
                public Map execute() throws Exception
                {
                    return  Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getMaxColumnsForAllTrackingFieldTypes();                    
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
         
    }

    /**
     * Returns a primitive boolean, so the Boolean the executor yields must not be null:
     * booleanValue() unboxes it after handleEjbCall returns.
     */
    public boolean isClassConnector2( final String className ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.isClassConnector2");
        try
        {
            // The executor is typed Boolean because generics cannot take primitives. The unboxing
            // runs on handleEjbCall's return value while still inside the try, so the period is
            // ended even if unboxing throws.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
            {
                public Boolean execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).isClassConnector2( className );
                }
            }).booleanValue();
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the versioning context and the connector reference, typed by POType.Connector, and
     * returns the IC the core creates.
     */
    public IC createIC(final VersioningContext context, final Reference<POType.Connector> connectorRef)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.createIC");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<IC>()
            {
                public IC execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).createIC( context, connectorRef );
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Three-argument overload. It calls the core's three-argument executeIC, so whatever is done
     * about returnComplexTypesAsString in this case is decided by the core, not here.
     */
    public IndexedMap executeIC(final VersioningContext baseVersioningContext,
                                final Reference<POType.IC> integrationComponentRef,
                                final IndexedMap icInputProperties)
        throws RemoteException, AlraNoException
    {
        // Uses the same label as the four-argument overload. One call to each therefore opens two
        // periods, both named ClientServicesCore.executeIC, and the recorded figures do not tell
        // the overloads apart.
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.executeIC");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<IndexedMap>()
            {
                public IndexedMap execute() throws Exception
                {
                    // The input IndexedMap is passed on as the same reference, and the IndexedMap
                    // the core returns is handed back as is.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .executeIC( baseVersioningContext, integrationComponentRef, icInputProperties );
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Four-argument overload. It differs from the other one only in passing
     * returnComplexTypesAsString through; the boolean is captured as a final parameter.
     */
    public IndexedMap executeIC(final VersioningContext baseVersioningContext,
                                final Reference<POType.IC> integrationComponentRef,
                                final IndexedMap icInputProperties,
                                final boolean returnComplexTypesAsString )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.executeIC");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<IndexedMap>()
            {
                public IndexedMap execute() throws Exception
                {
                    // Argument order matches the core's four-argument executeIC, with the flag
                    // last.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .executeIC( baseVersioningContext, integrationComponentRef, icInputProperties, returnComplexTypesAsString );
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards context, name and typeExportName in that order. The result is the raw ID type, so
     * its POType parameter is not fixed by this signature.
     */
    public ID getDBIdByNameAndType(final VersioningContext context, final String name, final String typeExportName)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getDBIdByNameAndType");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ID>()
            {
                public ID execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getDBIdByNameAndType(
                            context, name, typeExportName);
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * T is inferred from the type argument and fixes the element type of the returned collection.
     * The executor carries the same nested generic type, so no cast is needed between the core's
     * result and the caller's.
     */
    public <T extends POType<T>> Collection<TWTreeElement<T>> getTWTreeElements(final VersioningContext context, final T type )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTWTreeElements");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<TWTreeElement<T>>>()
            {
                public Collection<TWTreeElement<T>> execute() throws Exception
                {
                    // The type token is passed unchanged, so the core receives the exact POType
                    // instance the caller gave.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getTWTreeElements(context, type );
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Single-element counterpart of getTWTreeElements: the type parameter of the given ID decides
     * the TWTreeElement type returned.
     */
    public <T extends POType<T>> TWTreeElement<T> getTWTreeElement(final VersioningContext context, final ID<T> id )
        throws RemoteException, AlraNoException
    {
       int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTWTreeElement");
       try
        {
           return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TWTreeElement<T>>()
           {
               public TWTreeElement<T> execute() throws Exception
               {
                   return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getTWTreeElement(context, id );
               }
           });                       
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the long id with the chart data and returns the core's long. The executor's Long is
     * unboxed implicitly on return, so it must not be null.
     */
    public long storeRenderedChartData(final long id, final ChartDisplayData data)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.storeRenderedChartData");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).storeRenderedChartData(id, data);
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Reads chart data back by a long key. The ChartDisplayData is returned as the core supplies
     * it, including any null.
     */
    public ChartDisplayData retrieveRenderedChartData(final long id) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.retrieveRenderedChartData");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ChartDisplayData>()
            {
                public ChartDisplayData execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).retrieveRenderedChartData(id);
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no arguments and returns a primitive long by implicit unboxing of the executor's Long,
     * so the core must supply a value.
     */
    public long getNextRenderedChartDataKey() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getNextRenderedChartDataKey");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Long>()
            {
                public Long execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getNextRenderedChartDataKey();
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no input; the Date object handed back is whatever the core returns.
     */
    public Date getServerTime() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getServerTime");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Date>()
            {
                public Date execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getServerTime();
                }
            });
        }
        finally
        {
             CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Raw List result. ctx and externalUniqueId are both passed through unchanged.
     */
    public List findTrackingPointsByExternalUniqueId(final VersioningContext ctx, final String externalUniqueId)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.findTrackingPointsByExternalUniqueId");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>()
            {
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .findTrackingPointsByExternalUniqueId(ctx, externalUniqueId);
                }
            });
         }
         finally
         {
               CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Forwards the versioning context and a synchronizationId string, and returns the core's
     * LoadResult.
     */
    public LoadResult sendTrackingDefinitions(final VersioningContext ctx, final String synchronizationId)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.sendTrackingDefinitions");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<LoadResult>()
            {
                public LoadResult execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .sendTrackingDefinitions(ctx, synchronizationId);
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Unlike sendTrackingDefinitions, takes only the synchronizationId and no versioning context,
     * and returns the core's LoadTrace.
     */
    public LoadTrace getPerformanceServerLoadStatus( final String synchronizationId )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getPerformanceServerLoadStatus");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<LoadTrace>()
            {
                public LoadTrace execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getPerformanceServerLoadStatus(synchronizationId);
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Primitive int result. intValue() is applied to the Integer from handleEjbCall inside the
     * try, so the executor must not yield null. For example, an Integer of 3 from the core becomes
     * 3 here.
     */
    public int getPerformanceServerTransferCount() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getPerformanceServerTransferCount");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
            {
                public Integer execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getPerformanceServerTransferCount();
                }
            }).intValue();
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Takes a tracking point name and returns the core's raw Map, so field entries are untyped at
     * this layer.
     */
    public Map getTSTrackingPointsFields(final String trackingPoint) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTSTrackingPointsFields");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>()
            {
                public Map execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTSTrackingPointsFields( trackingPoint );
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * No arguments. Returns a raw List that can be queried further with getTSTrackingPoints and
     * getTSTrackingGroupFields, each of which takes a group string.
     */
    public List getTSTrackingGroups() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTSTrackingGroups");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>()
            {
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTSTrackingGroups();
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
     
    }

    /**
     * Takes a tracking group string and returns the core's raw List without any filtering here.
     */
    public List getTSTrackingPoints( final String trackingGroup ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTSTrackingPoints");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>()
            {
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTSTrackingPoints(trackingGroup);
                }
            });
         }
         finally
         {
              CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * No arguments; the raw List comes straight from the core.
     */
    public List getTSTimingIntervals() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTSTimingIntervals");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>()
            {
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTSTimingIntervals();
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Same shape as getTSTrackingPointsFields, but keyed by a tracking group string instead of a
     * tracking point.
     */
    public Map getTSTrackingGroupFields( final String trackingGroup ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTSTrackingGroupFields");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>()
            {
                public Map execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTSTrackingGroupFields(trackingGroup);
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
     
    }

    /**
     * The BigDecimal group id is forwarded unchanged. The List<String> result is typed, unlike the
     * raw lists the tracking methods above return.
     */
    public List<String> getGroupMemberUserNames(final BigDecimal groupId)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getGroupMemberUserNames");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<String>>()
            {
                public List<String> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getGroupMemberUserNames(groupId);
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
      
    }

    /**
     * Takes no input and returns the core's build id string.
     */
    public String getBuildId() throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getBuildId");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>()
            {
                public String execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getBuildId();
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * No arguments; returns the core's raw List of task columns.
     */
    public List getTaskCustomColumns()
            throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTaskCustomColumns");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>()
            {
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTaskCustomColumns();
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * settings is typed Object, so this layer imposes no type on it. The byte array the core
     * produces is returned as the same array, not a copy made here.
     */
    public byte[] generatePerformanceServerSimulationData(final SimulationScenarioContext scenarioContext,
                                                          final Object settings)
        throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.generatePerformanceServerSimulationData");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<byte[]>()
            {
                public byte[] execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .generatePerformanceServerSimulationData(scenarioContext, settings);
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Returns a collection of raw TWTreeElement, so the element POType parameter is not fixed,
     * unlike getTWTreeElements.
     */
    public Collection<TWTreeElement> getLibrary(final VersioningContext context )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getLibrary");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<TWTreeElement>>()
            {
                public Collection<TWTreeElement> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getLibrary(context);
                }
            });
         }
         finally
         {
             CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Forwards the versioning context and returns the core's EventSequence.
     */
    public EventSequence getLibrarySequence(final VersioningContext context)
        throws RemoteException, AlraNoException
    {
       int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getLibrarySequence");
       try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<EventSequence>()
            {
                public EventSequence execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getLibrarySequence(context);
                }
            });
         }
         finally
         {
              CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * The wildcard bound accepts a collection of any TWTreeNode subtype, such as a List or a Set.
     * The executor is typed Void, so handleEjbCall's result is discarded.
     */
    public <T extends Collection<?extends TWTreeNode>> void librarySaveTags(final T treeNodes ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.librarySaveTags");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).librarySaveTags(treeNodes);
                // execute() must return a Void, and null is the only value of that type.
                return null;
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Passes the deleted list and removeDeps as given and returns the core's raw Collection.
     */
    public Collection libraryDelete(final VersioningContext context, final List<TWTreeNode> deleted, final boolean removeDeps)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.libraryDelete");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection>()
            {
                public Collection execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .libraryDelete(context, deleted, removeDeps);
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Void operation: the node and new name go to the core, and completion or an exception through
     * handleEjbCall is the only outcome visible here.
     */
    public void libraryRename(final TWTreeNode tobeRenamed, final String newName)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.libraryRename");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).libraryRename(tobeRenamed, newName);
                // Null satisfies the Void return type; the value is never read.
                return null;
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the context and the nodes to copy, and returns the core's raw Collection.
     */
    public Collection libraryCopy(final VersioningContext context, final List<TWTreeNode> tobecopied )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.libraryCopy");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection>()
            {
                public Collection execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .libraryCopy(context, tobecopied);
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Overload keyed by a tree node and an int array. The array reference is handed on as is; this
     * method neither copies nor reads it.
     */
    public Collection<PODependency> libraryGetDependencies(final TWTreeNode node, final int[] types)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.libraryGetDependencies");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<PODependency>>()
            {
                public Collection<PODependency> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .libraryGetDependencies(node, types);
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Overload keyed by a root context and a typed Reference, returning pairs of DependencyPath
     * and PODependency. It shares the ClientServicesCore.libraryGetDependencies label with the
     * node-based overload.
     */
    public <T extends POType<T>> Collection<Pair<DependencyPath,PODependency>> libraryGetDependencies(final VersioningContext rootContext, final Reference<T> ref)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.libraryGetDependencies");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<Pair<DependencyPath,PODependency>>>()
            {
                public Collection<Pair<DependencyPath,PODependency>> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .libraryGetDependencies(rootContext, ref);
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same argument shape as the node-based libraryGetDependencies, but calls the core's
     * libraryGetDependsOn and returns a raw Collection.
     */
    public Collection libraryGetDependsOn(final TWTreeNode node, final int[] types)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.libraryGetDependsOn");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection>()
            {
                public Collection execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .libraryGetDependsOn(node, types);
                }
            });
        }
         finally
         {
               CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Single-bound form. It returns the core's TimingIntervalBound, which is not necessarily the
     * same object as the one passed in.
     */
    public TimingIntervalBound fillInTimingIntervalBoundData(
      final VersioningContext versioningContext, final TimingIntervalBound bound)
        throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.fillInTimingIntervalBoundData");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<TimingIntervalBound>()
            {
                public TimingIntervalBound execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .fillInTimingIntervalBoundData(versioningContext, bound);
                }
            });
        }
         finally
         {
               CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    public List<TimingIntervalBound> fillInTimingIntervalBoundData(
      final VersioningContext versioningContext, final List<TimingIntervalBound> bounds)
        throws RemoteException, AlraNoException {
       // List form, sharing the fillInTimingIntervalBoundData label with the single-bound form. A
       // call of each opens two periods under one name.
       int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.fillInTimingIntervalBoundData");
       try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<TimingIntervalBound>>()
            {
                public List<TimingIntervalBound> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .fillInTimingIntervalBoundData(versioningContext, bounds);
                }
            });
        }
         finally
         {
               CommonServerInstrumentations.ejbCall.end(_period);
         }
    }


    /**
     * TrackingPointDescriptor has no import, so it resolves to a type in this package. The map is
     * keyed by ResolvedID.
     */
    public Map<ResolvedID, List<TrackingPointDescriptor>> getTrackingPoints(final VersioningContext rootVersioningContext )
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getTrackingPoints");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map<ResolvedID, List<TrackingPointDescriptor>>>()
            {
                public Map<ResolvedID,List<TrackingPointDescriptor>> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getTrackingPoints(rootVersioningContext);
                }
            });
        }
         finally
         {
               CommonServerInstrumentations.ejbCall.end(_period);
         }
    }

    /**
     * Raw Map result from the core for the given context; entries are untyped here.
     */
    public Map getBPDActivitiesMap(final VersioningContext context) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getBPDActivitiesMap");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map>()
            {
                public Map execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getBPDActivitiesMap(context);
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The BPD id's type parameter limits this method to BPD ids at compile time. The XML string is
     * returned as the core produces it.
     */
    public String getBPDXML(final VersioningContext context, final ID<POType.BPD> bpdId)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getBPDXML");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>()
            {
                public String execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getBPDXML(context, bpdId);
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }


    /**
     * No arguments; returns the core's raw List.
     */
    public List getPerformanceServerNames() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getPerformanceServerNames");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>()
            {
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getPerformanceServerNames();
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Passes the sql string straight to the core and returns the CreateManualReportData it builds.
     */
    public CreateManualReportData createManualReportData(final String sql)
        throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.createManualReportData");
        try
        {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<CreateManualReportData>()
            {
                public CreateManualReportData execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .createManualReportData(sql);
                }
            });
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the typed List of Favorite the core gives for the UserPreference.
     */
    public List<Favorite> getFavoritesByUser( final UserPreference up ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getFavoritesByUser");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<List<Favorite>>()
            {
                // @Override makes the compiler check that execute matches the EjbCallExecutor
                // method. Executors above without it behave the same at run time.
                @Override
                public List<Favorite> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(
                        ClientServicesCore.class, ClientServicesDelegate.class
                    ).getFavoritesByUser( up );
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The returned map is keyed by favorite ID, so callers can match each detail back to an entry
     * of the list they passed.
     */
    public Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList( final List<Favorite> list )
            throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getFavoriteDetailsList");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Map<ID<POType.Favorite>, FavoriteDetails>>()
            {
                @Override
                public Map<ID<POType.Favorite>, FavoriteDetails> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(
                        ClientServicesCore.class, ClientServicesDelegate.class
                    ).getFavoriteDetailsList( list );
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Single-favorite counterpart of getFavoriteDetailsList; the Favorite is passed on unchanged.
     */
    public FavoriteDetails getFavoriteDetails( final Favorite f ) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getFavoriteDetails");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<FavoriteDetails>()
            {
                @Override
                public FavoriteDetails execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(
                        ClientServicesCore.class, ClientServicesDelegate.class
                    ).getFavoriteDetails( f );
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The list is sent to the core, and the List<FavoriteDetails> the core returns is handed back,
     * which may be a different list from the input.
     */
    public List<FavoriteDetails> renameFavorites( final List<FavoriteDetails> favorites ) throws RemoteException,
        AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.renameFavorites");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<List<FavoriteDetails>>()
            {
                @Override
                public List<FavoriteDetails> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(
                        ClientServicesCore.class, ClientServicesDelegate.class
                    ).renameFavorites( favorites );
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the favorite id and user preference, and returns the TaskSummary the core produces.
     */
    public TaskSummary runFavorite( final ID<POType.Favorite> favoriteId, final UserPreference userPreference ) 
    throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.runFavorite");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<TaskSummary>() {
                @Override
                public TaskSummary execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).runFavorite(favoriteId, userPreference );
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * No arguments; returns the core's raw Map.
     */
    public Map getKnownCertificates() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getKnownCertificates");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Map>() {
                @Override
                public Map execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getKnownCertificates();
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * No arguments; returns the core's raw List.
     */
    public List getKnownKeyAliases() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getKnownKeyAliases");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<List>() {
                @Override
                public List execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).getKnownKeyAliases();
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Passes the filter collection through and returns a typed map from String to lists of String.
     */
    public Map<String,List<String>> getAutoTrackingGroupFields(final Collection<HistoricalProcessAppFilter> filters)
     throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getAutoTrackingGroupFields");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Map<String,List<String>>>() {
                @Override
                public Map<String,List<String>> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getAutoTrackingGroupFields(filters);
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns a primitive boolean by implicit unboxing of the executor's Boolean, so a null from
     * the core cannot be returned as a boolean.
     */
    public boolean isOrgManagementSKUEnabled() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.isOrgManagementSKUEnabled");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Boolean>() {
                @Override
                public Boolean execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).isOrgManagementSKUEnabled();
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same unboxing rule as isOrgManagementSKUEnabled; the boolean returned is the core's answer,
     * unchanged.
     */
    public boolean enableOrgManagementSKU() throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.enableOrgManagementSKU");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Boolean>() {
                @Override
                public Boolean execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).enableOrgManagementSKU();
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Five-argument overload that returns the created Favorite. It shares the
     * ClientServicesCore.createFavorite label with the void two-argument overload further down.
     */
    public Favorite createFavorite(final ID<POType.UserGroup> groupId,
                                 final VersioningContext rootContext, final Reference<?> ref, final TWProcess.ExposedType exposedType, final boolean tip) throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.createFavorite");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Favorite>() {
                @Override
                public Favorite execute() throws Exception {
                    // Arguments reach the core in declaration order: group id, root context,
                    // reference, exposed type, then the tip flag.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                .createFavorite(groupId, rootContext, ref, exposedType, tip);
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Shares the user and encryptedPassword pair of parameters with getWSDLData. All four values
     * are forwarded unchanged with the import spec.
     */
    public XSImportResult importTypesFromWSDL( final String wsdlUri,
                                               final String user,
                                               final String encryptedPassword,
                                               final XSImportSpec spec )
            throws RemoteException, AlraNoException
    {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.importTypesFromWSDL");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<XSImportResult>() {
                @Override
                public XSImportResult execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                .importTypesFromWSDL(wsdlUri, user, encryptedPassword, spec );
                }
            } );
        }
        finally
        {
               CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Void operation for a UCA reference; the executor returns null and the call only completes or
     * throws.
     */
    public void testUCA(final VersioningContext rootContext, final Reference<POType.UCA> ucaRef) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.testUCA");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).testUCA(rootContext, ucaRef);
                    return null;
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the context and the exposeItem flag; nothing is returned.
     */
    public void preparePlayback(final VersioningContext context, final boolean exposeItem) throws RemoteException,
        AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.preparePlayback");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).preparePlayback(context, exposeItem);
                    return null;
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Also declares ObjectsOutOfDateException so that the caller's signature allows it alongside
     * AlraNoException; the overwrite flag is passed unchanged to the core.
     */
    public VersionedSaveResult saveLibraryObjects(final String clientId, final VersioningContext context,final Collection<VersionedPO> pos,
                                                  final boolean overwrite, final SerializationDetector serializationDetector)
            throws RemoteException, AlraNoException, ObjectsOutOfDateException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.saveLibraryObjects");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<VersionedSaveResult>() {
                @Override
                public VersionedSaveResult execute() throws Exception {
                    // All five arguments are forwarded in order, and the core's
                    // VersionedSaveResult is returned as is.
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).
                            saveLibraryObjects(clientId, context, pos, overwrite, serializationDetector);
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * POSnapshotSummary has no import, so it resolves to this package. The poType token fixes T
     * for both the request and the returned summaries.
     */
    public <T extends POType.WithUUID<T>> List<POSnapshotSummary<T>> findSummariesByProjectSnapshotAndPOType(
            final List<ID<POType.Project>> projectFilters,
            final List<ID<POType.Snapshot>> snapshotFilters,
            final T poType) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.findSummariesByProjectSnapshotAndPOType");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<List<POSnapshotSummary<T>>>() {
                @Override
                public List<POSnapshotSummary<T>> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class).
                        findSummariesByProjectSnapshotAndPOType(projectFilters, snapshotFilters, poType);
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes no arguments and returns nothing, so its whole effect for the caller is whether the
     * call completes or throws through handleEjbCall.
     */
    public void loginCheck()
        throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.loginCheck");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .loginCheck();
                    return null;
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the tree node and the target ServiceType; nothing is returned.
     */
    public void convertService(final TWTreeNode service, final TWProcess.ServiceType serviceType) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.convertService");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .convertService(service, serviceType );
                    return null;
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /** The Context passed to EJB lifecycle methods, available for use on servers. */
    protected SessionContext sessionContext = null;

	/**
	 * Void overload taking a raw ID, so any POType id compiles here. Its period uses the same
	 * label as the five-argument createFavorite.
	 */
	public void createFavorite(final VersioningContext context, final ID id)
			throws RemoteException, AlraNoException {
		int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.createFavorite");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .createFavorite(context, id);
                    return null;
                }
            });
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
	}

    /**
     * Forwards the branch id and the long sequence number, and returns the core's
     * SnapshotCreatedEvent.
     */
    public SnapshotCreatedEvent getSnapshotCreatedEvent(
            final ID<POType.Branch> branchId, final long seq
    ) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getSnapshotCreatedEvent");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<SnapshotCreatedEvent>() {
                @Override
                public SnapshotCreatedEvent execute() throws Exception {
                    return Registry.getInstance().getEjbCore( ClientServicesCore.class, ClientServicesDelegate.class
                    ).getSnapshotCreatedEvent( branchId, seq );
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The POType token fixes the ID type of the map keys. The project and snapshot lists, the
     * preferred-name context and recurseToolkits all go to the core unchanged.
     */
    public <T extends POType.WithUUID<T>> Map<ID<T>, String> getNamedIdsAcrossVersions(
        final T type,
        final VersioningContext preferredNameContext,
        final List<ID<POType.Project>> projects,
        final List<ID<POType.Snapshot>> snapshots,
        final boolean recurseToolkits
    ) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getNamedIdsAcrossVersions");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Map<ID<T>, String>>() {
                @Override
                public Map<ID<T>, String> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(ClientServicesCore.class, ClientServicesDelegate.class)
                        .getNamedIdsAcrossVersions( type, preferredNameContext, projects, snapshots, recurseToolkits );
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * No arguments; returns the core's list of BPDBusinessProcessDiagramImpl objects as is.
     */
    public List<BPDBusinessProcessDiagramImpl> getExposedBPDProcessPerformance() throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getExposedBPDProcessPerformance");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<List<BPDBusinessProcessDiagramImpl>>() {
                @Override
                public List<BPDBusinessProcessDiagramImpl> execute() throws Exception {
                    return Registry.getInstance().getEjbCore( ClientServicesCore.class, ClientServicesDelegate.class
                    ).getExposedBPDProcessPerformance();
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * No arguments; returns the core's typed list of SLA.
     */
    public List<SLA> getExposedSLAs() throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getExposedSLAs");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<List<SLA>>() {
                @Override
                public List<SLA> execute() throws Exception {
                    return Registry.getInstance().getEjbCore( ClientServicesCore.class, ClientServicesDelegate.class
                    ).getExposedSLAs();
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards the role name and import context, and returns the Participant reference the core
     * creates.
     */
    public Reference<POType.Participant> createCoachVisibilityParticipant(
            final String roleName,
            final VersioningContext importContext
    ) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.createCoachVisibilityParticipant");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<Reference<POType.Participant>>() {
                @Override
                public Reference<POType.Participant> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(
                        ClientServicesCore.class, ClientServicesDelegate.class
                    ).createCoachVisibilityParticipant( roleName, importContext );
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Looks up a URL string by favorite id; the result is whatever the core returns.
     */
    public String getExposedURL(final ID<POType.Favorite> favoriteId)
    throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.getExposedURL");
        try
        {
            return handleEjbCall( new EjbServerUtils.EjbCallExecutor<String>() {
                @Override
                public String execute() throws Exception {
                    return Registry.getInstance().getEjbCore( ClientServicesCore.class, ClientServicesDelegate.class
                    ).getExposedURL(favoriteId);
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Four values are forwarded in order: the short name, branch name, snapshot name and isDefault
     * flag. Nothing is returned.
     */
    public void setActive(
            final String paShortName,
            final String branchName,
            final String snapshotName,
            final boolean isDefault) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.setActive");
        try
        {
            handleEjbCall( new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore( ClientServicesCore.class, ClientServicesDelegate.class
                    ).setActive(paShortName,branchName,snapshotName,isDefault);
                    return null;
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Takes a raw ID, so any item id compiles. The core receives the id and context in that order,
     * and the call returns nothing.
     */
    public void removeFavoritesOfPO(final ID itemId, final VersioningContext context) throws RemoteException, AlraNoException {
        int _period  =CommonServerInstrumentations.ejbCall.begin("ClientServicesCore.removeFavoritesOfPO");
        try
        {
            handleEjbCall( new EjbServerUtils.EjbCallExecutor<Void>() {
                @Override
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore( ClientServicesCore.class, ClientServicesDelegate.class
                            ).removeFavoritesOfPO(itemId, context);
                    return null;
                }
            } );
        }
        finally
        {
              CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

}
