/*
 * Session bean that gives remote callers the process API for process instances (abort, suspend,
 * resume, due-date changes, singly or in bulk), instance statuses, special tasks, comments,
 * documents and help requests, and hands each request to a core object fetched from Registry.
 * Every public business method follows one order: start an instrumentation period labelled with
 * the core method's name, wrap the core call in an EjbServerUtils.EjbCallExecutor, run it through
 * handleEjbCall, and end the period in a finally block. The only instance state is the
 * container-supplied session context, which handleEjbCall passes to EjbServerUtils together with
 * the shared logger.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.ProcessAPIFacadeDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Holds no business state of its own, so each call depends only on its arguments, the session
 * context and whatever Registry returns at that moment.
 */
public class ProcessAPIFacadeBean implements SessionBean
{
  /**
   * One static logger serves all bean instances, and handleEjbCall passes it to EjbServerUtils on
   * every call.
   */
  protected static final Category logger = Category.getInstance(ProcessAPIFacadeBean.class.getName());

  /** Session context supplied by the EJB container */
  protected SessionContext sessionContext = null;

  /**
   * The container calls this before any business method, and the stored context is what
   * handleEjbCall later passes to EjbServerUtils, so it must not be cleared while the bean is in
   * use.
   */
  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
  {
    this.sessionContext = sessionContext;
  }

  /**
   * Nothing is prepared at creation because the core object is looked up from Registry inside each
   * executor rather than cached in a field.
   */
  public void ejbCreate() throws CreateException
  {
  }

  /**
   * There are no resources to release, since the bean keeps only the session context.
   */
  public void ejbRemove() throws EJBException
  {
  }

  /**
   * With no cached state besides the context, there is nothing to restore after activation.
   */
  public void ejbActivate() throws EJBException, RemoteException
  {
  }

  /**
   * There is nothing to save before passivation for the same reason.
   */
  public void ejbPassivate() throws EJBException, RemoteException
  {
  }

  /**
   * The single route every business method takes, so any change to logging, context handling or
   * exception translation for the whole facade belongs here or in EjbServerUtils. The generic T is
   * whatever the executor returns, which lets one helper serve void, int and collection methods
   * alike.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * The id parameter is final because the anonymous executor below captures it. The same applies
   * to every parameter of every business method here.
   */
  public void abortInstance(final BigDecimal instanceId) throws RemoteException, AlraNoException
  {
    // The label passed to begin names the core method, and the int it returns is the handle the
    // finally block must hand back to end.
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.abortInstance");
    // The try starts only after begin, so end is called exactly once for each period that was
    // actually opened.
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          // The core is fetched from Registry by its core class and its delegate interface on
          // every call, so a change in what Registry holds takes effect on the next request.
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).abortInstance(instanceId);
          // Void executors have to return something, and null is the only value of type Void.
          return null;
        }
      });
    }
    finally {
      // Runs even when handleEjbCall throws, so a failed call still closes its instrumentation
      // period.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Same wrapper as abortInstance, but for suspending. Only the label and the core method differ.
   */
  public void suspendInstance(final BigDecimal instanceId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.suspendInstance");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).suspendInstance(instanceId);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Mirrors suspendInstance for resuming, again changing only the label and the core method.
   */
  public void resumeInstance(final BigDecimal instanceId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.resumeInstance");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).resumeInstance(instanceId);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Passes the instance id and the Calendar to the core unchanged. This bean makes no check on
   * either value.
   */
  public void changeInstanceDueDate(final BigDecimal instanceId, final Calendar date) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.changeInstanceDueDate");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).changeInstanceDueDate(instanceId, date);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Unlike the single-instance variant, this returns an int. The executor yields an Integer,
   * handleEjbCall returns it as T, and intValue unboxes it before the finally block ends the
   * period.
   */
  public int abortInstances(final Collection instanceIds) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.abortInstances");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
      {
        public Integer execute() throws Exception
        {
          // The Collection is raw, so the element type of the ids is not checked here and is left
          // to the core method.
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).abortInstances(instanceIds);
        }
      }).intValue();
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Bulk counterpart of suspendInstance, returning the core's int through the same Integer-to-int
   * unboxing as abortInstances.
   */
  public int suspendInstances(final Collection instanceIds) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.suspendInstances");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
      {
        public Integer execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).suspendInstances(instanceIds);
        }
      }).intValue();
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Bulk counterpart of resumeInstance, with the same unboxing path.
   */
  public int resumeInstances(final Collection instanceIds) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.resumeInstances");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
      {
        public Integer execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).resumeInstances(instanceIds);
        }
      }).intValue();
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * One Calendar is forwarded alongside the whole id collection, and the core's int result is
   * unboxed as in abortInstances.
   */
  public int changeInstancesDueDate(final Collection instanceIds, final Calendar date) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.changeInstancesDueDate");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Integer>()
      {
        public Integer execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).changeInstancesDueDate(instanceIds, date);
        }
      }).intValue();
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes no arguments and returns the collection exactly as the core produced it, with no copying
   * or filtering here.
   */
  public Collection<BPDInstanceStatus> getInstanceStatuses() throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getInstanceStatuses");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<BPDInstanceStatus>>()
      {
        public Collection<BPDInstanceStatus> execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getInstanceStatuses();
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Both the instance id and the ColumnSorter go to the core unchanged, so any ordering of the
   * returned tasks comes from the core, not from this bean.
   */
  public Collection<Task> getSpecialTasks(final BigDecimal instanceid, final ColumnSorter columnSorter) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getSpecialTasks");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<Task>>()
      {
        public Collection<Task> execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getSpecialTasks(instanceid, columnSorter);
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards the instance id and the comment text. Nothing is returned, so the caller learns of
   * failure only through an exception.
   */
  public void addComment(final BigDecimal instanceid, final String comment) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.addComment");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).addComment(instanceid, comment);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The Document object is handed to the core as received, and this bean does not inspect it.
   */
  public void createDocument(final Document document) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.createDocument");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).createDocument(document);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Same shape as createDocument but calls the core's version-creating method, so the label and
   * the core call must stay paired.
   */
  public void createDocumentVersion(final Document document) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.createDocumentVersion");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).createDocumentVersion(document);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Passes the Document to the core's update method with no checks of its own.
   */
  public void updateDocument(final Document document) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.updateDocument");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).updateDocument(document);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The parameter is named parentId and is passed unchanged to the core's deleteDocument.
   */
  public void deleteDocument(final BigDecimal parentId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.deleteDocument");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).deleteDocument(parentId);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns the core's Document as-is, including whatever it returns when the id matches nothing.
   */
  public Document getDocumentById(final BigDecimal documentId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getDocumentById");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Document>()
      {
        public Document execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getDocumentById(documentId);
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns DocumentShell values rather than full Document objects, exactly as the core supplies
   * them.
   */
  public Collection<DocumentShell> getDocumentsByBPDInstanceId(final BigDecimal bpdInstanceId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getDocumentsByBPDInstanceId");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<DocumentShell>>()
      {
        public Collection<DocumentShell> execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getDocumentsByBPDInstanceId(bpdInstanceId);
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Despite the method name, the argument is named parentDocId and is forwarded under that
   * meaning. The instrumentation label repeats the method name so the timings can be matched to
   * it.
   */
  public Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(final BigDecimal parentDocId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getDocumentVersionsByBPDInstanceId");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<DocumentShell>>()
      {
        public Collection<DocumentShell> execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getDocumentVersionsByBPDInstanceId(parentDocId);
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Takes the same kind of argument as the previous method but calls the core's
   * getDocumentVersions, so the two must not be swapped when editing.
   */
  public Collection<DocumentShell> getDocumentVersions(final BigDecimal parentDocId) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getDocumentVersions");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<DocumentShell>>()
      {
        public Collection<DocumentShell> execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getDocumentVersions(parentDocId);
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The property map and both matching flags are forwarded untouched, and how matchAllProperties
   * and matchAllDocuments combine is decided entirely by the core.
   */
  public Collection<DocumentShell> getDocumentsByProperties(final BigDecimal bpdInstanceId, final Map<String,String> properties, final boolean matchAllProperties, final boolean matchAllDocuments) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.getDocumentsByProperties");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<DocumentShell>>()
      {
        public Collection<DocumentShell> execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The instance id, the sendto value and the description go to the core in that order, and the
   * argument order must match the core signature because all three are not type-distinct.
   */
  public void addHelpRequest(final BigDecimal instanceid, final String sendto, final String description) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.addHelpRequest");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).addHelpRequest(instanceid, sendto, description);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Keyed by a help request id rather than an instance id, with the reply text as the description.
   */
  public void replyHelpRequest(final BigDecimal helprequestid, final String description) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.replyHelpRequest");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).replyHelpRequest(helprequestid, description);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Same parameters as replyHelpRequest but a different core method, so only the label and the
   * call tell the two apart.
   */
  public void ignoreHelpRequest(final BigDecimal helprequestid, final String description) throws RemoteException, AlraNoException
  {
    int _period = CommonServerInstrumentations.ejbCall.begin("ProcessAPIFacadeCore.ignoreHelpRequest");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ProcessAPIFacadeCore.class, ProcessAPIFacadeDelegate.class).ignoreHelpRequest(helprequestid, description);
          return null;
        }
      });
    }
    finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

}
