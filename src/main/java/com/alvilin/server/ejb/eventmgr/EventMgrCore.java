/*
 * The server-side implementation behind the event manager delegate, shared as a singleton through
 * getInstance. executeUCA decodes an XML scheduling reason and turns it into UCA executors. It
 * builds them either directly or by visiting the message routing cache, keeping only entries whose
 * target matches the requested ID, and it runs the first one found. Scheduling, cancelling and
 * rescheduling tasks go to the TaskManager with one shared Spring connection factory. Each
 * business method is marked to join or start a transaction, and the routing cache is fetched from
 * the Registry on first use.
 */
package com.alvilin.server.ejb.eventmgr;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.engine.message.MessageRoutingCache;
import com.alvilin.client.delegate.EventMgrDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.eventmgr.UnderCoverAgentExecutor;
import com.alvilin.server.scheduler.BlackoutCalendarUtils;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.server.scheduler.TaskManager;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;
import com.alvilin.utility.spring.TransactionType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName="com.alvilin.server.ejb.eventmgr.EventMgrBean")
public class EventMgrCore implements EventMgrDelegate {
  private static final Logger logCat = Logger.getLogger( EventMgrCore.class );
  /**
   * The TaskManager calls and the blackout calendar update all share this factory.
   */
  private ConnectionFactory connectionFactory = new SpringConnectionFactory();
  private TaskManager tm = TaskManager.getInstance();
  /**
   * getRoutingCache fills this on first use, so read it only through that method.
   */
  private MessageRoutingCache routingCache;

  private static final EventMgrCore instance = new EventMgrCore();

  public static EventMgrCore getInstance() {
    return instance;
  }

  public void reload() {
    logCat.debug( "reload() called - now a no-op" );
  }

  /**
   * This is the top level for actually executing a UCA. It takes the given parameters, finds the 
   * UCA and creates an UnderCoverAgentExecutor to execute it. 
   * 
   * 
   * @param id The ID of the UCA to execute. 
   * @param xmlReason The reason that this task was scheduled. This should never be null; it is a non-optional 
   *   parameter for the method call. 
   * @throws AlraNoException if the reason cannot be read or the UCA fails to execute. 
   */
  @TransactionType( propagation=Propagation.REQUIRED )
  public void executeUCA( final ID<POType.UCA> id, final String xmlReason ) throws AlraNoException {
    boolean trace = logCat.isDebugEnabled();
    if (trace) {
      logCat.debug("executeUCA " + id + " " + xmlReason);
    }

    // Rebuilds the concrete reason subtype from the stored XML. The switch below casts it
    // according to getType.
    final UCASchedulingReason reason = UCASchedulingReason.fromXMLString(xmlReason);

    // The anonymous visitors add candidates to this list, which is why it must be final.
    final List<UnderCoverAgentExecutor> toExecute = CollectionsFactory.newArrayList();
    switch (reason.getType()) {
      // A direct message already carries its root context and UCA reference, so this branch needs
      // no cache lookup and does no check against id.
      case DirectMessage:
        DirectMessage directMessage = (DirectMessage) reason;
        toExecute.add(UnderCoverAgentExecutor.get(directMessage.getRootContext(), directMessage.getUcaRef(),
            directMessage.getSerializedParameterMap()));
        break;
      case EventNameMessage:
        final EventNameMessage eventNameMessage = (EventNameMessage) reason;
        // The cache may offer several UCAs for one event name. The visitor keeps only those whose
        // target ID equals id, so the task runs only the UCA it was scheduled for.
        getRoutingCache().visitByEventName(eventNameMessage.getProcessAppShortName(), eventNameMessage.getEventName(), eventNameMessage.getSnapshotName(), new MessageRoutingCache.Visitor() {
          public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
            if (id.equals(Reference.getTargetId(ucaRef))) {
              toExecute.add(UnderCoverAgentExecutor.get(rootContext, ucaRef, eventNameMessage.getSerializedParameterMap()));
              return true;
            } else {
              return false;
            }
          }
        });
        break;
      case UCAIDMessage:
        final UCAIDMessage ucaIdMessage = (UCAIDMessage) reason;
        getRoutingCache().visitByUCAID(ucaIdMessage.getProcessAppShortName(), ucaIdMessage.getUcaId(), new MessageRoutingCache.Visitor() {
          public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
            if (id.equals(Reference.getTargetId(ucaRef))) {
              toExecute.add(UnderCoverAgentExecutor.get(rootContext, ucaRef, ucaIdMessage.getSerializedParameterMap()));
              return true;
            } else {
              return false;
            }
          }
        });
        break;
      case UCANameMessage:
        final UCANameMessage ucaNameMessage = (UCANameMessage) reason;
        getRoutingCache().visitByUCAName(ucaNameMessage.getProcessAppShortName(), ucaNameMessage.getUcaName(), new MessageRoutingCache.Visitor() {
          public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
            if (id.equals(Reference.getTargetId(ucaRef))) {
              toExecute.add(UnderCoverAgentExecutor.get(rootContext, ucaRef, ucaNameMessage.getSerializedParameterMap()));
              return true;
            } else {
              return false;
            }
          }
        });
        break;
      case ScheduledUCAMessage:
        final ScheduledUCAMessage scheduledUCAMesssage = (ScheduledUCAMessage) reason;
        // Scheduled messages are looked up by process app alone, so the id comparison is the only
        // thing that selects the UCA.
        getRoutingCache().visitScheduled(scheduledUCAMesssage.getProcessAppShortName(), new MessageRoutingCache.Visitor() {
          public boolean visit(VersioningContext rootContext, Reference<POType.UCA> ucaRef) throws AlraNoException {
            if (id.equals(Reference.getTargetId(ucaRef))) {
              toExecute.add(UnderCoverAgentExecutor.get(rootContext, ucaRef, scheduledUCAMesssage.getSerializedParameterMap()));
              return true;
            } else {
              return false;
            }
          }
        });
        break;
      // A reason type with no case here throws instead of being skipped silently.
      default:
        throw new UnsupportedOperationException("Unknown reason type " + reason.getType());
    }

    // An empty list means no cache entry for this reason still targets id. The skip is logged at
    // info, and the method returns without throwing.
    if (toExecute.isEmpty()) {
      logCat.info("Excecution of UCA " + id + " skipped because reason no longer valid " + xmlReason);
    } else {
      // Only the first collected executor runs, even if the visitor matched id more than once.
      toExecute.get(0).execute();
    }
  }

  @TransactionType( propagation=Propagation.REQUIRED )
  public void updateBlackoutCalendars() throws AlraNoException
  {
    try {
      // Any failure is turned into an AlraNoException, so callers deal with a single checked
      // exception type.
      BlackoutCalendarUtils.updateBlackoutCalendar(connectionFactory);
    }
    catch (Exception e) {
      throw AlraNoException.asAlraNoException(e);
    }
  }

  @TransactionType( propagation=Propagation.REQUIRED )
  public int cancelTasks(List<String> keywords) throws AlraNoException
  {
    // Returns the TaskManager's count directly, with no extra exception handling in this method.
    return tm.cancelTasks(connectionFactory, keywords);
  }

  @TransactionType( propagation=Propagation.REQUIRED )
  public int rescheduleTasks(List<String> keywords, Date newScheduledTime, boolean adjustTime) throws AlraNoException
  {
    return tm.rescheduleTasks(connectionFactory, keywords, newScheduledTime, adjustTime);
  }

  @TransactionType( propagation=Propagation.REQUIRED )
  public boolean scheduleTask(ScheduledTask task, boolean adjustTime) throws AlraNoException
  {
    // Wraps the one task in a singleton list and reports true only when exactly one task was
    // scheduled. For example, a count of 0 gives false.
    return (scheduleTasks(Collections.singletonList(task), adjustTime) == 1);
  }

  @TransactionType( propagation=Propagation.REQUIRED )
  public int scheduleTasks(List<ScheduledTask> tasks, boolean adjustTimes) throws AlraNoException
  {
    try
    {
      return tm.scheduleTasks(connectionFactory, tasks, adjustTimes);
    }
    catch (Exception e)
    {
      // The error is logged with its stack trace here, before it is wrapped and rethrown.
      logCat.error("Exception in scheduleTasks", e);
      throw AlraNoException.asAlraNoException(e);
    }
  }

  /**
   * This is synchronized because the singleton is shared across callers. The first caller stores
   * the object from the Registry and later callers reuse it. If the Registry returns null, the
   * lookup is repeated on the next call.
   */
  private synchronized MessageRoutingCache getRoutingCache() {
    if (routingCache == null) {
      routingCache = Registry.getInstance().getObject(PsRegistryConstants.MESSAGE_ROUTING_CACHE);
    }
    return routingCache;
  }
}
