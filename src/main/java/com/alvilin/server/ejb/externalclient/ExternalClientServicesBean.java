/*
 * An EJB session bean that exposes six business calls (saved search execution, two ways to start a
 * process, task completion, XML schema export and external task data loading) and forwards each
 * one unchanged to the ExternalClientServicesCore it looks up from the Registry singleton. Every
 * method follows the same path: it opens an instrumentation period under a fixed name, wraps the
 * core call in an anonymous EjbCallExecutor, and hands it to handleEjbCall. That helper passes the
 * executor to EjbServerUtils together with the shared logger and the stored session context. A
 * finally block closes the period whether the call returns or throws.
 */
package com.alvilin.server.ejb.externalclient;

import com.alvilin.client.delegate.ExternalClientServicesDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.ibm.bpm.api.jaxws.callback.impl.CaseManagerReplyHandler;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

// Session bean that forwards each call to the ExternalClientServicesCore delegate
public class ExternalClientServicesBean implements SessionBean {
	/**
	 * One logger for every instance of the bean; it is passed to EjbServerUtils on each business
	 * call.
	 */
	protected static final Category logger = Category.getInstance(ExternalClientServicesBean.class.getName());



    /**
     * Set by the container through setSessionContext and null before that; every business call
     * hands it to EjbServerUtils.
     */
    protected SessionContext sessionContext = null;

	public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
		this.sessionContext = sessionContext;
	}

	/**
	 * The bean builds no state beyond the session context, so this and the other lifecycle
	 * callbacks have nothing to set up or undo.
	 */
	public void ejbCreate() throws CreateException {
	}

	public void ejbRemove() throws EJBException {
	}

	public void ejbActivate() throws EJBException, RemoteException {
	}

	public void ejbPassivate() throws EJBException, RemoteException {
	}

    /**
     * Every business method goes through here. execute() may throw any Exception, but this method
     * declares only AlraNoException, so EjbServerUtils.handleEjbCall must deal with every other
     * checked exception.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(executor,logger,sessionContext);
    }

	public List<Map<String,Object>> executeSavedSearch(
			final ID<POType.SavedSearch> savedSearchId,
			final ClientInfo clientInfo, final boolean byTask) throws RemoteException,AlraNoException {
		// begin returns an int token for this period, and the finally block must pass that same
		// token to end. The name uses the core's class name, not this bean's.
		int _period = CommonServerInstrumentations.ejbCall.begin("ExternalClientServicesCore.executeSavedSearch");
		try{
            // The parameters are final so that this anonymous executor can capture them.
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Map<String,Object>>>(){
                public List<Map<String,Object>> execute() throws Exception
                {
                    // The core is looked up from the Registry on each call rather than held in a
                    // field.
                    return Registry.getInstance().getEjbCore(ExternalClientServicesCore.class, ExternalClientServicesDelegate.class).executeSavedSearch(savedSearchId, clientInfo, byTask);
                }
            });
		} finally {
			// This runs on both return and exception, so every begin above is matched by exactly
			// one end.
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	public ID<POType.BPDInstance> startProcess(final VersioningContext context,
			final Reference<POType.BPD> processReference,
			final Map<String, Object> inputs,
			final List<Document> documents,
			final ClientInfo clientInfo) throws RemoteException,AlraNoException
			{
		int _period = CommonServerInstrumentations.ejbCall.begin("ExternalClientServicesCore.startProcess");
		try{
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ID<POType.BPDInstance>>(){
                public ID<POType.BPDInstance> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ExternalClientServicesCore.class, ExternalClientServicesDelegate.class).startProcess(context,processReference, inputs, documents,
                            clientInfo);
                }
            });
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
			}

	/**
	 * This overload also forwards a CaseManagerReplyHandler. It shares the instrumentation name
	 * "startProcess" with the other overload, so both count under one key.
	 */
	public ID<POType.BPDInstance> startProcess(final VersioningContext context,
			final Reference<POType.BPD> processReference,
			final Map<String, Object> inputs,
			final List<Document> documents,
			final ClientInfo clientInfo,
			final CaseManagerReplyHandler replyHandler) throws RemoteException, AlraNoException
			{
		int _period = CommonServerInstrumentations.ejbCall.begin("ExternalClientServicesCore.startProcess");
		try{
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ID<POType.BPDInstance>>(){
                public ID<POType.BPDInstance> execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ExternalClientServicesCore.class, ExternalClientServicesDelegate.class).startProcess(context,processReference, inputs, documents,
                            clientInfo, replyHandler);
                }
            });
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
			}

	public void completeTask(final ID<POType.Task> taskId,
			final ID<POType.User> userId, final Map<String, Object> outputs,
			final List<Document> documents, final ClientInfo clientInfo)
			throws RemoteException,AlraNoException {
		int _period = CommonServerInstrumentations.ejbCall.begin("ExternalClientServicesCore.completeTask");
		try{
            // The executor is typed Void because the core's completeTask returns nothing. The null
            // it returns is ignored.
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>(){
                public Void execute() throws Exception
                {
                    Registry.getInstance().getEjbCore(ExternalClientServicesCore.class, ExternalClientServicesDelegate.class).completeTask(taskId,userId,outputs,documents,clientInfo);
                     return null;
                }
            });
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	public String exportXMLSchema(final ID<POType.TWClass> classId) throws RemoteException, AlraNoException {
		// This has the same wrapping as above, with the String schema from the core returned
		// unchanged.
		int _period = CommonServerInstrumentations.ejbCall.begin("ExternalClientServicesCore.exportXMLSchema");
		try{
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>(){
                public String execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ExternalClientServicesCore.class, ExternalClientServicesDelegate.class).exportXMLSchema(classId);
                }
            });
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}

	public ExternalTaskData loadExternalTaskData(final ID<POType.Task> taskId) throws RemoteException, AlraNoException {
		// This is the last forwarding method. Its period is named after loadExternalTaskData, and
		// the core's ExternalTaskData is returned as is.
		int _period = CommonServerInstrumentations.ejbCall.begin("ExternalClientServicesCore.loadExternalTaskData");
		try{
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ExternalTaskData>(){
                public ExternalTaskData execute() throws Exception
                {
                    return Registry.getInstance().getEjbCore(ExternalClientServicesCore.class, ExternalClientServicesDelegate.class).loadExternalTaskData(taskId);
                }
            });
		} finally {
			CommonServerInstrumentations.ejbCall.end(_period);
		}
	}
}
