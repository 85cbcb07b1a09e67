/*
 * Exposes historical data retrieval as an EJB session bean whose business methods all follow one
 * pattern: open an instrumentation period named after the core method, run the call through
 * EjbServerUtils.handleEjbCall, and close the period in a finally block. Each executor looks up
 * the core implementation in the Registry, keyed by HistoricalDataRetrievalServiceCore and its
 * delegate interface, and forwards the arguments unchanged, so the bean itself holds no business
 * logic. The session context set by the container is its only state and is handed to every
 * handleEjbCall.
 */
package com.alvilin.server.ejb.analysis;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class HistoricalDataRetrievalServiceBean implements SessionBean
{
   protected static final Category logger = Category.getInstance(HistoricalDataRetrievalServiceBean.class.getName());
   /**
    * Set by the container through setSessionContext and passed, with the logger, to each
    * handleEjbCall.
    */
   protected SessionContext sessionContext = null;

   public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
   {
      this.sessionContext = sessionContext;
   }

   /**
    * The bean acquires no resources, so its lifecycle callbacks are empty.
    */
   public void ejbCreate() throws CreateException
   {
   }

   public void ejbRemove() throws EJBException
   {
   }

   public void ejbActivate() throws EJBException, RemoteException
   {
   }

   public void ejbPassivate() throws EJBException, RemoteException
   {
   }

   /**
    * Every business method runs its executor through this wrapper; error handling and logging are
    * left to EjbServerUtils, using this bean's logger and context.
    */
   protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor)
      throws AlraNoException
   {
      return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
   }

   /**
    * Parameters are final because the anonymous executor captures them. The period handle from
    * begin must reach end even when the call throws, hence the finally block.
    */
   public Map<String, List<DataChangeRecord>> getDataChangeHistory(final DataChangeRetrievalParameters params)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("HistoricalDataRetrievalServiceCore.getDataChangeHistory");
      try
      {
         return handleEjbCall(
            new EjbServerUtils.EjbCallExecutor<Map<String, List<DataChangeRecord>>>()
            {
               public Map<String, List<DataChangeRecord>> execute() throws Exception
               {
                  // The core is looked up on each call rather than cached in a field, so it is
                  // resolved through the Registry at the time of invocation.
                  return Registry.getInstance().getEjbCore(
                     HistoricalDataRetrievalServiceCore.class,
                     HistoricalDataRetrievalServiceDelegate.class).getDataChangeHistory(params);
               }
            }
         );
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Participants are keyed by ID and paired with a versioning context and a reference; the map
    * and the server name pass to the core unchanged.
    */
   public HistoricalDataRetrievalServiceDelegate.ParticipantUserMap getParticipantUserMap(
      final Map<ID<POType.Participant>, Pair<VersioningContext, Reference<POType.Participant>>> participants,
      final String perfServerName
   )
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("HistoricalDataRetrievalServiceCore.getParticipantUserMap");
      try
      {
         return handleEjbCall(
            new EjbServerUtils.EjbCallExecutor<HistoricalDataRetrievalServiceDelegate.ParticipantUserMap>()
            {
               public HistoricalDataRetrievalServiceDelegate.ParticipantUserMap execute() throws Exception
               {
                  return Registry.getInstance().getEjbCore(
                     HistoricalDataRetrievalServiceCore.class,
                     HistoricalDataRetrievalServiceDelegate.class).getParticipantUserMap(participants, perfServerName);
               }
            }
         );
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Same wrapping as the other methods; the group name is passed on as given.
    */
   public HistoricalDataRetrievalServiceDelegate.GroupInfo getGroupInfo(final String groupName)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("HistoricalDataRetrievalServiceCore.getGroupInfo");
      try
      {
         return handleEjbCall(
            new EjbServerUtils.EjbCallExecutor<HistoricalDataRetrievalServiceDelegate.GroupInfo>()
            {
               public HistoricalDataRetrievalServiceDelegate.GroupInfo execute() throws Exception
               {
                  return Registry.getInstance().getEjbCore(
                     HistoricalDataRetrievalServiceCore.class,
                     HistoricalDataRetrievalServiceDelegate.class).getGroupInfo(groupName);
               }
            }
         );
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Takes no arguments, so the executor captures nothing; the Long-to-String map is whatever the
    * core returns.
    */
   public Map<Long,String> getUserIdMapping()
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("HistoricalDataRetrievalServiceCore.getUserIdMapping");
      try
      {
         return handleEjbCall(
            new EjbServerUtils.EjbCallExecutor<Map<Long,String>>()
            {
               public Map<Long, String> execute() throws Exception
               {
                  return Registry.getInstance().getEjbCore(
                     HistoricalDataRetrievalServiceCore.class,
                     HistoricalDataRetrievalServiceDelegate.class).getUserIdMapping();
               }
            }
         );
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }
}
