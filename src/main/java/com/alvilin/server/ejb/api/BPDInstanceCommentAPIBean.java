/*
 * Exposes instance comment and help-request operations as a session bean. Each business method
 * wraps its work in an instrumentation period named after the core method, ended in a finally
 * block. It runs an executor through EjbServerUtils.handleEjbCall with this bean's logger and
 * session context. The executor fetches the core from the Registry under
 * BPDInstanceCommentAPIDelegate and forwards the arguments unchanged. The lifecycle callbacks do
 * nothing.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.BPDInstanceCommentAPIDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class BPDInstanceCommentAPIBean implements SessionBean
{
    /**
     * Passed to EjbServerUtils.handleEjbCall so that failures in any business method are logged
     * under this bean's name.
     */
    protected static final Category logger = Category.getInstance(BPDInstanceCommentAPIBean.class.getName());
    /**
     * Stays null until the container calls setSessionContext; handleEjbCall receives whatever is
     * stored here.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
    {
        this.sessionContext = sessionContext;
    }

    /**
     * The bean keeps no state beyond the session context, so creation, removal, activation and
     * passivation have nothing to do.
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
     * Every business method passes through here, so all of them share the same logger and context
     * handling; the executor's result is returned as is.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
    {
        return EjbServerUtils.handleEjbCall(executor, BPDInstanceCommentAPIBean.logger, sessionContext);
    }

    /**
     * Adds Comment task with a give subject and body
     *
     * @param commentBody the comment text
     * @param instanceId  instance id for which to add the comment
     * @throws RemoteException
     */
    public void addComment(final String commentBody,
                           final java.math.BigDecimal instanceId,
                           final boolean needAuthorizatonCheck)
            throws RemoteException, AlraNoException
    {
        // The period label names the core method, not this bean's; the authorization flag is
        // forwarded untouched, and the core decides whether to check.
        int _period = CommonServerInstrumentations.ejbCall.begin("BPDInstanceCommentAPICore.addComment");
        try
        {
            // The core is looked up from the Registry on every call rather than kept in a field.
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                @Override
                public Void execute() throws Exception
                {
                    ( Registry.getInstance()
                            .getEjbCore(BPDInstanceCommentAPICore.class, BPDInstanceCommentAPIDelegate.class) )
                            .addComment(commentBody, instanceId, needAuthorizatonCheck);
                    // A Void executor can only return null; the caller ignores the result.
                    return null;
                }
            });
        }
        finally
        {
            // Ending the period in finally closes it even when the executor throws, so begin and
            // end stay paired.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Adds Help Request task with a give subject and body and send the task to the given user
     *
     * @param sendTo      the user
     * @param helpRequestBody the description of the help request
     * @param instanceId  instance id for which to create help request
     * @throws RemoteException
     */
    public void addHelpRequest(final String sendTo,
                               final String helpRequestBody,
                               final java.math.BigDecimal instanceId,
                               final boolean needAuthorizationCheck)
            throws RemoteException, AlraNoException
    {
        // sendTo is forwarded as a single string; splitting it into recipients happens in the
        // core.
        int _period = CommonServerInstrumentations.ejbCall.begin("BPDInstanceCommentAPICore.addHelpRequest");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                @Override
                public Void execute() throws Exception
                {
                    ( Registry.getInstance()
                            .getEjbCore(BPDInstanceCommentAPICore.class, BPDInstanceCommentAPIDelegate.class) )
                            .addHelpRequest(sendTo, helpRequestBody, instanceId, needAuthorizationCheck);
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
     * Add reply to the help request.
     *
     * @param helpRequestId the help request id for which to add the reply
     * @throws RemoteException
     */
    public void replyHelpRequest(final java.math.BigDecimal helpRequestId, final String helpRequestBody)
            throws RemoteException, AlraNoException
    {
        // Carries no authorization flag; the core checks access itself against the help request's
        // instance.
        int _period = CommonServerInstrumentations.ejbCall.begin("BPDInstanceCommentAPICore.replyHelpRequest");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                @Override
                public Void execute() throws Exception
                {
                    ( Registry.getInstance()
                            .getEjbCore(BPDInstanceCommentAPICore.class, BPDInstanceCommentAPIDelegate.class) )
                            .replyHelpRequest(helpRequestId, helpRequestBody);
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
     * Ignore help request
     *
     * @param helpRequestId the help request id
     * @throws RemoteException
     */
    public void ignoreHelpRequest(final java.math.BigDecimal helpRequestId, final String helpRequestBody)
            throws RemoteException, AlraNoException
    {
        // Same forwarding as replyHelpRequest, differing only in the core method called.
        int _period = CommonServerInstrumentations.ejbCall.begin("BPDInstanceCommentAPICore.ignoreHelpRequest");
        try
        {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
            {
                @Override
                public Void execute() throws Exception
                {
                    ( Registry.getInstance()
                            .getEjbCore(BPDInstanceCommentAPICore.class, BPDInstanceCommentAPIDelegate.class) )
                            .ignoreHelpRequest(helpRequestId, helpRequestBody);
                    return null;
                }
            });
        }
        finally
        {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
