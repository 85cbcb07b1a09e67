/*
 * Session bean that exposes document operations: create a document or a version, fetch or delete
 * one by id, and list documents or versions for an id. Each business method opens an
 * instrumentation period named after the matching core method. It then wraps a one-line call to
 * the core, fetched from Registry, in an executor and runs it through handleEjbCall. The period is
 * closed afterward whether the call succeeds or fails. The lifecycle callbacks do nothing, and the
 * session context is the bean's only instance state.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.BPDDocumentAPIDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.BpdDocument;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class BPDDocumentAPIBean implements SessionBean
{
	/**
	 * Passed to EjbServerUtils.handleEjbCall along with the session context for every business
	 * method.
	 */
	protected static final Category logger = Category.getInstance(BPDDocumentAPIBean.class.getName());

	/**
	 * Null until the container calls setSessionContext, and handed to every handleEjbCall.
	 */
	protected SessionContext sessionContext = null;

	public void setSessionContext(SessionContext sessionContext)
		throws EJBException, RemoteException
	{
		this.sessionContext = sessionContext;
	}

	/**
	 * No resources are acquired, so creation, removal, activation and passivation need no work.
	 */
	public void ejbCreate()
		throws CreateException
	{
	}

	public void ejbRemove()
		throws EJBException
	{
	}

	public void ejbActivate()
		throws EJBException, RemoteException
	{
	}

	public void ejbPassivate()
		throws EJBException, RemoteException
	{
	}

	/**
	 * Single funnel through which every business method runs its executor, so they all share the
	 * same logger and session context.
	 */
	protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor)
		throws AlraNoException
	{
		return EjbServerUtils.handleEjbCall(executor, logger, this.sessionContext);
	}

   public void createDocument(final BpdDocument document) throws RemoteException, AlraNoException {
       // The returned period id must be passed back to end, which is why it is kept in a local for
       // the finally block.
       int _period = CommonServerInstrumentations.ejbCall.begin("BPDDocumentAPICore.createDocument");
       try {
           handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
               public Void execute() throws Exception {
                   // The core is looked up from Registry on every call rather than cached in the
                   // bean. Void executors return null only because the generic signature requires
                   // a value.
                   Registry.getInstance().getEjbCore(BPDDocumentAPICore.class, BPDDocumentAPIDelegate.class).createDocument(document);
                   return null;
               }
           });
       }
       finally {
           // Runs in finally, so the period is closed even when the core call or handleEjbCall
           // throws.
           CommonServerInstrumentations.ejbCall.end(_period);
       }
   }

   public void createDocumentVersion(final BpdDocument document) throws RemoteException, AlraNoException {
       int _period = CommonServerInstrumentations.ejbCall.begin("BPDDocumentAPICore.createDocumentVersion");
       try {
           handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
               public Void execute() throws Exception {
                   Registry.getInstance().getEjbCore(BPDDocumentAPICore.class, BPDDocumentAPIDelegate.class).createDocumentVersion(document);
                   return null;
               }
           });
       }
       finally {
           CommonServerInstrumentations.ejbCall.end(_period);
       }
   }

   public BpdDocument getDocumentById(final long docId) throws RemoteException, AlraNoException {
       int _period = CommonServerInstrumentations.ejbCall.begin("BPDDocumentAPICore.getDocumentById");
       try {
           // The executor's result is returned through handleEjbCall, unlike the void-style
           // methods above.
           return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BpdDocument>() {
               public BpdDocument execute() throws Exception {
                   return Registry.getInstance().getEjbCore(BPDDocumentAPICore.class, BPDDocumentAPIDelegate.class).getDocumentById(docId);
               }
           });
       }
       finally {
           CommonServerInstrumentations.ejbCall.end(_period);
       }
   }

   public void deleteDocumentById(final long docId) throws RemoteException, AlraNoException {
       int _period = CommonServerInstrumentations.ejbCall.begin("BPDDocumentAPICore.deleteDocumentById");
       try {
           handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
               public Void execute() throws Exception {
                   Registry.getInstance().getEjbCore(BPDDocumentAPICore.class, BPDDocumentAPIDelegate.class).deleteDocumentById(docId);
                   return null;
               }
           });
       }
       finally {
           CommonServerInstrumentations.ejbCall.end(_period);
       }
   }

   /**
    * Same wrapper pattern as the other methods, returning the core's array unchanged.
    */
   public BpdDocument[] getDocumentsByBPDId(final long bpdId) throws RemoteException, AlraNoException {
       int _period = CommonServerInstrumentations.ejbCall.begin("BPDDocumentAPICore.getDocumentsByBPDId");
       try {
           return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BpdDocument[]>() {
               public BpdDocument[] execute() throws Exception {
                   return Registry.getInstance().getEjbCore(BPDDocumentAPICore.class, BPDDocumentAPIDelegate.class).getDocumentsByBPDId(bpdId);
               }
           });
       }
       finally {
           CommonServerInstrumentations.ejbCall.end(_period);
       }
   }

   public BpdDocument[] getDocumentVersionsByBPDId(final long parentId) throws RemoteException, AlraNoException {
       int _period = CommonServerInstrumentations.ejbCall.begin("BPDDocumentAPICore.getDocumentVersionsByBPDId");
       try {
           return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BpdDocument[]>() {
               public BpdDocument[] execute() throws Exception {
                   return Registry.getInstance().getEjbCore(BPDDocumentAPICore.class, BPDDocumentAPIDelegate.class).getDocumentVersionsByBPDId(parentId);
               }
           });
       }
       finally {
           CommonServerInstrumentations.ejbCall.end(_period);
       }
   }
}
