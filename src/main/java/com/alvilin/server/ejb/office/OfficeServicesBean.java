/*
 * Session bean that exposes Office integration operations, covering InfoPath forms, document
 * preparation and SharePoint sites and discussion threads, by delegating each call to the core
 * object the Registry returns for OfficeServicesCore and OfficeServicesDelegate. Every business
 * method opens an instrumentation period labelled with the matching core method name, wraps the
 * core call in an anonymous EjbCallExecutor, runs it through handleEjbCall with the shared logger
 * and session context, and ends the period in a finally block. Arguments reach the core unchanged
 * and in the same order; methods with no result use a Void executor that returns null.
 */
package com.alvilin.server.ejb.office;

import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class OfficeServicesBean implements SessionBean {
  protected static final Category logger = Category.getInstance(OfficeServicesBean.class.getName());
  /**
   * Set by the container through setSessionContext and read by handleEjbCall on every business
   * call; it is null before that.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    this.sessionContext = sessionContext;
  }

  /**
   * ejbCreate takes no arguments and does no setup because the bean keeps no per-instance state
   * other than the session context.
   */
  public void ejbCreate() throws CreateException {
  }
  /**
   * No resources are held, so removal, activation and passivation need no work.
   */
  public void ejbRemove() throws EJBException {
  }
  public void ejbActivate() throws EJBException, RemoteException {
  }
  public void ejbPassivate() throws EJBException, RemoteException {
  }

  /**
   * Single funnel for all eight business methods, passing the logger and session context along
   * with the executor; the executor may throw any Exception while this method declares only
   * AlraNoException.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  /**
   * Returns the BigDecimal produced by the core's startProcessWithInfoPathForm; bpdReference is
   * typed to BPD references while formRef is a raw Reference.
   */
  public BigDecimal startProcessWithInfoPathForm(final VersioningContext context,
                                                 final Reference<POType.BPD> bpdReference,
                                                 final Reference formRef,
                                                 final String formData,
                                                 final ClientInfo clientInfo)
         throws RemoteException, AlraNoException {
    // The label names the core method; the returned int must be handed to end in the finally
    // below.
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.startProcessWithInfoPathForm");
    try {
      // The executor's type parameter BigDecimal becomes the return type of handleEjbCall here, so
      // no cast is needed.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BigDecimal>() {
        // The parameters are final so this anonymous executor can capture them.
        public BigDecimal execute() throws Exception {
          return (Registry.getInstance().getEjbCore(
                                          OfficeServicesCore.class, OfficeServicesDelegate.class))
                                  .startProcessWithInfoPathForm(context, bpdReference, formRef, formData,clientInfo);
        }
      });
    } finally {
      // Closing in finally keeps the period balanced when handleEjbCall throws.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public void submitInfoPathForm(final BigDecimal taskId,
                                 final BigDecimal userId,
                                 final String formData,
                                 final ClientInfo clientInfo)
             throws RemoteException, AlraNoException {
    // The period also covers the Registry lookup, which runs inside execute rather than before
    // begin.
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.submitInfoPathForm");
    try {
      // The result of handleEjbCall is discarded because the executor type is Void.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(
                                              OfficeServicesCore.class, OfficeServicesDelegate.class))
                                   .submitInfoPathForm(taskId, userId, formData,clientInfo);
          // A Void executor must still return a value, and null is the only one Void allows.
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards the form and its data to the core and returns the InfoPathForm the core gives back.
   */
  public InfoPathForm importInfoPathForm(
          final InfoPathForm infoPathForm,
          final InfoPathFormData infoPathData)
                  throws RemoteException, AlraNoException {
          int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.importInfoPathForm");
          try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<InfoPathForm>() {
              public InfoPathForm execute() throws Exception {
                return (Registry.getInstance().getEjbCore(
                                                        OfficeServicesCore.class, OfficeServicesDelegate.class))
                                                .importInfoPathForm(infoPathForm, infoPathData);
              }
            });
          } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
          }
        }
        
  /**
   * Returns the InfoPathLaunchData the core returns for the given task ID, form ID and client
   * information.
   */
  public InfoPathLaunchData getInfoPathLaunchData(final BigDecimal taskId,
                                                  final ID formId,
                                                  final ClientInfo clientInfo)
         throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.getInfoPathLaunchData");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<InfoPathLaunchData>() {
        public InfoPathLaunchData execute() throws Exception {
          return (Registry.getInstance().getEjbCore(
                                              OfficeServicesCore.class, OfficeServicesDelegate.class))
                                   .getInfoPathLaunchData(taskId,formId,clientInfo);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Returns the bytes produced by the core's prepareDocumentData; the six arguments are forwarded
   * in declaration order.
   */
  public byte[] prepareDocumentData(final BigDecimal instanceId,
                                    final BigDecimal taskId,
                                    final String documentName,
                                    final String customTaskPaneTitle,
                                    final String customTaskPaneUserControlTypeName,
                                    final String additionalData)
         throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.prepareDocumentData");
    try {
      // Using byte[] as the executor type lets the array come back from handleEjbCall as is.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<byte[]>() {
        public byte[] execute() throws Exception {
          return (Registry.getInstance().getEjbCore(
                                          OfficeServicesCore.class, OfficeServicesDelegate.class))
                                  .prepareDocumentData(instanceId,taskId,documentName,
                                                       customTaskPaneTitle,customTaskPaneUserControlTypeName,
                                                       additionalData);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Passes the credentials, instance ID, SharePoint URL, parentSiteDisabled flag, site names,
   * templates, description and lcid straight to the core; nothing is checked here.
   */
  public void createProcessInstanceSharePointSite(final String userName,
                                                  final String password,
                                                  final BigDecimal instanceId,
                                                  final String sharepointURL,
                                                  final boolean parentSiteDisabled,
                                                  final String parentSiteName,
                                                  final String parentSiteTemplate,
                                                  final String workspaceSiteTemplate,
                                                  final String workspaceSiteName,
                                                  final String workspaceSiteDescription,
                                                  final int lcid)
             throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.createProcessInstanceSharePointSite");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(
                                              OfficeServicesCore.class, OfficeServicesDelegate.class))
                                   .createProcessInstanceSharePointSite(userName,password,instanceId,
                                                                        sharepointURL,parentSiteDisabled,
                                                                        parentSiteName,parentSiteTemplate,
                                                                        workspaceSiteTemplate,workspaceSiteName,
                                                                        workspaceSiteDescription,lcid);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards all eight arguments to the core's startSharePointDiscussionThread and returns
   * nothing.
   */
  public void startSharePointDiscussionThread(final String userName,
                                              final String password,
                                              final BigDecimal instanceId,
                                              final BigDecimal taskId,
                                              final String inviteeList,
                                              final String forumName,
                                              final String threadTitle,
                                              final String threadDescription)
             throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.startSharePointDiscussionThread");
    try {
      // Void executor: the core method has no result, so the caller receives none either.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(
                                              OfficeServicesCore.class, OfficeServicesDelegate.class))
                                   .startSharePointDiscussionThread(userName,password,instanceId,taskId,
                                                                    inviteeList,forumName,threadTitle,
                                                                    threadDescription);
          return null;
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Same shape as startSharePointDiscussionThread but without a task ID or invitee list.
   */
  public void replyToSharePointDiscussionThread(final String userName,
                                                final String password,
                                                final BigDecimal instanceId,
                                                final String forumName,
                                                final String threadTitle,
                                                final String threadDescription)
             throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("OfficeServicesCore.replyToSharePointDiscussionThread");
    try {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(
                                              OfficeServicesCore.class, OfficeServicesDelegate.class))
                                   .replyToSharePointDiscussionThread(userName,password,instanceId,
                                                                      forumName,threadTitle,threadDescription);
          return null;
        }
      });
    } finally {
      // As in the other methods, the period ends here even when the core call fails.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
